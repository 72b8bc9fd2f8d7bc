/*
 * Stores a WeChat share in static fields and starts ShareImageTask for it. A second share()
 * overwrites fields the first task may still be reading.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One WeChat share request at a time, read by ShareImageTask (which takes its context from
 * MobileShare.mContext).
 */
public final class ShareContent {
	public static Bitmap bitmap;
	public static String title;
	public static String description;
	/** true: 朋友圈, false: 会话 */
	public static boolean timeline;

	public static void share(Context context, String content, String title, Bitmap bmp, boolean timeline) {
		ShareContent.bitmap = bmp;
		ShareContent.title = title;
		ShareContent.description = content;
		ShareContent.timeline = timeline;
		new ShareImageTask(new ShareContent()).execute();
	}
}
