/*
 * Helpers shared by the pay and share tests. waitFor polls a condition while running Robolectric's
 * main looper. initPay clears PaySettings, calls initSdk and runs InitPayService, so every test
 * starts from freshly loaded settings.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.qualatec.securitypay.InitPayService;
import com.qualatec.securitypay.PayManager;
import com.qualatec.securitypay.PaySettings;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Plays Android's part where Robolectric does not: runs the main looper, starts services. */
public final class Robo {
	private Robo() {
	}

	/** Runs the main looper until done holds, for 10 s at most; returns done's last answer. */
	public static boolean waitFor(BooleanSupplier done) {
		// The deadline is computed once. Each round idles the looper before checking, so posted
		// work runs first.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean() || System.currentTimeMillis() > end) {
				// done is asked again instead of reusing the first answer, so a condition that is
				// met at the deadline still returns true.
				return done.getAsBoolean();
			}
			try {
				// The 20 ms pause lets background threads make progress between checks; an
				// interrupt is rethrown unchecked.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Forgets the pay settings, as a new process would (the sandbox keeps statics across tests). */
	public static void resetPaySettings() throws Exception {
		Field instance = PaySettings.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Nulls the private static instance, so the next getInstance builds new settings.
		instance.set(null, null);
	}

	/** A fresh start: initSdk as the game calls it, then the service it asks for, run as Android would. */
	public static void initPay(Activity activity) throws Exception {
		resetPaySettings();
		PayManager.initSdk(activity);
		// initSdk only asks for the service; this line runs it, with create followed by
		// startCommand with flags 0 and start id 1.
		Robolectric.buildService(InitPayService.class).create().startCommand(0, 1);
	}
}
