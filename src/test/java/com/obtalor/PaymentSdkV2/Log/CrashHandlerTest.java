/*
 * Checks that an uncaught exception is classed by where it was thrown, reported to the errorLog
 * URL, and kept in error.log when it cannot be sent.
 */
package com.obtalor.PaymentSdkV2.Log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obtalor.PaymentSdkV2.SdkTestCase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class CrashHandlerTest extends SdkTestCase {

	private static void crashOnBackgroundThread(RuntimeException e) throws InterruptedException {
		Thread thread = new Thread(() -> {
			throw e;
		});
		thread.start();
		// The default handler runs on the dying thread, so it has run once join returns; the
		// upload itself is asynchronous, hence the waiting below.
		thread.join();
	}

	@Test
	public void uncaughtExceptionIsClassedWrittenAndSent() throws Exception {
		initSdk();
		RuntimeException inSdk = new RuntimeException("pay failed");
		// A single frame in PaymentJoy.pay makes this crash a PaymentError.
		inSdk.setStackTrace(new StackTraceElement[] {
				new StackTraceElement("com.obtalor.PaymentSdkV2.PaymentJoy", "pay", "PaymentJoy.java", 1) });
		crashOnBackgroundThread(inSdk);
		String report = awaitReceived("log.payment.example/log/errorLog {\"PaymentError\"");
		assertTrue(report, report.contains("\"operatorName\":\"[UC]\"") && report.contains("\"playTime\":"));

		server.stop();
		crashOnBackgroundThread(new RuntimeException("elsewhere"));
		File errors = new File(activity.getApplicationContext().getFilesDir(), "error.log");
		String kept = "";
		// Polls for up to 5 seconds, 100 times 50 ms, until the unsent report appears.
		for (int i = 0; i < 100 && !kept.contains("\"unknown\""); i++) {
			Thread.sleep(50);
			kept = Files.readString(errors.toPath());
		}
		// Starting with the unknown record shows that the PaymentError line sent earlier was
		// removed.
		assertTrue(kept, kept.startsWith("{\"unknown\""));
		assertFalse(kept, kept.contains("PaymentError"));
	}
}
