package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obtalor.PaymentSdkV2.PaymentBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import stubs.PayServer;

/**
 * Runs GameActivity under Robolectric with PaymentBaseApplication as the application: init, pay each charge
 * point of -Dcharges (default 1), exit. The SDK's fixed hosts reach the stand-in server through the JVM's proxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PaymentBaseApplication.class)
public class Example {

	@Test
	public void run() throws Exception {
		PayServer server = new PayServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		runFor(500);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PaymentJoy")) {
			System.out.println("init answer: " + item.msg);
		}
		for (String charge : System.getProperty("charges", "1").split(",")) {
			game.buy(Integer.parseInt(charge.trim()));
			runFor(2000);
		}
		game.quit();
		runFor(500);
		for (String request : server.received) {
			System.out.println("server received: " + request);
		}
		server.stop();
	}

	private static void runFor(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
