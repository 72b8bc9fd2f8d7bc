/*
 * Handles taps on the compose screen's image by starting SinglePicActivity with the saved file
 * path in the pic_path extra.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.qualatec.share.SendMsgActivity;
import com.qualatec.share.SinglePicActivity;

/**
 * Opens the saved image full screen; does nothing until SaveImageTask has saved it.
 */
public class ImageClickListener implements View.OnClickListener {

	private SendMsgActivity activity;

	public ImageClickListener(SendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String path = SendMsgActivity.getImageUrl(activity);
		// The path stays empty until SaveImageTask has stored it, so a tap made before that, or
		// after a failed save, opens nothing.
		if (TextUtils.isEmpty(path)) {
			return;
		}
		Intent intent = new Intent(activity, SinglePicActivity.class);
		intent.putExtra("pic_path", path);
		activity.startActivity(intent);
	}
}
