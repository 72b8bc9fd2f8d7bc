/*
 * Keeps the compose screen's counter current: after every edit it writes the activity's limit
 * minus the text length into the count view.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.qualatec.share.SendMsgActivity;

/**
 * Shows how many characters are left of the activity's limit.
 */
public class MsgTextWatcher implements TextWatcher {

	private SendMsgActivity activity;

	public MsgTextWatcher(SendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The value goes negative once the text is past the limit; a limit of 100 with 110
		// characters shows -10.
		int left = SendMsgActivity.getMaxLength(activity) - s.length();
		SendMsgActivity.getCountView(activity).setText(String.valueOf(left));
	}
}
