/*
 * The constructor collects a share record's fields. build() checks the content, adds the app's
 * package name and version and the device model and OS release, and stores everything in params
 * for MessageSender.send to post. build() must come first, and a failed build throws before params
 * is replaced.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A share record for the share-record server: what was shared, where (shareType: "1" Weibo,
 * "2" WeChat) and by which app on which device.
 */
public final class ShareMessage {
	private Context context;
	private String userId;
	private String title;
	private String content;
	private String imageUrl;
	private String shareType;
	/** Filled by build(). */
	Map<String, String> params;

	public ShareMessage(Context context, String userId, String title, String content,
			String imageUrl, String shareType) {
		this.context = context;
		this.userId = userId;
		this.title = title;
		this.content = content;
		this.imageUrl = imageUrl;
		this.shareType = shareType;
	}

	public void build() throws ApiException {
		// Empty or null content fails the record before any package lookup is made.
		if (TextUtils.isEmpty(content)) {
			throw new ApiException("share content is empty.");
		}
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			throw new ApiException("no package info.", e);
		}
		// A LinkedHashMap keeps insertion order, so the parameters iterate in the order they are
		// put below.
		params = new LinkedHashMap<String, String>();
		params.put("packageName", info.packageName);
		params.put("versionName", info.versionName);
		params.put("model", Build.MODEL);
		params.put("osVersion", Build.VERSION.RELEASE);
		params.put("userId", userId);
		params.put("title", title);
		params.put("content", content);
		params.put("imageUrl", imageUrl);
		params.put("shareType", shareType);
	}
}
