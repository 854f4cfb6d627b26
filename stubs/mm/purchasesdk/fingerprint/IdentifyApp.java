// Stand-in for the SDK's native fingerprint library (the JNI side of IdentifyApp), which is not
// part of this project. The app's fingerprint is base64 of SHA-1 over the APK file and the app
// ids it is gathered for; digest is SHA-1; base64 is android.util.Base64. getLastError: 0, or -1 after a failure.
package mm.purchasesdk.fingerprint;

import android.content.Context;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class IdentifyApp {
	private static int lastError = 0;
	private static String appSignature;

	/**
	 * Takes the fingerprint of the context's APK. abi names the native library's build; this
	 * stand-in has none.
	 */
	public static void init(Context context, String abi) {
		gatherAppSignature(context.getPackageCodePath(), "", "");
	}

	public static int getLastError() {
		return lastError;
	}

	public static void gatherAppSignature(String path, String appId, String appId2) {
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			InputStream in = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				sha1.update(buffer, 0, n);
			in.close();
			sha1.update((appId + appId2).getBytes(StandardCharsets.UTF_8));
			appSignature = base64encode(sha1.digest());
			lastError = 0;
		} catch (Exception e) {
			appSignature = null;
			lastError = -1;
		}
	}

	public static String getAppSignature() {
		lastError = appSignature == null ? -1 : 0;
		return appSignature;
	}

	public static byte[] digest(String data) {
		try {
			lastError = 0;
			return MessageDigest.getInstance("SHA-1").digest(data.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			lastError = -1;
			return null;
		}
	}

	public static String base64encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] base64decode(String data) {
		try {
			return Base64.decode(data, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * base64 of SHA-1 over "appId&abi&appKey&signature".
	 */
	public static byte[] getAppTrustInfo(String appId, String abi, String appKey, String signature) {
		byte[] d = digest(appId + "&" + abi + "&" + appKey + "&" + signature);
		return d == null ? null : base64encode(d).getBytes(StandardCharsets.US_ASCII);
	}
}
