/*
 * Robolectric tests that drive Pay and GameLog the way the game does, through payDobilling, then
 * read each status|billing_index pair that ShadowUtils caught from callBackGame. The Utils
 * switches and EgamePay.paid are static and outlive a test, so setUp restores them and relaunches
 * the activity first. Private fields are reached by reflection to add a table entry, redirect
 * uploads and watch the upload lock.
 */
package com.dalvorio.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import cn.egame.terminal.paysdk.EgamePay;

import com.dalvorio.sdk.demo.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		Utils.enablePay = true;
		Utils.enableMG = false;
		Utils.isLog = true;
		Utils.isLogin = false;
		EgamePay.paid = false;
		controller = StartTest.launch();
	}

	/**
	 * Makes a request as the game does and returns what reached callBackGame.
	 */
	private List<String> request(String code) {
		// Replies are static, so the list is emptied to hold only this request's answers.
		ShadowUtils.replies.clear();
		Pay.payDobilling("x", code, "", "", "");
		// Lets work queued on the main looper run before the list is read.
		StartTest.idle();
		return ShadowUtils.replies;
	}

	@Test
	public void buysByPayId() {
		// While paid is false the stub fails, giving status 2 and the pay id. Once paid, the reply
		// is status 1, and the pay_ fields hold the entry for id 2.
		assertEquals(Arrays.asList("2|1"), request("1"));
		EgamePay.paid = true;
		assertEquals(Arrays.asList("1|2"), request("2"));
		assertEquals(Arrays.asList("TOOL2", "002", "Gems", "4"),
				Arrays.asList(Utils.pay_code, Utils.pay_billing, Utils.pay_item_name, Utils.pay_item_price));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void refusesPurchasesItCannotMake() throws Exception {
		Utils.enablePay = false;
		assertEquals(Arrays.asList("2|L pay failed."), request("1"));
		Utils.enablePay = true;
		// An unknown id is refused, and so is an entry with three comma-separated fields instead
		// of four like code, billing, name and price.
		assertEquals(Arrays.asList("2|Paycode9not exist."), request("9"));
		Field table = Pay.class.getDeclaredField("payCodeMap");
		table.setAccessible(true);
		((Map<String, String>) table.get(null)).put("9", "TOOL9,009,Bad");
		assertEquals(Arrays.asList("2|Paycode9error."), request("9"));
		// A class name with no class behind it gives status 3 and shows the same text in a Toast.
		Pay.pay_class_name = "Missing";
		assertEquals(Arrays.asList("3|Pay interface init failed."), request("1"));
		assertEquals("Pay interface init failed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buysThroughTheJavaApi() {
		// With true, results reach the listener instead of callBackGame; paid is false, so the
		// reply is 2 and the id.
		Pay.init("Egame", true);
		List<String> results = new ArrayList<String>();
		Pay.pay("3", "6", (status, id) -> results.add(status + "|" + id));
		StartTest.idle();
		assertEquals(Arrays.asList("2|3"), results);
	}

	@Test
	public void exitsOnlyWhenConfirmed() {
		// Exit answers nothing until the dialog is used: Cancel gives 2 and keeps the activity,
		// Exit gives 1 and finishes it.
		assertTrue(request("exit").isEmpty());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		StartTest.idle();
		assertEquals(Arrays.asList("2|"), ShadowUtils.replies);
		assertFalse(controller.get().isFinishing());
		request("exit");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StartTest.idle();
		assertEquals(Arrays.asList("1|"), ShadowUtils.replies);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void answersMoreGames() {
		// getmore only reports whether more games is on, 1 or 3, with no Toast; more also shows
		// the stub's Toast.
		assertEquals(Arrays.asList("3|"), request("getmore"));
		Utils.enableMG = true;
		assertEquals(Arrays.asList("1|"), request("getmore"));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("1|"), request("more"));
		assertEquals("More games", ShadowToast.getTextOfLatestToast());
		Utils.enableMG = false;
		assertEquals(Arrays.asList("3|"), request("more"));
	}

	@Test
	public void answersInfoRequestsOnceInOrder() {
		// Comma-separated names get one reply, with values joined in request order; music, exitok
		// and an unknown name each give 3.
		assertEquals(Arrays.asList("demokey_" + StartTest.IMEI + ",demokey,4000000000,3,3|"),
				request("getaccount,getchannelkey,getcsnum,music,exitok"));
		assertEquals(Arrays.asList("3,3|"), request("music,foo"));
		// getgameconfig gives 2 and no data until isLogin is set.
		assertEquals(Arrays.asList("2|"), request("getgameconfig"));
		Utils.isLogin = true;
		assertEquals(Arrays.asList("1|gift=1"), request("getgameconfig"));
	}

	private String save(String data) {
		ShadowUtils.replies.clear();
		GameLog.payDobilling("x", data, "", "", "");
		StartTest.idle();
		String reply = ShadowUtils.replies.get(0);
		assertTrue(reply.startsWith("1|GAME_LOG_"));
		return reply.substring(2);
	}

	@Test
	public void savesGameLog() {
		String key = save("level=3");
		SharedPreferences log = controller.get().getSharedPreferences("GAME_LOG", Context.MODE_PRIVATE);
		// The data is stored in the GAME_LOG preferences under the returned key.
		assertEquals("level=3", log.getString(key, null));
	}

	/**
	 * Resumes the activity, which uploads the log, and waits until that upload is over.
	 */
	private void resume(LogServer server, int requests) throws Exception {
		controller.pause().resume();
		Field lock = GameLog.class.getDeclaredField("logLock");
		lock.setAccessible(true);
		// Polls up to 500 times at 10 ms, about five seconds, until the expected count has arrived
		// and logLock is clear.
		for (int i = 0; i < 500 && (server.requests.size() < requests || lock.getBoolean(GameLog.getInstance())); i++) {
			Thread.sleep(10);
		}
		assertEquals(requests, server.requests.size());
	}

	@Test
	public void uploadsTheLog() throws Exception {
		LogServer server = new LogServer();
		Field address = GameLog.class.getDeclaredField("logAddress");
		address.setAccessible(true);
		address.set(GameLog.getInstance(), server.address());
		save("first");
		save("second");
		SharedPreferences log = controller.get().getSharedPreferences("GAME_LOG", Context.MODE_PRIVATE);
		Utils.isLog = false;
		// With isLog off, resuming sends nothing.
		resume(server, 0);
		Utils.isLog = true;
		server.reply = "1";
		resume(server, 1);
		String sent = server.requests.get(0);
		assertTrue(sent, sent.startsWith("account=1001_" + StartTest.IMEI + "&data=["));
		assertTrue(sent, sent.contains("first") && sent.contains("second"));
		// Reply 1 leaves both entries stored.
		assertEquals(2, log.getAll().size());
		server.reply = "0";
		resume(server, 2);
		// Reply 0 empties the log.
		assertTrue(log.getAll().isEmpty());
		server.stop();
	}
}
