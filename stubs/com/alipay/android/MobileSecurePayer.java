// Stand-in for the Alipay app (not rebuilt), reached through the SDK's MobileSecurePayer. It takes
// a signed order, and answers it through the caller's handler a moment later with a result it
// signs with its own key: not paid (resultStatus 6001) unless a test's own call to setPaid(true)
// has made it pay.
package com.alipay.android;

import android.app.Activity;
import android.os.Handler;

public final class MobileSecurePayer {

	/**
	 * The key the stand-in signs its results with. Its public key is the rsa_public of the
	 * alipayws entries in escrow.conf.
	 */
	private static final String PRIVATE_KEY = "MIICewYJEJTVHhozadwP6q3CUATOJQKFQnUbuwAaYrVPFeMYJWQueJxTr3Ed4+ui1mygB7Gji8pNYg9na3SNCKq1"
			+ "J4IcvZVesLHXvCJN06czVaplxFDJ7tRzuEuEZyQerE1ZU09ifXdX+Rkfij/331XYXABQRu6WPnOsdzRzk6yrhwjV"
			+ "YAs2+saLhHMJwzKgJRY7Cupi+25wxwQfPoMWh/5cRRe5DxHDWRRBuDRL777mUlxIc4mNNQnKIMF5fgZ7C3JZGIgb"
			+ "8t0F7SmVn2NFtPUlQ5KKeIUtZ/pR47+KuwiTiVk23x5cNnUz4PNWMxYtdNny5WzMoqzWxqP03Sy2z4O6MFagwJ8O"
			+ "vUtf/i8NbpQ7SA2cPeNOfcGoDXZxySsNf0znx1Ftc1ks5ktcVDEYFQ3NobD+gK4LmKPv9AqpyCoUITgAmIqhD3Y4"
			+ "5t91iSJZqZNsZs2nAE9dj3oEm+lZEfUrZyXzCW9t5m6cRjh+mAyVEBXKP5Lp18AGYD6utTG2qexUyxg+GQgwRjh/"
			+ "2PYlFAxj4OJFViGeVuGlqDmMtXOCeZn/T/PXh7Es2xcGHOTQTihcYjSFjMonbAj+NQ9fLTpPU8qyK0RdFmeJJUTn"
			+ "MkA8EiY0UAy3WRuberdyAwt7z+Rvls67ET/NEfZ3hsuWQUJ1T5tpbCPTLgWhaDGWdUe35kiuR22EN5k0p+N1kfTH"
			+ "dgY3fkyaO2wABGfWHpyLUoFRJbM81WVhD2QuR81+dfIdRCpyqjBCMHTGPkPen6s5qkjkojy/aBO31d2cIRpDYKpf"
			+ "lUw0ep/DSvG3KuNp/ai1+Awq9ZbR8+64TISRj0ohz3klkA2inbbN3K==";

	private static boolean paid;

	public static void setPaid(boolean paid) {
		MobileSecurePayer.paid = paid;
	}

	/**
	 * Starts paying orderInfo (the order's fields, then &sign="..."&sign_type="..."): false when the
	 * plugin is not installed or the order is not signed.
	 */
	public boolean a(String orderInfo, Handler handler, int what, Activity activity) {
		int sign = orderInfo.indexOf("&sign=\"");
		if (!new MobileSecurePayHelper(activity).v() || sign < 0) {
			return false;
		}
		// Only 9000 or 6001 comes back; the Alipay app also answers others, such as 4000 and 6002,
		// which this stub never sends.
		String status = paid ? "9000" : "6001";
		String result = orderInfo.substring(0, sign) + "&success=\"" + paid + "\"";
		result += "&sign_type=\"RSA\"&sign=\"" + Rsa.sign(result, PRIVATE_KEY) + "\"";
		handler.sendMessageDelayed(handler.obtainMessage(what, "resultStatus={" + status + "};memo={"
				+ (paid ? "" : "\u672a\u652f\u4ed8") + "};result={" + result + "}"), 1000);
		return true;
	}
}
