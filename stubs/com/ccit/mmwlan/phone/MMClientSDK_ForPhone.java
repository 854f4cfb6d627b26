// Stand-in for the operator's certificate client library (com.ccit.mmwlan), which is not part of
// this project. It keeps a random device key (its "certificate") in the shared preferences named
// at init, reads the IMSI and device id from the system, and signs an app id with the key:
// base64 of SHA-1 over "appId&imsi&deviceId&key".
package com.ccit.mmwlan.phone;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.ccit.mmwlan.vo.SignView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class MMClientSDK_ForPhone {
	private static Context context;
	private static SharedPreferences store;

	/**
	 * 0, after the device key is found or made.
	 */
	public static int initialMMSDK(Context ctx, String storeName) {
		context = ctx.getApplicationContext();
		store = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
		if (store.getString("key", null) == null) {
			byte[] key = new byte[16];
			new SecureRandom().nextBytes(key);
			store.edit().putString("key", Base64.encodeToString(key, Base64.NO_WRAP)).commit();
		}
		return 0;
	}

	/**
	 * Null without a SIM or without the permission to read it.
	 */
	public static String getIMSI() {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getDeviceID() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Result 1 when there is no device key (not initialised, or destroyed).
	 */
	public static SignView SIDSign(String appId, String unused) {
		String key = store == null ? null : store.getString("key", null);
		if (key == null)
			return new SignView(1, null);
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(
					(appId + "&" + getIMSI() + "&" + getDeviceID() + "&" + key).getBytes(StandardCharsets.UTF_8));
			return new SignView(0, Base64.encodeToString(digest, Base64.NO_WRAP));
		} catch (Exception e) {
			return new SignView(2, null);
		}
	}

	/**
	 * Forgets the device key; the next init makes a new one.
	 */
	public static int DestorySecCert(String unused) {
		if (store != null)
			store.edit().remove("key").commit();
		return 0;
	}
}
