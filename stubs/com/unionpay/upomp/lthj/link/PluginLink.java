// Stand-in for the UnionPay UPOMP plugin's link (the plugin app is not rebuilt): it keeps the
// context the plugin answers on.
package com.unionpay.upomp.lthj.link;

import android.content.Context;

public final class PluginLink {

	private static Context context;

	public static void setContext(Context context) {
		PluginLink.context = context;
	}

	public static Context getContext() {
		return context;
	}
}
