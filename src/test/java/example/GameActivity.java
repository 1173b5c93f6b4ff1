/*
 * A minimal game: onCreate runs PaymentJoy.init, so every new instance of the Activity initializes
 * the SDK again, and buy and quit forward to pay and exitGame.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.obtalor.PaymentSdkV2.PaymentCb;
import com.obtalor.PaymentSdkV2.PaymentJoy;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;

import java.util.Arrays;

/** A game's Activity: the caller's part of the SDK. */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PaymentJoy.init(this, new PaymentCb() {
			@Override
			public void PaymentResult(int result, String[] param) {
				// Results arrive here through PaymentConfig.InnerResult, e.g. 2 [1, 6] for an
				// unpaid charge point 1.
				System.out.println("pay answer: " + result + " " + Arrays.toString(param));
			}
		});
	}

	public void buy(int chargeIndex) {
		PaymentJoy.pay(chargeIndex);
	}

	public void quit() {
		PaymentJoy.exitGame(new PaymentCallback() {
			@Override
			public void onCallback(int code, String msg, String data) {
				System.out.println("exit answer: " + code + " " + msg);
			}
		});
	}
}
