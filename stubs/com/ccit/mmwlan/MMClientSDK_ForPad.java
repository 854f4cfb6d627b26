// Stand-in for the operator's certificate client library (com.ccit.mmwlan), which is not part of
// this project: the pad client, which works as the phone one (MMClientSDK_ForPhone) with its
// own store.
package com.ccit.mmwlan;

import android.content.Context;

import com.ccit.mmwlan.phone.MMClientSDK_ForPhone;
import com.ccit.mmwlan.vo.SignView;

public class MMClientSDK_ForPad {
	public static int initialMMSDK(Context ctx, String storeName) {
		return MMClientSDK_ForPhone.initialMMSDK(ctx, storeName);
	}

	public static String getIMSI_PAD() {
		return MMClientSDK_ForPhone.getIMSI();
	}

	public static String getDeviceID_PAD() {
		return MMClientSDK_ForPhone.getDeviceID();
	}

	public static SignView sidSign_PAD(String appId, String a, String b, String c) {
		return MMClientSDK_ForPhone.SIDSign(appId, null);
	}

	public static int DestorySecCert(String unused) {
		return MMClientSDK_ForPhone.DestorySecCert(null);
	}
}
