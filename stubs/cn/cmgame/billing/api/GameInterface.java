/*
 * Stand-in for China Mobile's game billing SDK (cn.cmgame.billing.api.GameInterface): only the
 * members the pay SDK calls. It sends no billing SMS, so a billing fails unless a test first calls
 * setNextResult(1).
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashSet;

public final class GameInterface {
	/** onResult codes: 1 paid, 2 failed, any other cancelled. */
	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object arg);
	}

	/** The player's answer to the exit question. */
	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	private static final HashSet<String> activated = new HashSet<String>();
	private static int nextResult = 2;
	private static boolean exitConfirmed = true;
	private static boolean musicEnabled = true;

	private GameInterface() {
	}

	/** Test only: the next doBilling answers resultCode (1 paid, 2 failed, else cancelled), then 2 again. */
	public static void setNextResult(int resultCode) {
		nextResult = resultCode;
	}

	/** Test only: whether the player confirms exit (default true). */
	public static void setExitConfirmed(boolean confirmed) {
		exitConfirmed = confirmed;
	}

	/** Test only: the answer of isMusicEnabled (default true). */
	public static void setMusicEnabled(boolean enabled) {
		musicEnabled = enabled;
	}

	/** Test only: marks a non-repeatable billing code bought (true) or not (false). */
	public static void setActivated(String billingIndex, boolean bought) {
		if (bought)
			activated.add(billingIndex);
		else
			activated.remove(billingIndex);
	}

	/** Nothing to set up here: the stand-in keeps no account or session. */
	public static void initializeApp(Activity activity, String gameName, String company, String tel) {
	}

	/**
	 * Also empty, so doBilling answers here without any initializeApp call; the real SDK sets
	 * itself up in initializeApp before it can bill.
	 */
	public static void initializeApp(Activity activity) {
	}

	/** Asks the player; on confirm the game's own callback ends the game. */
	public static void exit(Context context, GameExitCallback callback) {
		// The answer comes at once, on the caller's thread, from setExitConfirmed; the real SDK
		// first shows the player an exit dialog and calls back from it.
		if (exitConfirmed)
			callback.onConfirmExit();
		else
			callback.onCancelExit();
	}

	/** Asks the player; on confirm the activity is finished. */
	public static void exit(Context context) {
		if (exitConfirmed && context instanceof Activity)
			((Activity) context).finish();
	}

	public static boolean isMusicEnabled() {
		return musicEnabled;
	}

	/** Opens the more-games page in a browser. */
	public static void viewMoreGames(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://games.example/more"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Whether a non-repeatable billing code has been bought. */
	public static boolean getActivateFlag(String billingIndex) {
		return activated.contains(billingIndex);
	}

	/**
	 * Bills the code and answers through the callback. A paid non-repeatable code becomes
	 * activated.
	 */
	public static void doBilling(Context context, boolean useSdkUi, boolean isRepeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		// useSdkUi and cpParam are ignored, and the callback runs before doBilling returns; in the
		// real SDK, useSdkUi brings up its own billing screen, and the answer comes only after the
		// billing SMS.
		int result = nextResult;
		nextResult = 2;
		if (result == 1 && !isRepeated)
			activated.add(billingIndex);
		callback.onResult(result, billingIndex, null);
	}
}
