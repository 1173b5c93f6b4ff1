/*
 * Base for the SDK tests: before each test it starts a PayServer, routes HTTP through it as a
 * proxy, gives the telephony service fixed ids and builds an Activity; the helpers then wait for
 * the game's answers or for requests the server got.
 */
package com.obtalor.PaymentSdkV2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

import stubs.PayServer;

/** The game's side as the tests play it: a China Unicom SIM, the stand-in server, an Activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PaymentBaseApplication.class)
public abstract class SdkTestCase {
	protected PayServer server;
	protected Activity activity;
	protected final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
	/**
	 * Records each answer as the result plus the parameter array, e.g. 1 [1, 6].
	 */
	protected final PaymentCb game = (result, param) -> results.add(result + " " + Arrays.toString(param));

	@Before
	public void setUpGame() throws Exception {
		server = new PayServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// Granting READ_PHONE_STATE first keeps PaymentJoy.init's IMSI and IMEI reads from
		// throwing.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager telephony = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
		// The IMSI starts with 46001, so PaymentLimitBiz.getName gives CU; the device id and SIM
		// serial feed PaymentConfigTest's UUID.
		telephony.setSubscriberId("460010000000001");
		telephony.setDeviceId("860000000000001");
		telephony.setSimSerialNumber("89860000000000000001");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** PaymentJoy.init, then lets the UC stand-in's init event arrive. */
	protected void initSdk() {
		PaymentJoy.init(activity, game);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next answer to the game, running the main thread meanwhile. */
	protected String awaitResult() throws InterruptedException {
		// Up to 200 rounds of 50 ms, about 10 seconds, idling the main looper each round because
		// adapter answers are posted to it; null on timeout.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String result = results.poll(50, TimeUnit.MILLISECONDS);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/** The first request that the server received containing the given text. */
	protected String awaitReceived(String part) throws InterruptedException {
		// Also about 10 seconds; it returns the earliest matching request, so repeats of the same
		// request cannot be told apart here.
		for (int i = 0; i < 200; i++) {
			for (String request : server.received) {
				if (request.contains(part)) {
					return request;
				}
			}
			Thread.sleep(50);
		}
		return null;
	}
}
