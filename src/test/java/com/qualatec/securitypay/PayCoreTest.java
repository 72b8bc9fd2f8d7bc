/*
 * Tests the pay core end to end under Robolectric, against a LoopbackServer started for each test.
 * setUp gives every test a ready SIM with operator 46000 and then runs Robo.initPay, so settings
 * and goods are loaded before the test body starts. Tests call PayManager.pay through the pay
 * helper, which waits for one callback from the shared results list, and then read what the
 * server's pay side recorded or reported. Tests change PaySettings' PayInfo directly between
 * calls, so the order of steps inside a test matters.
 */
package com.qualatec.securitypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.qualatec.securitypay.bean.PayInfo;
import com.qualatec.securitypay.record.PayRecordStore;
import com.qualatec.securitypay.ui.UnicomBroadbandActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import cn.cmgame.billing.api.GameInterface;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.LoopbackServer;
import testsupport.Robo;

@RunWith(RobolectricTestRunner.class)
public class PayCoreTest {
	/**
	 * These are the callback messages the tests expect: NOT_INIT comes with code 1005 before
	 * initialisation, and INVALID comes with an unusable order or an unknown defaultOp.
	 */
	private static final String NOT_INIT = "支付设置尚未初始化", INVALID = "支付信息无效";
	private LoopbackServer server;
	private Activity activity;
	/**
	 * Each callback arrives here as [code, message, order]. next removes items from the front, so
	 * callbacks are used in arrival order, and an unconsumed one would be taken by the following
	 * next.
	 */
	private final List<List<Object>> results = new ArrayList<List<Object>>();
	private final IPayCallback cb = (code, msg, order) -> results.add(Arrays.asList(code, msg, order));

