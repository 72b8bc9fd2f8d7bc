/*
 * Handles the compose screen's cancel button: it closes the screen and reports a cancel through
 * the activity's callback wrapper.
 */
package unnamed;

import android.view.View;

import com.qualatec.share.SendMsgActivity;

/**
 * Closes the compose screen and reports the share as cancelled.
 */
public class CancelClickListener implements View.OnClickListener {

	private SendMsgActivity activity;

	public CancelClickListener(SendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
		SendMsgActivity.getCallbackWrapper(activity).reportCancelled("用户取消了分享到新浪微博");
	}
}
