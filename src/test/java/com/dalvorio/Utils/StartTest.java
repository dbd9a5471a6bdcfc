/*
 * Starts the demo activity for the tests and checks that start-up wires the bridge. launch clears
 * the GameLog singleton and the caught replies, gives the shadow TelephonyManager a known device
 * id, then drives create, start and resume. idle runs whatever the main looper has queued, and
 * BridgeTest reuses both helpers.
 */
package com.dalvorio.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dalvorio.sdk.demo.MainActivity;
import com.dalvorio.sdk.demo.MiguApplication;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static final String IMEI = "860000000000001";

	/**
	 * Starts MainActivity as Android does, with a fresh GameLog (its singleton would keep an
	 * earlier test's SharedPreferences) and no replies yet.
	 */
	static ActivityController<MainActivity> launch() throws Exception {
		Field log = GameLog.class.getDeclaredField("mLog");
		log.setAccessible(true);
		// The field is static, so the instance argument is null.
		log.set(null, null);
		ShadowUtils.replies.clear();
		Application app = RuntimeEnvironment.getApplication();
		// Set before setup, because Utils.init reads the device id during onCreate.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsAndAnswersTheGame() throws Exception {
		System.out.println("Started " + RuntimeEnvironment.getApplication());
		assertTrue(RuntimeEnvironment.getApplication() instanceof MiguApplication);
		// Utils.init must have stored this same activity.
		assertSame(launch().get(), Utils.main_activity);
		Pay.payDobilling("x", "getchannelkey", "", "", "");
		idle();
		// With no listener, the answer reaches callBackGame as the channel key and an empty id.
		assertEquals(Arrays.asList("demokey|"), ShadowUtils.replies);
	}
}
