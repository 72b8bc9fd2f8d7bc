/*
 * Works in three steps on AsyncTask's threads. onPreExecute shows a spinner dialog stored on
 * SendMsgActivity. doInBackground scales MobileShare's bitmap and writes it to a file.
 * onPostExecute closes the dialog and, when a path came back, records the path and shows the file.
 * ImageClickListener and ShareClickListener read that stored path, so both see nothing until this
 * task has finished.
 */
package unnamed;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.qualatec.share.MobileShare;
import com.qualatec.share.SendMsgActivity;

/**
 * Loads the shared bitmap off the main thread, saves it to the cache and shows it in the
 * activity's image view.
 */
public final class SaveImageTask extends AsyncTask {

	/**
	 * On the worker thread this is used only as the context for saveBitmap; everything else
	 * happens on the main thread.
	 */
	private SendMsgActivity activity;
	
	@Override
	protected final Object doInBackground(Object... params) {
		Bitmap bitmap = MobileShare.getBmp();
		String localPath = null;
		
		// A null or recycled bitmap cannot be compressed, so it is skipped and null is returned.
		if (bitmap != null && !bitmap.isRecycled()) {
			// Shrunk to roughly 1 MB of PNG data before saving.
			bitmap = ShareUtils.scaleToMaxBytes(bitmap, 1024 * 1024);
			localPath = ShareUtils.saveBitmap(activity, bitmap, "tw_sns_share.png");
		}
		return localPath;
	}

	@Override
	protected final void onPostExecute(Object result) {
		String localPath = (String) result;
		// The dialog is dismissed and cleared even when saving failed, so a later run can create a
		// new one.
		if (SendMsgActivity.getProgressDialog(activity) != null && SendMsgActivity.getProgressDialog(activity).isShowing()) {
			SendMsgActivity.getProgressDialog(activity).dismiss();
			SendMsgActivity.setProgressDialog(activity, null);
		}
		if (localPath != null) {
		    SendMsgActivity.setImageUrl(activity, localPath);
			// The view shows the saved file rather than the in-memory bitmap, so it matches the
			// image that will be shared.
			SendMsgActivity.getImageView(activity).setImageURI(Uri.parse(localPath));
		}
	}

	public SaveImageTask(final SendMsgActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final void onPreExecute() {
		
		// A new dialog is created only when none is set. An existing dialog is left as it is.
		if (SendMsgActivity.getProgressDialog(activity) == null) {
			SendMsgActivity.setProgressDialog(activity, new ProgressDialog(activity));
			SendMsgActivity.getProgressDialog(activity).setProgressStyle(ProgressDialog.STYLE_SPINNER);
			SendMsgActivity.getProgressDialog(activity).setMessage("加载中...");
			SendMsgActivity.getProgressDialog(activity).setCancelable(false);
			SendMsgActivity.getProgressDialog(activity).show();
		}
	}
}
