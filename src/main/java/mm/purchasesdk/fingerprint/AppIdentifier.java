/*
 * Wraps IdentifyApp for app fingerprinting. It initialises IdentifyApp for the ABI whose native
 * libraries ship in this APK, gathers and reads the app signature, Base64-decodes data and fetches
 * trust info. After each wrapped IdentifyApp call completes, IdentifyApp.getLastError() is copied
 * into the shared static status, so getStatus reports the outcome of the most recent completed
 * call. The ABI comes from reading CPU ABI system properties through reflection and scanning the
 * APK's zip entries. The constructor and init perform the same initialisation.
 */
package mm.purchasesdk.fingerprint;

import android.content.ContextWrapper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import mm.purchasesdk.util.AppContext;

public class AppIdentifier {
	public static Boolean enabled = true;
	/**
	 * Last error copied from IdentifyApp; it is left unchanged when an IOException from the ABI
	 * lookup skips the IdentifyApp call.
	 */
	private static int status = 0;

	public AppIdentifier() {
		try {
			IdentifyApp.init(AppContext.getContext(), findSupportedAbi());
			status = IdentifyApp.getLastError();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the property through reflection on the hidden android.os.SystemProperties class; any
	 * reflective failure is printed and yields null.
	 */
	private static String getSystemProperty(String propName, String defaultValue) {
		String ret = null;
		Class<?> systemProperties;
		try {
			systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", new Class[] { String.class, String.class });
			ret = (String) get.invoke(null, new Object[] { propName, null });
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static void gatherAppSignature(String path, String appId) {
		IdentifyApp.gatherAppSignature(path, AppContext.getAppId(), appId);
		status = IdentifyApp.getLastError();
	}

	public static String getAppSignature() {
		String appSignature = IdentifyApp.getAppSignature();
		status = IdentifyApp.getLastError();
		return appSignature;
	}

	/**
	 * Turns a null result from IdentifyApp into an Exception, so callers get either decoded bytes
	 * or a throw; status is not updated here.
	 */
	public static byte[] base64decode(String signedData) throws Exception {
		byte[] decryptedSid = null;
		decryptedSid = IdentifyApp.base64decode(signedData);
		if (decryptedSid == null) {
			throw new Exception("base64 decrypt data failed!");
		}
		return decryptedSid;
	}

	public static String getAppTrustInfo(String signature) {
		String trustInfo = null;
		try {
			byte[] trustInfoB64 = IdentifyApp.getAppTrustInfo(AppContext.getAppId(), findSupportedAbi(), AppContext.getAppKey(), signature);
			// The returned bytes become a String in the platform default charset; status is set
			// only if the call and this conversion both complete.
			trustInfo = new String(trustInfoB64);
			status = IdentifyApp.getLastError();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return trustInfo;
	}

	public static int getStatus() {
		return status;
	}

	public static void init() {
		try {
			IdentifyApp.init(AppContext.getContext(), findSupportedAbi());
			status = IdentifyApp.getLastError();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the ABI for which the APK has lib/<abi>/ entries, preferring the main ABI; null if
	 * the main ABI property is null or neither ABI has entries.
	 */
	private static String findSupportedAbi() throws IOException {
		String mainAbi = getSystemProperty("ro.product.cpu.abi", (String) null);
		String secondaryAbi = getSystemProperty("ro.product.cpu.abi2", (String) null);
		boolean main = false;
		boolean secondary = false;
		long startTime = System.currentTimeMillis();
		if (mainAbi != null) {
			String apkPath = ((ContextWrapper) AppContext.getContext()).getPackageCodePath();
			ZipFile zipFile = new ZipFile(apkPath);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry ze = (ZipEntry) entries.nextElement();
				// A main-ABI entry decides at once, but a secondary match is only remembered,
				// since a main-ABI entry may still appear later. Example: main arm64-v8a,
				// secondary armeabi, and an APK holding only lib/armeabi/ entries, so secondary
				// becomes true and armeabi is returned.
				if (ze.getName().startsWith("lib/" + mainAbi + "/")) {
					main = true;
					break;
				}
				if (ze.getName().startsWith("lib/" + secondaryAbi + "/")) {
					secondary = true;
				}
			}
			zipFile.close();
			long endTime = System.currentTimeMillis();
			if (main) {
				return mainAbi;
			}
			if (secondary) {
				return secondaryAbi;
			}
			return null;
		}
		return null;
	}
}
