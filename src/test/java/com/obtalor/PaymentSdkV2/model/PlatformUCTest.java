/*
 * Checks PlatformUC's helpers: the operator index from the SIM operator code, and the class name
 * of the running task's top activity.
 */
package com.obtalor.PaymentSdkV2.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.telephony.TelephonyManager;

import com.obtalor.PaymentSdkV2.SdkTestCase;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;

public class PlatformUCTest extends SdkTestCase {

	@Test
	public void operatorFollowsTheSimOnlyWhenItIsReady() {
		ShadowTelephonyManager telephony = shadowOf(activity.getSystemService(TelephonyManager.class));
		// The SIM state must be READY before the operator code counts.
		telephony.setSimState(TelephonyManager.SIM_STATE_READY);
		telephony.setSimOperator("46007");
		assertEquals(0, PlatformUC.getOperatorByMnc(activity));
		telephony.setSimOperator("46006");
		assertEquals(1, PlatformUC.getOperatorByMnc(activity));
		telephony.setSimOperator("46011");
		assertEquals(2, PlatformUC.getOperatorByMnc(activity));
		telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// The operator is still 46011 here, so this 0 comes from the SIM state alone.
		assertEquals(0, PlatformUC.getOperatorByMnc(activity));
	}

	@Test
	public void topActivityIsThatOfTheRunningTask() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.game", "com.game.GameActivity");
		// Robolectric's ActivityManager shadow returns this one task, whose top activity's class
		// name is expected.
		shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
		assertEquals("com.game.GameActivity", PlatformUC.getTopActivityName(activity));
	}
}
