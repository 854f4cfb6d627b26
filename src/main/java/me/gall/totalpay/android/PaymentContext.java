/*
 * Gives payment code an Android Context, the current billing JSON, and a way to report a result
 * code and message to the UI; the constants name payment types.
 */
package me.gall.totalpay.android;

import android.content.Context;

import org.json.JSONObject;

public interface PaymentContext {
	public static final String TYPE_LTHJ = "lthj";
	public static final String TYPE_YEEPAYCP = "yeepaycp";
	public static final String TYPE_MMIAP = "mmiap";
	public static final String TYPE_SMS = "sms";
	public static final String TYPE_VACSMS = "vacsms";
	public static final String TYPE_ALIPAYWS = "alipayws";

	Context getContext();

	JSONObject getBilling();

	void sendUIMessage(int success, String message);

}