	@Before
	public void setUp() throws Exception {
		server = LoopbackServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The SIM is set before initPay so that the init service reads a ready SIM with this
		// operator.
		sim("46000");
		Robo.initPay(activity);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Sets the shadow TelephonyManager to ready with the given MCC+MNC. Tests call it again
	 * between payments to switch operator.
	 */
	private void sim(String mccMnc) {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSimOperator(mccMnc);
	}

	private static PayInfo info() {
		return PaySettings.getInstance().getPayInfo();
	}

	/**
	 * Every order uses pay code G001; only the order number changes, and tests use it to find the
	 * matching server record.
	 */
	private static String order(String number) {
		return "{\"orderNumber\":\"" + number + "\",\"payCode\":\"G001\"}";
	}

	/** The next callback (waited for), as [code, message, orderNumber]. */
	private List<Object> next() {
		// waitFor runs the main looper while it polls, so callbacks posted to that looper are
		// delivered; the assertion fails after its 10 s limit.
		assertTrue("no callback", Robo.waitFor(() -> !results.isEmpty()));
		return results.remove(0);
	}

	private List<Object> pay(String number) {
		PayManager.pay(order(number), activity, cb);
		return next();
	}

	/** The last record the pay server took for that order, or null. */
	private JSONObject taken(String number) {
		// found is overwritten on every match, so when an order number repeats, the last record in
		// the server's list wins.
		JSONObject found = null;
		for (JSONObject r : server.pay.getRecords()) {
			if (number.equals(r.optString("orderNumber")))
				found = r;
		}
		return found;
	}

	/** Report n (1-based, waited for) as its sorted order numbers, "init" for an InitRecord row. */
	private String report(int n) throws Exception {
		// Reports are counted from 1. Waiting for size >= n also accepts reports that were already
		// there.
		assertTrue("no report " + n, Robo.waitFor(() -> server.pay.getReports().size() >= n));
		JSONObject report = server.pay.getReports().get(n - 1);
		assertEquals("100001", report.getString("applicationId"));
		JSONArray records = report.getJSONArray("records");
		// The TreeSet sorts the names and drops duplicates, so the result reads like "[A, B,
		// init]" whatever the record order in the report.
		TreeSet<String> names = new TreeSet<String>();
		for (int i = 0; i < records.length(); i++) {
			JSONObject r = records.getJSONObject(i);
			names.add(r.has("initTime") ? "init" : r.getString("orderNumber"));
		}
		return names.toString();
	}

	/** until InitPayService has run, pay() answers 1005 and no goods are known. */
	@Test
	public void initSdkLoadsSettingsAndGoods() throws Exception {
		// Clearing the settings and the started-service list first means the next started service
		// seen can only be the one initSdk asked for.
		Robo.resetPaySettings();
		shadowOf(activity.getApplication()).clearStartedServices();
		PayManager.initSdk(activity);
		assertEquals(InitPayService.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
		// Only code and message are compared; the order number slot is not checked here.
		assertEquals(Arrays.asList(1005, NOT_INIT), pay("N1").subList(0, 2));
		assertNull(PayManager.getGoodsList());
		assertNull(PayManager.getGoodsInfo("G001"));

		// the service also takes the SIM's operator and the number segment saved earlier
		Files.write(new File(activity.getFilesDir(), "number.text").toPath(), "13012345678".getBytes());
		// startCommand runs the service as Android would; op and channel are set only after this
		// call.
		Robolectric.buildService(InitPayService.class).create().startCommand(0, 1);
		assertEquals("01", PaySettings.getInstance().getOp());
		assertEquals("1301234", PaySettings.getInstance().getChannel());
		assertEquals("[{\"goodsId\":\"G001\",\"goodsName\":\"Gold x100\",\"price\":\"2.00\"},"
				+ "{\"goodsId\":\"G002\",\"goodsName\":\"Full Version\",\"price\":\"6.00\"}]", PayManager.getGoodsList());
		assertEquals("{\"goodsId\":\"G002\",\"goodsName\":\"Full Version\",\"price\":\"6.00\"}",
				PayManager.getGoodsInfo("G002"));
		assertNull(PayManager.getGoodsInfo("G999"));
	}

	/** a carrier defaultOp pays through its channel (the payTypeId reported); others answer 1005. */
	@Test
	public void payRoutesByDefaultOp() throws Exception {
		// Each row holds defaultOp, SIM operator and the payTypeId the server should record. The
		// order number equals the defaultOp, so taken can find each case.
		String[][] cases = { { "CMCC", "46000", "4000" }, { "MM", "46000", "6000" }, { "CUCC", "46001", "3001" },
				{ "CTCC", "46003", "5000" } };
		for (String[] c : cases) {
			info().defaultOp = c[0];
			sim(c[1]);
			pay(c[0]);
			// The server record can arrive after the callback, so the test waits on taken instead
			// of reading it at once.
			assertTrue(c[0], Robo.waitFor(() -> taken(c[0]) != null));
			assertEquals(c[0], c[2], taken(c[0]).getString("payTypeId"));
		}
		// CUBROADBAND starts UnicomBroadbandActivity instead of calling back, so the test waits
		// for a started activity, not for a result.
		info().defaultOp = "CUBROADBAND";
		sim("46001");
		PayManager.pay(order("BB"), activity, cb);
		Robo.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(UnicomBroadbandActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		info().defaultOp = "CMCARTOON"; // a China Mobile channel: refused on this Unicom SIM
		assertEquals(1030, pay("CT").get(0));

		info().defaultOp = "XX";
		// An unknown defaultOp answers 1005 with INVALID and still returns the order number.
		// Malformed JSON below gets the same code and message.
		assertEquals(Arrays.asList(1005, INVALID, "XX"), pay("XX"));
		info().defaultOp = "CMCC";
		PayManager.pay("{orderNumber", activity, cb);
		assertEquals(Arrays.asList(1005, INVALID), next().subList(0, 2));
	}

	/** offline a result is stored; online it goes up with the stored ones; only "0000" syncs them. */
	@Test
	public void reportsGoUpWithStoredRecords() throws Exception {
		info().defaultOp = "CMCC";
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so it can be restored; setting null makes the SDK see no
		// network.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		List<Object> a = pay("A");
		// Offline, pay still calls back 1000 with the order number.
		assertEquals(Arrays.asList(1000, "A"), Arrays.asList(a.get(0), a.get(2)));
		String[] tables = { "PayRecord", "InitRecord" };
		// loadRecords reads both tables; the two rows are A's PayRecord and one InitRecord.
		assertEquals(2, PayRecordStore.loadRecords(activity, tables).size()); // A and the InitRecord

		shadowOf(cm).setActiveNetworkInfo(online);
		// With the answer "9999", report 1 carries A, B and init but nothing is cleared, so report
		// 2 still holds A and init.
		server.pay.setNotifyAnswer("9999");
		pay("B");
		assertEquals("[A, B, init]", report(1));
		// until is fixed before the lambda, so this runs the looper for about 500 ms whatever the
		// condition.
		long until = System.currentTimeMillis() + 500; // lets the refusal reach the SDK
		Robo.waitFor(() -> System.currentTimeMillis() > until);

		server.pay.setNotifyAnswer("0000");
		pay("C");
		assertEquals("[A, C, init]", report(2));
		// After a "0000" answer the stored rows are deleted, so report 3 carries only D.
		assertTrue(Robo.waitFor(() -> PayRecordStore.loadRecords(activity, tables).isEmpty()));
		pay("D");
		assertEquals("[D]", report(3));
	}

	/** the query servlet's answer for a reported order, or its failure, reaches IPayResultCallback. */
	@Test
	public void queryPayResultAnswersFromServer() throws Exception {
		info().defaultOp = "CMCC";
		// With GameInterface's next result set to 1, pay calls back 0 here.
		GameInterface.setNextResult(1);
		assertEquals(0, pay("Q").get(0));
		assertTrue(Robo.waitFor(() -> taken("Q") != null));
		List<List<Object>> answers = new ArrayList<List<Object>>();
		IPayResultCallback qcb = (code, msg, order) -> answers.add(Arrays.asList(code, msg, order));
		// For a reported order the server answers 0 "paid"; an unknown order gets -1 "not found"
		// with a null order number.
		PayManager.queryPayResult(activity, "Q", qcb);
		assertTrue(Robo.waitFor(() -> answers.size() == 1));
		assertEquals(Arrays.asList(0, "paid", "Q"), answers.get(0));
		PayManager.queryPayResult(activity, "nope", qcb);
		assertTrue(Robo.waitFor(() -> answers.size() == 2));
		assertEquals(Arrays.asList(-1, "not found", null), answers.get(1));
	}
}
