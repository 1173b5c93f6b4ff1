/*
 * Checks the pay-session log: a finished session is written to pay.log and removed once flush has
 * sent it, and an unfinished session is sent only if it has a status.
 */
package com.obtalor.PaymentSdkV2.Log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.UCGameSdk;

import com.obtalor.PaymentSdkV2.PaymentJoy;
import com.obtalor.PaymentSdkV2.SdkTestCase;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PayLogManagerTest extends SdkTestCase {

	private File file(String name) {
		return new File(activity.getApplicationContext().getFilesDir(), name);
	}

	@Test
	public void paidSessionIsLoggedThenSentAndRemoved() throws Exception {
		initSdk();
		UCGameSdk.answerPaid();
		PaymentJoy.pay(1);
		assertEquals("1 [1, 6]", awaitResult());
		// pay.log holds a JSON array of sessions; the paid one carries an oid starting with order-
		// and code 100.
		JSONObject session = new JSONArray(Files.readString(file("pay.log").toPath())).getJSONObject(0);
		assertTrue(session.getString("oid").startsWith("order-"));
		assertEquals(100, session.getInt("code"));

		PayLogManager.flush();
		assertTrue(awaitReceived("log.payment.example/log/payLog").contains(session.getString("oid")));
		// After a successful send pay.log is left as an empty array rather than deleted.
		assertEquals(0, new JSONArray(Files.readString(file("pay.log").toPath())).length());
	}

	@Test
	public void unfinishedSessionIsCarriedOverOnlyWithAStatus() throws Exception {
		initSdk();
		PayLogManager.startSession(1, "UC");
		PayLogManager.addRetStatus(101);
		PayLogManager.flush();
		assertNotNull(awaitReceived("\"flag\":1"));

		PayLogManager.startSession(2, "UC");
		PayLogManager.flush();
		assertFalse(file("tmp.log").exists());
		// Exactly one payLog request overall: the status-less session was neither sent nor kept in
		// tmp.log.
		assertEquals(1, server.received.stream().filter(r -> r.contains("/log/payLog")).count());
	}
}
