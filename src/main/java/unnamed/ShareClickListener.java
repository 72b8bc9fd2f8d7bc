/*
 * Handles the share button. It fills the static ShareParams fields from the compose screen and
 * MobileShare, starts ShareTask with false so the already saved image is used, then closes the
 * screen.
 */
package unnamed;

import android.view.View;

import com.qualatec.share.MobileShare;
import com.qualatec.share.SendMsgActivity;

/**
 * Shares the shown message plus the config suffix and the saved image, then closes the compose screen.
 */
public class ShareClickListener implements View.OnClickListener {

	private SendMsgActivity activity;

	public ShareClickListener(SendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The caller's context outlives this screen, so the task's progress dialog is shown on it.
		ShareParams.context = MobileShare.mContext != null ? MobileShare.mContext : activity;
		ShareParams.message = SendMsgActivity.getMsgEdit(activity).getText().toString() + new WxConfig(activity).suffix;
		ShareParams.bitmap = MobileShare.getBmp();
		ShareParams.callback = MobileShare.mCallback;
		// The image was already saved by SaveImageTask, so the task uses this path as it is.
		ShareParams.imageUrl = SendMsgActivity.getImageUrl(activity);
		// ShareTask gets null instead of a ShareParams holder. The request travels in the static
		// fields set just above, so they must all be set before execute.
		new ShareTask(null).execute(false);
		activity.finish();
	}
}
