/*
 * Robolectric tests of PayManager.payByChannel across its channels, driven by SDK classes that
 * accept a next result. setUp starts a LoopbackServer, builds an activity, sets a ready SIM and
 * points PayHandler's static config at fresh PaySettings. tearDown restores the config and the
 * GameInterface flags. pay() sends a numbered order and waits for the callback, and tests compare
 * its code:message:order strings. sim() switches the operator to exercise the carrier checks.
 */
package com.qualatec.securitypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.smspay.EgamePay;
import com.alipay.android.app.sdk.AliPay;
import com.qualatec.common.PayMessenger;
import com.qualatec.securitypay.bean.ChannelInfo;
import com.qualatec.securitypay.bean.GoodsDetail;
import com.qualatec.securitypay.ui.UnicomBroadbandActivity;
import com.unicom.broadband.BroadbandBilling;
import com.unicom.dcLoader.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mm.sms.purchasesdk.SMSPurchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

import standin.LoopbackServer;
import testsupport.Robo;

@RunWith(RobolectricTestRunner.class)
public class PayChannelsTest {
	/**
	 * Operator codes given to the shadowed TelephonyManager; each test sets the one its channel
	 * needs.
	 */
	private static final String CM = "46000", CU = "46001", CT = "46003";
	private final List<String> results = new ArrayList<String>();
	/**
	 * Each callback is recorded as code:message:order, so one string comparison checks all three
	 * parts.
	 */
	private final IPayCallback cb = (code, msg, order) -> results.add(code + ":" + msg + ":" + order);
	private LoopbackServer server;
	private Activity activity;
	private Object savedConfig;
	/**
	 * JUnit makes a new instance for each test, so order numbers restart at O1 or B1 in every
	 * test.
	 */
	private int seq;

	@Before
	public void setUp() throws Exception {
		server = LoopbackServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sim(TelephonyManager.SIM_STATE_READY, CM);
		Robo.initPay(activity);
		// PayHandler reads its config once per JVM: point it at this test's fresh settings
		savedConfig = appConfig().get(null);
		appConfig().set(null, PaySettings.getInstance().getPayInfo());
	}

	@After
	public void tearDown() throws Exception {
		// Restores the config saved in setUp, so test classes that run later get PayHandler's
		// earlier config back.
		appConfig().set(null, savedConfig);
		// Resets the static GameInterface state, so each test starts with good 002 not activated,
		// exit confirmed and music on, as exitAndGameServices assumes.
		GameInterface.setActivated("002", false);
		GameInterface.setExitConfirmed(true);
		GameInterface.setMusicEnabled(true);
		server.stop();
	}

	private static Field appConfig() throws Exception {
		// The field is private and static, so reflection is needed, and get(null) and set(null)
		// read and write it without an instance.
		Field f = PayHandler.class.getDeclaredField("appConfig");
		f.setAccessible(true);
		return f;
	}

