/*
 * Holds the Weibo request in static fields for ShareTask. share() is the entry point that also has
 * the bitmap saved. ShareClickListener instead sets the fields itself and passes false.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.qualatec.share.IShareCallback;

/**
 * One Weibo share request at a time, read by ShareTask. imageUrl is the saved image path used
 * when ShareTask runs without saving the bitmap itself (execute(false)).
 */
public final class ShareParams {
	public static Context context;
	public static String message;
	public static Bitmap bitmap;
	public static IShareCallback callback;
	public static String imageUrl;

	/** Stores the request and shares it; the bitmap is saved locally first. */
	public static void share(Context ctx, String text, Bitmap bmp, IShareCallback cb) {
		context = ctx;
		message = text;
		bitmap = bmp;
		callback = cb;
		new ShareTask(new ShareParams()).execute(true);
	}
}
