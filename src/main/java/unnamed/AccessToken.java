/*
 * The fields are package-visible and set directly, with no checks here.
 */
package unnamed;

/**
 * Weibo access token as stored by AccessTokenStore.
 */
public final class AccessToken {
	String accessToken;
	String accessSecret;
	String uid;
	/** 有效期 (秒)，0 表示未知 */
	long expiresIn;
}
