/*
 * Tests MobileShare.share without the screens. Sina goes through the API when AccessTokenStore
 * holds a token and through an ACTION_SEND chooser when it does not. WeChat goes through
 * WXAPIFactory, and its answer is delivered by building WXEntryActivity. The file also covers
 * input checks and a record post that gets an error page. Each test starts with no stored token,
 * no last WeChat request, a new LoopbackServer and a 16 by 16 blue bitmap.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.qualatec.share.IShareCallback;
import com.qualatec.share.MobileShare;
import com.qualatec.share.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.LoopbackServer;
import testsupport.Robo;

/** Issue 6: MobileShare.share through Weibo (API or intent) and WeChat, and its input checks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ShareServicesTest {
	private LoopbackServer server;
	private Activity game;
	private Bitmap bmp;
	private final List<String> got = new ArrayList<String>();
	/**
	 * Callbacks are stored as "code message" and read by their 1-based index through waitCallback.
	 */
	private final IShareCallback cb = (code, msg) -> got.add(code + " " + msg);

	@Before
	public void setUp() throws Exception {
		// Clearing the token singleton makes the Sina path find no token unless a test saves one.
		Field f = AccessTokenStore.class.getDeclaredField("INSTANCE");
		f.setAccessible(true);
		f.set(null, null);
		WXAPIFactory.lastReq = null;
		server = LoopbackServer.start();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		bmp = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String waitCallback(int n) {
		// On a timeout, the failure message lists every callback received so far.
		assertTrue(got.toString(), Robo.waitFor(() -> got.size() >= n));
		return got.get(n - 1);
	}

	/** The intent WeChat's stand-in starts to deliver its answer. */
	private static Intent wechatAnswer() {
		Intent[] i = new Intent[1];
		// The lambda stores the found intent in the array slot, because a lambda cannot assign a
		// local variable. Later polls then stop at i[0] != null and take no more intents.
		assertTrue(Robo.waitFor(() -> i[0] != null || (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		return i[0];
	}

	// a stored token uploads message and saved image; a revoked token reports Weibo's error.
	@Test
	public void sinaWithTokenUploadsThroughApi() {
		AccessTokenStore.getInstance(game).saveProperty("accessToken", "tok1");
		AccessTokenStore.getInstance(game).saveProperty("accessSecret", "sec1");
		MobileShare.share(game, "Level 3 cleared", "t", bmp, cb, MobileShare.SINA);
		assertEquals("0 分享成功", waitCallback(1));
		// After the callback the sender's progress dialog is gone.
		assertNull(ShareSender.progressDialog);
		List<Map<String, String>> up = server.share.getUploads();
		assertEquals(1, up.size());
		assertEquals("tok1", up.get(0).get("access_token"));
		assertEquals("Level 3 cleared", up.get(0).get("status"));
		assertEquals(MobileShare.SINA_WEIBO_BMP_NAME, up.get(0).get("pic_name"));
		File saved = new File(ShareUtils.getCacheFilePath(game, MobileShare.SINA_WEIBO_BMP_NAME));
		// pic_size matches the saved file's length, so the upload carried the whole saved image.
		assertEquals(String.valueOf(saved.length()), up.get(0).get("pic_size"));

		// After the revoke, the server answers invalid_access_token; the callback reports it and
		// no upload is added.
		server.share.revoke("tok1");
		MobileShare.share(game, "again", "t", bmp, cb, MobileShare.SINA);
		assertEquals("-1 invalid_access_token", waitCallback(2));
		assertEquals(1, server.share.getUploads().size());
	}

	// without a token the share goes out as ACTION_SEND; with no app to take it, -1.
	@Test
	public void sinaWithoutTokenSendsIntent() throws Exception {
		MobileShare.share(game, "hello", "t", bmp, cb, MobileShare.SINA);
		assertEquals("-1 没有可以分享的应用", waitCallback(1));

		ComponentName weibo = new ComponentName("com.example.weibo", "com.example.weibo.Send");
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(weibo);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("image/*");
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(weibo, filter);
		// The wrapper returns null for the external cache dir, so the image is saved in the
		// internal cache, as the parent-directory check confirms.
		ContextWrapper noExternalCache = new ContextWrapper(game) { // storage readable, no cache dir on it
			@Override
			public File getExternalCacheDir() {
				return null;
			}
		};
		MobileShare.share(noExternalCache, "hello", "t", bmp, cb, MobileShare.SINA);
		assertEquals("0 分享成功", waitCallback(2));
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, started.getAction());
		Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
		Uri pic = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(MobileShare.SINA_WEIBO_BMP_NAME, new File(pic.getPath()).getName());
		assertTrue(new File(pic.getPath()).isFile());
		assertEquals(game.getCacheDir(), new File(pic.getPath()).getParentFile());
		assertTrue(server.share.getUploads().isEmpty());
	}

	// a record server's error page that is not JSON fails the post rather than passing for its answer.
	@Test
	public void recordPostErrorPageFails() throws Exception {
		// A local HTTP server on a free loopback port answers every request with 502 and the
		// 11-byte body "Bad Gateway".
		HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		proxy.createContext("/", exchange -> {
			exchange.sendResponseHeaders(502, 11);
			exchange.getResponseBody().write("Bad Gateway".getBytes());
			exchange.close();
		});
		proxy.start();
		System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
		// A ShareMessage with content and share type "2", built before it is sent.
		ShareMessage message = new ShareMessage(game, null, null, "分享内容", null, "2");
		message.build();
		try {
			MessageSender.send(message);
			fail("the error page was taken for the answer");
		} catch (ApiException e) {
			// The ApiException carries the page body as its message.
			assertEquals("Bad Gateway", e.getMessage());
		} finally {
			proxy.stop(0);
		}
	}

	// WeChat: not ready -> -1; session/timeline reach WeChat; its answer reaches the callback,
	// a success posts the share record.
	@Test
	public void weixinSharesAndEntryReportsAnswer() throws Exception {
		MobileShare.share(game, "分享内容", "标题", bmp, cb, MobileShare.WEIXIN);
		assertEquals("-1 没有安装微信", waitCallback(1));
		// With getAssets returning null the config cannot be read, so the share fails and no
		// WeChat request is made.
		ContextWrapper noAssets = new ContextWrapper(game) {
			@Override
			public AssetManager getAssets() {
				return null;
			}
		};
		MobileShare.share(noAssets, "分享内容", "标题", bmp, cb, MobileShare.WEIXIN);
		assertEquals("-1 读取配置信息失败", waitCallback(2));
		assertNull(WXAPIFactory.lastReq);

		android.content.pm.PackageInfo wx = new android.content.pm.PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(game.getPackageManager()).installPackage(wx);
		// Makes the next WeChat answer a success.
		WXAPIFactory.setNextErrCode(BaseResp.ErrCode.ERR_OK);
		MobileShare.share(game, "分享内容", "标题", bmp, cb, MobileShare.WEIXIN);
		Intent answer = wechatAnswer();
		SendMessageToWX.Req req = WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("标题", req.message.title);
		assertEquals("分享内容", req.message.description);
		// The thumbnail must be non-empty and at most 32 KB.
		assertTrue(req.message.thumbData.length > 0 && req.message.thumbData.length <= 32 * 1024);
		// Still two callbacks: the result of a WeChat share waits for the answer intent.
		assertEquals(2, got.size());
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		assertEquals("0 分享到微信成功", waitCallback(3));
		assertTrue(Robo.waitFor(() -> server.share.getRecords().size() == 1));
		Map<String, String> rec = server.share.getRecords().get(0);
		assertEquals("分享内容", rec.get("content"));
		assertEquals("2", rec.get("shareType"));
		assertEquals(game.getPackageName(), rec.get("packageName"));

		WXAPIFactory.lastReq = null;
		// No error code is set this time, and the answer comes back as a cancel.
		MobileShare.share(game, "朋友圈", "标题", bmp, cb, MobileShare.WEIXIN_CIRCLE);
		answer = wechatAnswer();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		assertEquals("-1 用户取消了分享到微信", waitCallback(4));
		// After 300 ms there is still only one record, so a cancelled share posts none.
		Thread.sleep(300);
		assertEquals(1, server.share.getRecords().size());
	}

	// invalid input -> -1 with the reason, once; a null callback returns silently in both forms.
	@Test
	public void invalidInputReportsReason() {
		// A null callback returns without starting anything, through both the varargs form and the
		// array form.
		MobileShare.share(game, "c", "t", bmp, null, MobileShare.SINA);
		MobileShare.share(game, "c", "t", bmp, null, new int[] {MobileShare.SINA});
		assertNull(shadowOf(game).getNextStartedActivity());
		// Each bad input gives exactly one -1 with its reason: null context, empty content, null
		// image with WEIXIN, and the combined SINA | WEIXIN value.
		MobileShare.share(null, "c", "t", bmp, cb, MobileShare.SINA);
		MobileShare.share(game, "", "t", bmp, cb, MobileShare.SINA);
		MobileShare.share(game, "c", "t", null, cb, MobileShare.WEIXIN);
		MobileShare.share(game, "c", "t", bmp, cb, MobileShare.SINA | MobileShare.WEIXIN);
		assertEquals("[-1 context is null., -1 share content is invalid., -1 share image is null, -1 分享类型错误]",
				got.toString());
	}
}
