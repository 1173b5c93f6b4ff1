/*
 * Exercises PaymentJoy end to end: application start-up, init, paid, unpaid and refused pays, and
 * exit, with requests going to the local PayServer.
 */
package com.obtalor.PaymentSdkV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.paysdk.SDKCore;

import com.obtalor.PaymentSdkV2.Log.CrashHandler;
import com.obtalor.PaymentSdkV2.biz.PaymentLimitBiz;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class PaymentJoyTest extends SdkTestCase {

	@Test
	public void applicationStartRegistersThePayEnvironment() {
		// Robolectric runs PaymentBaseApplication.onCreate before each test because of the @Config
		// on SdkTestCase.
		assertSame(RuntimeEnvironment.getApplication(), PaymentBaseApplication.getApplication());
		assertSame(RuntimeEnvironment.getApplication(), SDKCore.getEnvironment());
	}

	@Test
	public void initStartsUcAndInstallsTheCrashHandler() {
		initSdk();
		// initSdk idles the main looper, so the adapter's init answer has already been logged.
		assertTrue(ShadowLog.getLogsForTag("PaymentJoy").stream().anyMatch(l -> l.msg.startsWith("init 100")));
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		assertTrue(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
				.getLong("startGameTimeSDK", 0) > 0);
		// These are the values SdkTestCase gives the telephony service.
		assertEquals("460010000000001", PaymentJoy.mimsi);
		assertEquals("860000000000001", PaymentJoy.mimei);
	}

	@Test
	public void paidPaymentIsRecordedAndLogged() throws Exception {
		initSdk();
		UCGameSdk.answerPaid();
		PaymentJoy.pay(1);
		assertEquals("1 [1, 6]", awaitResult());
		assertNotNull(awaitReceived("pay.example/single_uc/order"));
		PaymentLimitBiz limit = PaymentLimitBiz.getInstance(activity);
		// The IMSI prefix 46001 makes the operator CU, and charge point 1 costs 6, so both totals
		// are 6.
		assertEquals(6, limit.getMonthPrice("CU"));
		assertEquals(6, limit.getTodayPrice("CU"));
		String log = awaitReceived("log.payment.example/log/oldAppOrder");
		assertTrue(log, log.contains("\"price\":\"6\"") && log.contains("\"opName\":\"cu_unipay\""));
	}

	@Test
	public void unpaidPaymentRecordsNothing() throws Exception {
		initSdk();
		PaymentJoy.pay(2);
		// Charge point 2 costs 10; without answerPaid the pay fails, so no total is recorded.
		assertEquals("2 [2, 10]", awaitResult());
		assertEquals(0, PaymentLimitBiz.getInstance(activity).getMonthPrice("CU"));
	}

	@Test
	public void payBeforeInitSucceededFails() throws Exception {
		// Without idling the main looper the init answer has not arrived; poll does not wait, so
		// the failure must come back during pay itself.
		PaymentJoy.init(activity, game);
		PaymentJoy.pay(1);
		assertEquals("2 [1, 6]", results.poll());
	}

	@Test
	public void payFailsWhenTheOrderServerRefusesOrIsOutOfReach() throws Exception {
		initSdk();
		// With the server stopped the order request cannot get through.
		server.stop();
		PaymentJoy.pay(1);
		assertEquals("2 [1, 6]", awaitResult());

		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refusing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("{\"status\":0}".getBytes());
			exchange.close();
		});
		refusing.start();
		// Repointing the proxy sends the next order request to a server answering status 0;
		// setUpGame sets the port again before each test.
		System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
		PaymentJoy.pay(1);
		assertEquals("2 [1, 6]", awaitResult());
		refusing.stop(0);
	}

	@Test
	public void exitGameAnswersFromUc() throws Exception {
		initSdk();
		PaymentJoy.exitGame((code, msg, data) -> results.add("exit " + code));
		assertEquals("exit 100", awaitResult());
	}
}
