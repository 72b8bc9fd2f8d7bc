/*
 * Drives the share screens. MobileShare.share starts ShareMenuActivity; its list leads to
 * SendMsgActivity for Sina or straight to WeChat. SendMsgActivity composes and sends, and
 * SinglePicActivity shows the saved picture, which can be pinched and dragged. setUp clears
 * AccessTokenStore's instance by reflection and also WXAPIFactory.lastReq, so a token or request
 * left by an earlier test cannot change the route. Each screen is built from the intent the step
 * before it started, and images are 16 by 16 except in the picture test.
 */
package com.qualatec.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import testsupport.Robo;
import unnamed.AccessTokenStore;
import unnamed.ShareUtils;
import unnamed.WxConfig;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // no native graphics on Linux Arm; a 16 px image keeps ShareImageTask finite
public class ShareScreensTest {
	/**
	 * Each callback is stored as "code message", so a whole sequence can be compared with a single
	 * toString.
	 */
	private final List<String> calls = new ArrayList<String>();
	private final IShareCallback cb = (code, msg) -> calls.add(code + " " + msg);
	private Activity game;
	/**
	 * Event time for ev, raised by 20 ms per event so that every event comes after the one before
	 * it.
	 */
	private long time;

	@Before
	public void setUp() throws Exception {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		java.lang.reflect.Field f = AccessTokenStore.class.getDeclaredField("INSTANCE");
		f.setAccessible(true);
		f.set(null, null); // no token from earlier tests: Weibo goes out as an intent
		WXAPIFactory.lastReq = null;
	}

	private static Bitmap bmp(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		return b;
	}

	/**
	 * Returns the intent that share started, or null if it started none, as happens for an empty
	 * medias array.
	 */
	private Intent share(String content, int... medias) {
		MobileShare.share(game, content, "标题", bmp(16, 16), cb, medias);
		return shadowOf(game).getNextStartedActivity();
	}

	private <T extends View> T view(Activity a, String name) {
		return a.findViewById(ShareUtils.getIdResource(a, name));
	}

	/**
	 * Runs share first, then builds SendMsgActivity from its own intent with the same extras. It
	 * waits until the image has been saved and its url set.
	 */
	private SendMsgActivity compose(String content) {
		share(content, MobileShare.SINA);
		Intent i = new Intent(game, SendMsgActivity.class).putExtra("share_content", content).putExtra("share_title", "标题");
		SendMsgActivity s = Robolectric.buildActivity(SendMsgActivity.class, i).setup().get();
		assertTrue(Robo.waitFor(() -> !SendMsgActivity.getImageUrl(s).isEmpty()));
		return s;
	}

