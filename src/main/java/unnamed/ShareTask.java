/*
 * Runs one share. onPreExecute shows a blocking spinner, doInBackground prepares the image and
 * shares through the API when it is available, and onPostExecute falls back to an intent-based
 * share when it is not. All inputs come from static ShareParams fields, so they must be set before
 * execute. The dialog lives in a static ShareSender field.
 */
package unnamed;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.qualatec.share.MobileShare;

final class ShareTask extends AsyncTask<Boolean, Integer, Object> {
    // -------------------------------------------------------------------------
    // Fields

    private String imagePath = "";

    // -------------------------------------------------------------------------
    // Constructors

    ShareTask(ShareParams params) {
    }

    // -------------------------------------------------------------------------
    // AsyncTask implementation

    @Override
    protected final Object doInBackground(Boolean... boolArray) {
        // execute must be given at least one non-null Boolean; true asks for the in-memory bitmap
        // to be saved locally.
        Boolean needLocalImg = boolArray[0];
        
        if (needLocalImg && ShareParams.bitmap != null) {
            // Shrinks the bitmap until its PNG is roughly 1 MiB or less, then writes it under a
            // fixed cache file name, overwriting any earlier share image.
            Bitmap scaledBitmap = ShareUtils.scaleToMaxBytes(ShareParams.bitmap, 1024 * 1024);
            
            imagePath = ShareUtils.saveBitmap(ShareParams.context, scaledBitmap,
                    "tw_sns_share.png");
        } else {
            imagePath = ShareParams.imageUrl;
        }
        
        if (ShareSender.isApiAvailable(ShareParams.context)) {
            ShareCallbackNotifier shareCallbackNotifier = new ShareCallbackNotifier(ShareParams.callback);
            
            ShareSender.shareByApi(ShareParams.context, ShareParams.message, imagePath, shareCallbackNotifier);
        }
        
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Checked again on the UI thread; the dialog is dismissed here only on the intent path.
        if (!ShareSender.isApiAvailable(ShareParams.context)) {
            if (ShareSender.progressDialog != null) {
                try {
                    ShareSender.progressDialog.dismiss();
                    ShareSender.progressDialog = null;
                } catch (Exception e) {
                }
            }
            
            ShareSender.shareByIntent(ShareParams.context, ShareParams.message, imagePath,
                    new ShareCallbackNotifier(MobileShare.mCallback));
        }
    }

    @Override
    protected final void onPreExecute() {
        ShareSender.progressDialog = new ProgressDialog(ShareParams.context);
        ShareSender.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        String sharingString = ShareUtils.getStringResource(ShareParams.context, "sharing");
        ShareSender.progressDialog.setMessage(sharingString);
        ShareSender.progressDialog.setCancelable(false);
        ShareSender.progressDialog.show();
    }
}
