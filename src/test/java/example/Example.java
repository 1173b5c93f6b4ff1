/*
 * runFor gives posted main-thread work time to run between steps, since the adapter's answers and
 * much of this output depend on it.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Looper;

import com.obtalor.PaymentSdkV2.Log.PayLogManager;
import com.obtalor.PaymentSdkV2.Logic.PaymentConfig;
import com.obtalor.PaymentSdkV2.PaymentBaseApplication;
import com.obtalor.PaymentSdkV2.PaymentJoy;
import com.obtalor.PaymentSdkV2.model.PlatformUC;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import stubs.PayServer;

/**
 * Runs GameActivity under Robolectric with PaymentBaseApplication as the application: init, pay each charge
 * point of -Dcharges (default 1), exit; then send the pay-session log, crash on a background thread, and print
 * the channel, device id, key and operator calls. The SDK's fixed hosts reach the stand-in server through the proxy.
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
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = game.getComponentName();
		// getTopActivityName reads the running tasks, so the game's own component is put there
		// first.
		shadowOf(game.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
		// Lets the init answer arrive before the PaymentJoy log lines are printed.
		runFor(500);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PaymentJoy")) {
			System.out.println("init answer: " + item.msg);
		}
		// E.g. -Dcharges=1,2 buys charge point 1, waits 2 seconds, then buys charge point 2.
		for (String charge : System.getProperty("charges", "1").split(",")) {
			game.buy(Integer.parseInt(charge.trim()));
			runFor(2000);
		}
		game.quit();
		runFor(500);
		// Called directly on this thread, after the pays above have answered.
		PayLogManager.flush();
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("example crash");
		});
		crash.start();
		// The crash goes to the handler installed by init; the runFor after it gives the report
		// time to reach the server.
		crash.join();
		runFor(500);
		System.out.println("channel: " + PaymentJoy.getcid() + ", uuid: " + PaymentConfig.GetUuid(game) + ", key: "
				+ PaymentConfig.getkey() + ", version: " + PaymentConfig.getVersion(game) + ", CU name: "
				+ PaymentConfig.getcu(game) + ", price band of 15: " + PaymentConfig.getPrice("15") + ", operator: "
				+ PlatformUC.getOperatorByMnc(game) + ", top activity: " + PlatformUC.getTopActivityName(game));
		for (String request : server.received) {
			System.out.println("server received: " + request);
		}
		server.stop();
	}

	private static void runFor(long millis) throws InterruptedException {
		// Idles the main looper every 20 ms until the wall-clock time is up, so posted work runs
		// while other threads keep going.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
