/*
 * Drives the pay screens. With an empty SIM operator, pay opens SelectPayMethodActivity, whose
 * grid leads to Alipay or to the number screen SelectOperatorActivity; payByChannel opens the
 * number screen directly. Each screen is built by Robolectric from the intent that the code under
 * test started. Helpers start a payment, pick a grid item, enter a number and wait for result
 * codes. reported then checks the first report the server got and that the stored records were
 * cleared.
 */
package com.qualatec.securitypay.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.cmgame.billing.api.GameInterface;
import com.alipay.android.app.sdk.AliPay;
import com.qualatec.securitypay.PayManager;
import com.qualatec.securitypay.PayMethod;
import com.qualatec.securitypay.record.PayRecordStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LoopbackServer;
import testsupport.Robo;

@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {
	static final String ORDER = "{\"orderNumber\":\"O1\",\"payCode\":\"G001\"}";
	LoopbackServer server;
	Activity game;
	/**
	 * Holds only result codes, in arrival order, across every payment in a test.
	 */
	final List<Integer> codes = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = LoopbackServer.start();
		sim(TelephonyManager.SIM_STATE_READY);
		// The operator string is empty, so in these tests pay shows the method screen instead of
		// choosing a carrier.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("");
		game = Robolectric.buildActivity(Activity.class).setup().get();
		Robo.initPay(game);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static void sim(int state) {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
	}

	SelectPayMethodActivity open() {
		PayManager.pay(ORDER, game, (code, msg, order) -> codes.add(code));
		// getNextStartedActivity also removes the intent, so each open() takes the newest one.
		Intent i = shadowOf(game).getNextStartedActivity();
		assertEquals(SelectPayMethodActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(SelectPayMethodActivity.class, i).setup().get();
	}

	/**
	 * Finds m by identity among the grid items and clicks the child view at the same position. If
	 * m is not in the grid, nothing happens.
	 */
	static void pick(SelectPayMethodActivity a, PayMethod m) {
		PayGridView g = a.payMethodGrid;
		for (int p = 0; p < g.getCount(); p++)
			if (g.getItemAtPosition(p) == m)
				g.performItemClick(g.getChildAt(p), p, p);
	}

	static SelectOperatorActivity operator(Intent i) {
		assertEquals(SelectOperatorActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(SelectOperatorActivity.class, i).setup().get();
	}

	/**
	 * Sets the text and then presses pay; the number screen does its own checking of the number.
	 */
	static void enter(SelectOperatorActivity o, String number) {
		o.phoneEdit.setText(number);
		o.payButton.performClick();
	}

	// The payment's report reached the pay server stand-in (newest record), whose answer marked it synced.
	void reported(String type, String stat) throws Exception {
		assertTrue(Robo.waitFor(() -> !server.pay.getReports().isEmpty()));
		// Only the first report is read, and the newest record in it is the last one in its
		// records array.
		JSONArray r = server.pay.getReports().get(0).getJSONArray("records");
		JSONObject last = r.getJSONObject(r.length() - 1);
		assertEquals(type + " " + stat, last.getString("payTypeId") + " " + last.getString("payStat"));
		// Both tables being empty shows that the server's answer marked the rows synced and they
		// were deleted.
		assertTrue(Robo.waitFor(() -> PayRecordStore.loadRecords(game, new String[] { "PayRecord", "InitRecord" }).isEmpty()));
	}

	boolean got(int code) {
		return Robo.waitFor(() -> codes.contains(code));
	}

	// defaultOp NONE shows goods, price and the methods; an Alipay pick pays.
	@Test
	public void payShowsMethodScreenAndAlipayPays() throws Exception {
		SelectPayMethodActivity a = open();
		assertTrue(((TextView) a.findViewById(id(a, "tvGoods"))).getText().toString().contains("Gold x100"));
		assertEquals("价格：2.00元", ((TextView) a.findViewById(id(a, "tvMoney"))).getText().toString());
		HashSet<String> names = new HashSet<>();
		for (int p = 0; p < a.payMethodGrid.getCount(); p++)
			names.add(((Button) a.payMethodGrid.getAdapter().getView(p, null, a.payMethodGrid).findViewById(id(a, "btnPayMethod"))).getText().toString());
		// Compared as a set, because the grid order is not checked: Alipay and phone-bill payment,
		// and nothing else.
		assertEquals(new HashSet<>(Arrays.asList("支付宝", "手机话费支付")), names);
		// Makes the next Alipay call return 9000, for which the callback gets 0 and the screen
		// finishes.
		AliPay.setNextResult(9000);
		pick(a, PayMethod.ALIPAY);
		assertTrue(got(0));
		assertTrue(a.isFinishing());
		reported("1000", "0000");
	}

	// phone pick without operator asks a number (short one refused), a 139 number pays by China Mobile.
	@Test
	public void phonePayAsksNumberThenPaysByOperator() throws Exception {
		SelectPayMethodActivity a = open();
		pick(a, PayMethod.PHONEPAY);
		Intent req = shadowOf(a).getNextStartedActivity();
		SelectOperatorActivity o = operator(req);
		// The padded ten-digit number is refused: the screen stays open and the field is focused
		// again.
		enter(o, " 1391234567 ");
		assertFalse(o.isFinishing());
		assertTrue(o.phoneEdit.isFocused());
		enter(o, "13912345678");
		assertTrue(o.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(o).getResultCode());
		Intent data = shadowOf(o).getResultIntent();
		assertEquals("13912345678", data.getStringExtra("phoneNumber"));
		GameInterface.setNextResult(1);
		// Handing the number screen's result back to the method screen starts the phone payment,
		// and GameInterface's next result 1 leads to callback 0.
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, data);
		assertTrue(got(0));
		// Exactly one 0 shows that no other callback came.
		assertEquals(Arrays.asList(0), codes);
		reported("4000", "0000");
	}

	// No-UI mode: PayHandler opens the number screen, which pays itself; 132 is Unicom outside 8000's provinces: 3001 (unpaid).
	@Test
	public void noUiNumberScreenPays() throws Exception {
		// The number screen is started asynchronously from the game activity, so the test peeks
		// until it appears before taking it.
		PayManager.payByChannel(ORDER, game, (code, msg, order) -> codes.add(code), 2000);
		assertTrue(Robo.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null));
		SelectOperatorActivity o = operator(shadowOf(game).getNextStartedActivity());
		enter(o, "13212345678");
		assertTrue(got(1000));
		assertTrue(o.isFinishing());
		// Callback 1000, with a report of payTypeId 3001 and payStat 1000.
		reported("3001", "1000");
	}

	// Back control and back key report 2000; no SIM gives 1027; back on the number screen from the grid cancels.
	@Test
	public void backAndNoSimPaths() {
		SelectPayMethodActivity a = open();
		// The back control is taken to be the last child of the layout root; a change in the
		// layout's child order would make this click hit another view.
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		root.getChildAt(root.getChildCount() - 1).performClick();
		assertEquals(Arrays.asList(2000), codes);
		assertTrue(a.isFinishing());
		a = open();
		a.onBackPressed();
		assertEquals(Arrays.asList(2000, 2000), codes);
		codes.clear();
		// With the SIM absent, picking phone pay reports 1027 instead of opening the number
		// screen.
		sim(TelephonyManager.SIM_STATE_ABSENT);
		pick(open(), PayMethod.PHONEPAY);
		assertTrue(got(1027));
		sim(TelephonyManager.SIM_STATE_READY);
		codes.clear();
		a = open();
		pick(a, PayMethod.PHONEPAY);
		SelectOperatorActivity o = operator(shadowOf(a).getNextStartedActivity());
		// onKeyDown returns true when it handled back; the screen then finishes and the payment
		// ends with 2000.
		assertTrue(o.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(o.isFinishing());
		assertTrue(got(2000));
	}

	/**
	 * Looks up a view id by name in the app's package; the lookup gives 0 when no such id exists.
	 */
	static int id(Context c, String name) {
		return c.getResources().getIdentifier(name, "id", c.getPackageName());
	}
}
