/*
 * Runs ExampleGameActivity under Robolectric against a LoopbackServer and supplies what a device
 * would: a ready SIM, an app that accepts ACTION_SEND, the service initSdk starts and each SDK
 * screen the game opens. Every tap states how many new log lines it produces, and the counter
 * lines accumulates them. So the steps must run in this order, and each count must match what its
 * call logs.
 */
package com.qualatec.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.GridView;

import com.qualatec.securitypay.InitPayService;
import com.qualatec.securitypay.PayMethod;
import com.qualatec.securitypay.ui.SelectPayMethodActivity;
import com.qualatec.share.ShareMenuActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import standin.LoopbackServer;

/** Starts the example game under Robolectric, playing only Android's part (mvn -B -Pexample test). */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
	private ExampleGameActivity game;
	/**
	 * Starts at 1 for the "initSdk started" line that onCreate logs.
	 */
	private int lines = 1;

	@Test
	public void play() throws Exception {
		LoopbackServer server = LoopbackServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			ShadowTelephonyManager sim = shadowOf(app.getSystemService(TelephonyManager.class));
			// A ready SIM on 46000, which PayMessenger.getCarrier maps to the CHINAMOBILE code
			// "01".
			sim.setSimState(TelephonyManager.SIM_STATE_READY);
			sim.setSimOperator("46000");
			ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
			// ACTION_SEND for any MIME type in the default category, so a send intent resolves to
			// the registered activity.
			IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
			send.addCategory(Intent.CATEGORY_DEFAULT);
			send.addDataType("*/*");
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, send);

			game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
			// Robolectric only records started services, so the service initSdk started is built
			// from its recorded intent and its start command is run here.
			Robolectric.buildService(InitPayService.class, shadowOf(app).getNextStartedService()).create()
					.startCommand(0, 1);
			// Shop logs two lines: the goods list and G001's info.
			press(1, 2);
			// Nothing is logged yet; the pay screen opens instead and is driven below.
			press(2, 0);
			SelectPayMethodActivity pay = open(SelectPayMethodActivity.class);
			GridView grid = pay.findViewById(pay.getResources().getIdentifier("lvPayMethods", "id", pay.getPackageName()));
			// Clicks the ALIPAY row; await(1) then waits for its result line.
			for (int i = 0; i < grid.getCount(); i++)
				if (grid.getItemAtPosition(i) == PayMethod.ALIPAY)
					grid.performItemClick(null, i, i);
			await(1);
			press(3, 1);
			// Waits until the server holds at least two pay reports before the query is tapped.
			waitFor(() -> server.pay.getReports().size() >= 2);
			press(4, 1);
			press(5, 1);
			// Prints the intent carried in EXTRA_INTENT of the activity that the single-media
			// share started.
			System.out.println("[android] started " + shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class));
			press(6, 0);
			// Backing out of the share menu reports a cancel, which is the one line awaited next.
			open(ShareMenuActivity.class).onBackPressed();
			await(1);
			press(7, 1);
		} finally {
			server.stop();
		}
	}

	/** Taps the game's button id, then awaits more log lines. */
	private void press(int id, int more) {
		System.out.println("[android] tap " + ExampleGameActivity.BUTTONS[id - 1]);
		game.findViewById(id).performClick();
		await(more);
	}

	/** Runs the main looper until the game's log has grown by more lines. */
	private void await(int more) {
		// The count is cumulative: after onCreate's 1 line and Shop's 2, the wait is for 3 lines.
		lines += more;
		waitFor(() -> game.log.getText().toString().split("\n").length >= lines);
	}

	/** Opens the SDK screen the game started last. */
	private <T extends Activity> T open(Class<T> screen) {
		// Takes the next recorded start, so each call consumes one; with none recorded the intent
		// is null and the next line throws.
		Intent intent = shadowOf(game).getNextStartedActivity();
		System.out.println("[android] open " + intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper until done holds, for 10 s at most. */
	private static void waitFor(BooleanSupplier done) {
		// On timeout this just returns, so a stalled step shows up later as a wrong state rather
		// than here.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// Runs the tasks posted to the main thread, then sleeps so worker threads and the
			// server can make progress.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
