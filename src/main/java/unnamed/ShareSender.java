/*
 * Runs the two Weibo share routes. isApiAvailable tells the caller whether a stored token exists.
 * shareByApi uploads the status and image with that token, and shareByIntent offers the content to
 * other apps. Each route ends in one report to the notifier, and the API route also dismisses the
 * shared progressDialog.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Shares to Weibo: through the upload API when a token is stored, else through an ACTION_SEND
 * intent.
 */
public final class ShareSender {
	/** Weibo 发布带图片微博的接口 */
	static final String UPLOAD_URL = "http://api.weibo.com/2/statuses/upload.json";

	/**
	 * shareByApi dismisses and clears this when an upload ends, so the next share starts without
	 * one.
	 */
	public static ProgressDialog progressDialog;

	public static boolean isApiAvailable(Context context) {
		return AccessTokenStore.getInstance(context).getToken() != null;
	}

	/**
	 * Runs on a worker thread. The outcome is reported and the progress dialog dismissed on the
	 * main thread.
	 */
	public static void shareByApi(Context context, String message, String imagePath,
			final ShareCallbackNotifier notifier) {
		Map<String, String> params = new HashMap<String, String>();
		// This line needs a stored token, so check isApiAvailable first; getToken() returning null
		// fails here.
		params.put("access_token", AccessTokenStore.getInstance(context).getToken().accessToken);
		params.put("status", message);
		String error;
		try {
			// A false return from upload becomes an interruption message, an ApiException supplies
			// its own message, and null means success.
			error = HttpFacade.upload(UPLOAD_URL, params, imagePath) ? null : "分享被中断";
		} catch (ApiException e) {
			error = e.getMessage();
		}
		final String result = error;
		// The dialog and the callback belong to the UI, so the report is posted to the main looper
		// instead of running on this worker thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (result == null) {
					notifier.reportSuccess("分享成功");
				} else {
					notifier.reportUploadError(result);
				}
			}
		});
	}

	/**
	 * Offers the text, and the image when the file exists, to the apps that take ACTION_SEND.
	 * Started counts as success; no such app, or a refused start, as failure.
	 */
	public static void shareByIntent(Context context, String text, String imagePath,
			ShareCallbackNotifier notifier) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		File file = imagePath == null ? null : new File(imagePath);
		if (file != null && file.isFile()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		} else {
			intent.setType("text/plain");
		}
		// Checking for a receiver first gives the callback a failure report instead of an
		// exception when no app accepts the intent.
		if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
			notifier.reportFailure("没有可以分享的应用");
			return;
		}
		Intent chooser = Intent.createChooser(intent, "分享到");
		if (!(context instanceof Activity)) {
			// Android requires a new task when an activity is started from a context that is not
			// an Activity.
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
		} catch (RuntimeException e) {
			notifier.reportFailure("分享失败: " + e.getMessage());
			return;
		}
		notifier.reportSuccess("分享成功");
	}
}