	@Test // one row per known media; Sina goes to the compose screen, WeChat circle to the timeline
	public void menuListsMediasAndPickGoesOn() {
		// 99 is not a known media, so the menu has two rows, and row 1 is the circle entry.
		Intent i = share("内容", MobileShare.SINA, 99, MobileShare.WEIXIN_CIRCLE);
		ShareMenuActivity m = Robolectric.buildActivity(ShareMenuActivity.class, i).setup().get();
		ListView list = view(m, "share_list");
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("微信朋友圈", ((TextView) row.findViewById(ShareUtils.getIdResource(m, "share_text"))).getText());
		assertNotNull(((ImageView) row.findViewById(ShareUtils.getIdResource(m, "share_img"))).getDrawable());
		// Row 1's view is passed with position 0; position 0 is the Sina row, and it leads to the
		// compose screen.
		list.performItemClick(row, 0, 0);
		Intent send = shadowOf(m).getNextStartedActivity();
		assertEquals(SendMsgActivity.class.getName(), send.getComponent().getClassName());
		assertEquals("内容", send.getStringExtra("share_content"));
		assertEquals("标题", send.getStringExtra("share_title"));
		assertTrue(m.isFinishing());

		// Installing com.tencent.mm makes WeChat count as present. A second menu built from the
		// same intent then sends a timeline request.
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(game.getPackageManager()).installPackage(wx);
		ShareMenuActivity m2 = Robolectric.buildActivity(ShareMenuActivity.class, i).setup().get();
		ListView list2 = view(m2, "share_list");
		list2.performItemClick(list2.getAdapter().getView(1, null, list2), 1, 1);
		// lastReq is set asynchronously, so the test waits for it.
		assertTrue(Robo.waitFor(() -> WXAPIFactory.lastReq != null));
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);
		assertEquals("内容", WXAPIFactory.lastReq.message.description);
	}

	@Test // back reports cancel; empty medias fail
	public void menuBackCancelsAndEmptyMediasFail() {
		ShareMenuActivity m = Robolectric.buildActivity(ShareMenuActivity.class, share("内容", MobileShare.WEIXIN)).setup().get();
		m.onBackPressed();
		assertEquals("[-1 用户取消了分享]", calls.toString());
		calls.clear();
		// An empty medias array starts nothing and reports -1 once.
		assertNull(share("内容", new int[0]));
		assertEquals("[-1 分享类型错误]", calls.toString());
	}

	@Test // message cut to 140 less the suffix, shared with the suffix and the saved image
	public void composeSharesCutMessageWithSuffix() {
		// The 200-character content is over the limit. max is 140 less the suffix length; for
		// example, a 10-character suffix leaves 130.
		String suffix = new WxConfig(game).suffix, content = new String(new char[200]).replace('\0', '好');
		int max = 140 - suffix.length();
		assertTrue(suffix.startsWith(" #"));
		SendMsgActivity s = compose(content);
		assertEquals("标题", ((TextView) view(s, "send_title")).getText().toString());
		TextView msg = view(s, "send_msg");
		assertEquals(content.substring(0, max), msg.getText().toString());
		// The field is disabled and the remaining count is "0", because the cut text fills the
		// limit exactly.
		assertFalse(msg.isEnabled());
		assertEquals("0", ((TextView) view(s, "send_text_count")).getText().toString());
		assertNotNull(((ImageView) view(s, "send_img")).getDrawable());
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new android.content.pm.ActivityInfo();
		app.activityInfo.packageName = "com.example.weibo";
		app.activityInfo.name = "Send";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), app);
		view(s, "send_share").performClick();
		assertTrue(Robo.waitFor(() -> !calls.isEmpty()));
		assertEquals("[0 分享成功]", calls.toString());
		assertTrue(s.isFinishing());
		// The started intent is a chooser holding the send intent in EXTRA_INTENT. That intent
		// carries the cut text plus the suffix and the saved image as a stream.
		Intent sent = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(content.substring(0, max) + suffix, sent.getStringExtra(Intent.EXTRA_TEXT));
		assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test // remaining count, image tap opens the picture, cancel reports -1
	public void composeImageTapAndCancel() {
		SendMsgActivity s = compose("你好");
		// The remaining count is 140, less the suffix, less the two characters of "你好".
		assertEquals(String.valueOf(140 - new WxConfig(game).suffix.length() - 2),
				((TextView) view(s, "send_text_count")).getText().toString());
		view(s, "send_img").performClick();
		Intent pic = shadowOf(s).getNextStartedActivity();
		assertEquals(SinglePicActivity.class.getName(), pic.getComponent().getClassName());
		// The tap passes on the same path that the compose screen saved.
		assertEquals(SendMsgActivity.getImageUrl(s), pic.getStringExtra("pic_path"));
		view(s, "send_cancel").performClick();
		assertTrue(s.isFinishing());
		assertEquals("[-1 用户取消了分享到新浪微博]", calls.toString());
	}

	/**
	 * Builds a touch event with one finger per (x, y) pair. Pointer ids follow the pair index, so
	 * two pairs make a two-finger event.
	 */
	private MotionEvent ev(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int k = 0; k < n; k++) {
			p[k] = new MotionEvent.PointerProperties();
			p[k].id = k;
			p[k].toolType = MotionEvent.TOOL_TYPE_FINGER;
			c[k] = new MotionEvent.PointerCoords();
			c[k].x = xy[2 * k];
			c[k].y = xy[2 * k + 1];
		}
		time += 20;
		return MotionEvent.obtain(0, time, action, n, p, c, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/**
	 * Copies the view's current image matrix into nine values, indexed by MSCALE_X, MTRANS_X and
	 * the other Matrix constants.
	 */
	private static float[] matrix(ImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		return m;
	}

	@Test // the picture downsampled; a pinch zooms it, a drag moves it
	public void pictureZoomsAndDrags() throws Exception {
		File f = new File(game.getCacheDir(), "pic.png");
		FileOutputStream out = new FileOutputStream(f);
		// The 1024 by 512 picture shows as a drawable 512 wide, so loading halved it.
		bmp(1024, 512).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		SinglePicActivity a = Robolectric.buildActivity(SinglePicActivity.class,
				new Intent(game, SinglePicActivity.class).putExtra("pic_path", f.getPath())).setup().get();
		// Running the main looper lets loading work posted to it finish before the view is read.
		shadowOf(Looper.getMainLooper()).idle();
		ImageView v = view(a, "iv_photo");
		assertEquals(512, v.getDrawable().getIntrinsicWidth());
		float scale = matrix(v)[Matrix.MSCALE_X];
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		// The pinch spreads two fingers from 200 px apart to 600 px, three times the distance, in
		// 100 px steps; the scale must end up more than double.
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, cx - 100, cy));
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cy, cx + 100, cy));
		for (int d = 150; d <= 300; d += 50) {
			v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, cx - d, cy, cx + d, cy));
		}
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 300, cy, cx + 300, cy));
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, cx - 300, cy));
		assertTrue(matrix(v)[Matrix.MSCALE_X] > scale * 2);
		float x = matrix(v)[Matrix.MTRANS_X];
		// A one-finger drag of 60 px to the right must move the translation by 60 within half a
		// pixel.
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, cx, cy));
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, cx + 30, cy));
		v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, cx + 60, cy));
		assertEquals(x + 60, matrix(v)[Matrix.MTRANS_X], 0.5f);
	}

	@Test // without a picture path: nothing shown, no crash
	public void pictureWithoutPath() {
		// Without pic_path the activity still starts with no drawable, and destroy checks that
		// teardown does not throw either.
		ActivityController<SinglePicActivity> c = Robolectric.buildActivity(SinglePicActivity.class).setup();
		assertNull(((ImageView) view(c.get(), "iv_photo")).getDrawable());
		c.destroy();
	}
}
