/*
 * Sends a ShareMessage, built from the activity and MobileShare.getContent(), through
 * MessageSender on an AsyncTask background thread. A failure is only logged, and the pre- and
 * post-execute hooks do nothing.
 */
package unnamed;

import android.os.AsyncTask;

import com.qualatec.share.MobileShare;
import com.qualatec.share.wxapi.WXEntryActivity;

public final class SendWeixinTask extends AsyncTask<Object, Object, Object>
{
	private WXEntryActivity activity;

	public SendWeixinTask(WXEntryActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected final void onPreExecute()
	{
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		return sendMessage();
	}

	@Override
	protected final void onPostExecute(Object result)
	{
	}

	private Void sendMessage() {
		try {
			ShareMessage message = new ShareMessage(activity, null, null,
					MobileShare.getContent(), null, "2");
			message.build();
			MessageSender.send(message);
			ShareUtils.logDebug("send weixin msg to qualatec succeed.");
		} catch (ApiException e) {
			ShareUtils.logError("send weixin msg to qualatec failed.");
		}

		// Returns null whether or not the send succeeded.
		return null;
	}
}
