/*
 * Checks PaymentConfig's derived values: channel id, device UUID, key, operator names, version and
 * price bands.
 */
package com.obtalor.PaymentSdkV2.Logic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obtalor.PaymentSdkV2.PaymentJoy;
import com.obtalor.PaymentSdkV2.SdkTestCase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class PaymentConfigTest extends SdkTestCase {

	@Test
	public void channelComesFromTheApkElseFromThePaymentConfig() throws Exception {
		initSdk();
		// chann is static, so it is cleared before and after to keep another test's channel out of
		// getcid.
		PaymentConfig.chann = null;
		// No channel entry is found for the app under test, so this is the payment config's
		// channelId.
		assertEquals("1001", PaymentJoy.getcid());
		File apk = File.createTempFile("game", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("META-INF/channel_test_42"));
			zip.closeEntry();
		}
		// Only the trailing 42 of the entry name channel_test_42 is expected back.
		assertEquals("42", PaymentConfig.unZip(apk.getPath()));
		PaymentConfig.chann = null;
	}

	@Test
	public void uuidComesFromTheDeviceIdsElseIsTheDefault() {
		// Prefixing "" turns a null ANDROID_ID into the string null, so hashCode cannot throw.
		String androidId = "" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The expected UUID takes the ANDROID_ID hash as its high 64 bits, and the IMEI hash
		// shifted up 32 bits, ORed with the SIM serial hash, as its low 64 bits.
		UUID expected = new UUID(androidId.hashCode(),
				((long) "860000000000001".hashCode() << 32) | "89860000000000000001".hashCode());
		assertEquals(expected.toString(), PaymentConfig.GetUuid(activity));
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId(null);
		// Without a device id GetUuid gives DEFAULT_UUID instead of a derived value.
		assertEquals(PaymentConfig.DEFAULT_UUID, PaymentConfig.GetUuid(activity));
	}

	@Test
	public void keyIsTheSigningCertificatesSerialNumber() throws Exception {
		byte[] cert = getClass().getResourceAsStream("/game-cert.der").readAllBytes();
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
				new Signature[] { new Signature(cert) };
		PaymentConfig.setappContext(activity);
		// The expected key follows from game-cert.der alone, so changing that resource changes
		// this value.
		assertEquals("4660", PaymentConfig.getkey());
	}

	@Test
	public void operatorNamesAndVersionComeFromTheAppsFiles() {
		PaymentConfig.setappContext(activity);
		assertEquals("cm_game", PaymentConfig.getcm(activity));
		assertEquals("cm_mm", PaymentConfig.getcmmm(activity));
		assertEquals("ct_egame", PaymentConfig.getct(activity));
		assertEquals("ct_dm", PaymentConfig.getctdm(activity));
		assertEquals("cu_unipay", PaymentConfig.getcu(activity));
		assertEquals(1, PaymentConfig.getVersion(activity));
	}

	@Test
	public void priceIsRoundedDownToItsBand() {
		assertEquals("0", PaymentConfig.getPrice("1"));
		assertEquals("6", PaymentConfig.getPrice("7"));
		assertEquals("8", PaymentConfig.getPrice("8.5"));
		assertEquals("10", PaymentConfig.getPrice("15"));
		assertEquals("20", PaymentConfig.getPrice("30"));
	}
}