	private void sim(int state, String op) {
		// Both the activity and the application context get the same SIM state, because the code
		// under test may ask either one for the telephony service.
		for (Context c : new Context[] { activity, activity.getApplicationContext() }) {
			ShadowTelephonyManager tm = shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE));
			tm.setSimState(state);
			tm.setSimOperator(op);
		}
	}

	private GoodsDetail detail(String channel) {
		// Returns the live G001 entry of a channel so that a test can corrupt it; an unknown
		// channel code fails the test.
		for (ChannelInfo c : PaySettings.getInstance().getPayInfo().channels)
			if (c.code.equals(channel))
				return c.goods.get("G001");
		throw new AssertionError(channel);
	}

	/** Pays the good on the channel; returns "code:message:orderNumber" as the game's callback saw it. */
	private String pay(int channel, String good) {
		// The index of the next result, so the returned string is this order's callback even when
		// earlier results exist.
		int n = results.size();
		PayManager.payByChannel("{\"orderNumber\":\"O" + ++seq + "\",\"payCode\":\"" + good + "\"}", activity, cb, channel);
		// The test fails if no callback arrives within Robo.waitFor's wait.
		assertTrue(Robo.waitFor(() -> results.size() > n));
		return results.get(n);
	}

	private int code(int channel) {
		// Only the leading code is compared, for cases whose message and order are not checked.
		return Integer.parseInt(pay(channel, "G001").split(":")[0]);
	}

	// Alipay answers on its own thread; unpaid and paid both reach the game and the pay server.
	@Test
	public void alipayPaysAndReportsToServer() {
		// The first order runs with no next result set and is expected to fail with 1000.
		assertEquals("1000:订单支付失败:O1", pay(1000, "G001"));
		AliPay.setNextResult(9000);
		assertEquals("0:支付成功:O2", pay(1000, "G002"));
		// The pay server's records arrive asynchronously, so the test polls until both orders
		// appear with their status and amount.
		assertTrue(Robo.waitFor(() -> {
			String seen = "";
			for (JSONObject r : server.pay.getRecords())
				seen += r.optString("orderNumber") + "=" + r.optString("payStat") + "/" + r.optString("money") + ",";
			return seen.contains("O1=1000/2.00,") && seen.contains("O2=0000/6.00,");
		}));
	}

	// CMCC: unpaid, paid, then the non-repeatable good already bought is refused with 1008.
	@Test
	public void cmccBillsAndRefusesRebuy() {
		assertEquals("1000:购买道具：[002] 失败！:O1", pay(4000, "G002"));
		GameInterface.setNextResult(1);
		assertEquals(0, Integer.parseInt(pay(4000, "G002").split(":")[0]));
		// The result is set again before the third order, which must still be refused with 1008
		// even though the SDK would succeed.
		GameInterface.setNextResult(1);
		assertEquals("1008:重复购买道具：[002]:O3", pay(4000, "G002"));
	}

	// MM: the first order runs after SMS init, later ones go straight out.
	@Test
	public void mmInitsThenOrders() {
		assertEquals("1000:短信发送失败:O1", pay(6000, "G001"));
		SMSPurchase.setNextResult(1001);
		assertEquals(0, code(6000));
	}

	@Test
	public void ctccPaysThroughEgamePay() {
		sim(TelephonyManager.SIM_STATE_READY, CT);
		assertEquals("1024:计费短信发送失败:O1", pay(5000, "G001"));
		EgamePay.setNextResult(0);
		assertEquals("0:TOOL1:O2", pay(5000, "G001"));
	}

	@Test
	public void cuccInitsAndPays() {
		sim(TelephonyManager.SIM_STATE_READY, CU);
		assertEquals("1000:短信发送失败:O1", pay(3001, "G001"));
		Utils.setNextResult(Utils.SUCCESS);
		assertEquals(0, code(3001));
	}

	/** Starts the broadband screen for G001 and builds it from the started intent. */
	private UnicomBroadbandActivity broadband() {
		int n = results.size();
		PayManager.payByChannel("{\"orderNumber\":\"B" + ++seq + "\",\"payCode\":\"G001\"}", activity, cb, 8000);
		// Channel 8000 starts an activity instead of calling back, so the test waits for that
		// start and checks that no callback has arrived yet.
		Robo.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(UnicomBroadbandActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(n, results.size());
		// The started screen is built from the same intent, as the system would build it.
		return Robolectric.buildActivity(UnicomBroadbandActivity.class, intent).setup().get();
	}

	private String press(UnicomBroadbandActivity a, String control) {
		int n = results.size();
		// Controls are looked up by name through PayMessenger.getViewId.
		a.findViewById(PayMessenger.getViewId(a, control)).performClick();
		assertTrue(Robo.waitFor(() -> results.size() > n));
		assertTrue(a.isFinishing());
		return results.get(n);
	}

	// Broadband: the screen shows the order; pay fails by default, pays when set, back cancels.
	@Test
	public void broadbandScreenPaysOrCancels() {
		sim(TelephonyManager.SIM_STATE_READY, CU);
		UnicomBroadbandActivity a = broadband();
		String shown = ((TextView) a.findViewById(PayMessenger.getViewId(a, "tvBroadbandOrder"))).getText().toString();
		// Passing shown as the message prints the actual text if the check fails.
		assertTrue(shown, shown.contains("Gold x100") && shown.contains("价格：2元") && shown.contains("Example Corp"));
		assertEquals("1000:宽带账户扣费失败:B1", press(a, "btnBroadbandPay"));
		BroadbandBilling.setNextResult(BroadbandBilling.PAID);
		// The second order gets a fresh screen, because the first one has finished.
		assertEquals("0:支付成功:B2", press(broadband(), "btnBroadbandPay"));
		a = broadband();
		// The back key on the third screen must report a cancel without any button being pressed.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// By now there are three results: B1 failed, B2 paid and B3 cancelled.
		assertTrue(Robo.waitFor(() -> results.size() == 3));
		assertEquals("2000:支付已取消:B3", results.get(2));
		assertTrue(a.isFinishing());
	}

	// Every carrier channel checks the SIM: none -> 1027, another carrier's -> 1030.
	@Test
	public void carrierChecks() {
		int[] all = { 4000, 6000, 5000, 3001, 8000 };
		// An absent SIM must stop every carrier channel before any SDK call.
		sim(TelephonyManager.SIM_STATE_ABSENT, "");
		for (int ch : all)
			assertTrue("" + ch, pay(ch, "G001").startsWith("1027:未检测到可用的SIM卡:"));
		sim(TelephonyManager.SIM_STATE_READY, CM);
		// Each loop lists the channels expected to refuse the current operator's SIM.
		for (int ch : new int[] { 5000, 3001, 8000 })
			assertEquals("" + ch, 1030, code(ch));
		sim(TelephonyManager.SIM_STATE_READY, CU);
		for (int ch : new int[] { 4000, 6000, 5000 })
			assertEquals("" + ch, 1030, code(ch));
		sim(TelephonyManager.SIM_STATE_READY, CT);
		for (int ch : new int[] { 4000, 6000, 3001, 8000 })
			assertEquals("" + ch, 1030, code(ch));
	}

	// Settings faults: a price that is no number -> 1028 (Unicom channels), a missing code -> 1014.
	@Test
	public void badPriceAndMissingCodes() {
		sim(TelephonyManager.SIM_STATE_READY, CU);
		// Both a non-numeric price and an empty price count as bad, and no broadband screen may
		// start for either.
		detail("3001").money = "2yuan";
		detail("8000").money = "";
		assertEquals(1028, code(3001));
		assertEquals(1028, code(8000));
		assertNull(shadowOf(activity).peekNextStartedActivity());
		// The price is still invalid here, so getting 1014 shows that the code check comes before
		// the price check.
		detail("3001").cuccCode = null;
		assertEquals(1014, code(3001));
		sim(TelephonyManager.SIM_STATE_READY, CM);
		// Each channel reads its own code field, so each one is cleared separately.
		detail("6000").payCode = null;
		detail("4000").cmccCode = null;
		assertEquals(1014, code(6000));
		assertEquals(1014, code(4000));
		sim(TelephonyManager.SIM_STATE_READY, CT);
		detail("5000").feeCode = null;
		assertEquals(1014, code(5000));
	}

	// exitGame passes the player's answer on; the reflective helpers reach GameInterface.
	@Test
	public void exitAndGameServices() {
		List<String> answers = new ArrayList<String>();
		IExitCallback exit = new IExitCallback() {
			public void onConfirmExit() {
				answers.add("confirm");
			}

			public void onCancelExit() {
				answers.add("cancel");
			}
		};
		// The flag decides the player's answer for the next exitGame call, which gives cancel and
		// then confirm.
		GameInterface.setExitConfirmed(false);
		PayManager.exitGame(activity, exit);
		GameInterface.setExitConfirmed(true);
		PayManager.exitGame(activity, exit);
		assertEquals("[cancel, confirm]", answers.toString());
		assertTrue(PayManager.isMusicEnabled());
		GameInterface.setMusicEnabled(false);
		assertFalse(PayManager.isMusicEnabled());
		PayManager.showMoreGames(activity);
		// showMoreGames is expected to start a VIEW intent from the activity.
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(activity.isFinishing());
		// exitGame left the activity running; only the reflective exit finishes it.
		PayManager.exitGameReflect(activity);
		assertTrue(activity.isFinishing());
	}
}
