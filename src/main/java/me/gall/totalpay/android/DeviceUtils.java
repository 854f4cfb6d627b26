package me.gall.totalpay.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 设备相关的工具: 设定, manifest 参数, 运营商, 网络, 资源查找和后台任务.
 */
public final class DeviceUtils {

	private static final String SETTING_NAME = "TotalPay";

	private static ExecutorService executor;

	/**
	 * Used as an index into CARRIER_NAMES; it stays unknown until detectCarrier runs.
	 */
	private static int carrier = TotalPay.CARRIER_UNKNOWN;

	/**
	 * The order must match the TotalPay.CARRIER_* values, because getCarrierName indexes by them.
	 */
	private static final String[] CARRIER_NAMES = { "未知", "中国移动", "中国联通", "中国电信" };

	public static String getLogName() {
		return "TotalPay";
	}

	/**
	 * 后台任务依次在一个线程中执行.
	 */
	public static synchronized void executeTask(Runnable task) {
		if (executor == null) {
			// One thread runs the tasks in the order given, so a slow billing post delays the
			// tasks queued after it.
			executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, getLogName());
					// Daemon threads, so pending tasks never keep the process alive.
					thread.setDaemon(true);
					return thread;
				}
			});
		}
		executor.execute(task);
	}

	public static synchronized void finishTask() {
		if (executor != null) {
			// shutdownNow interrupts the running task and drops the queued ones; the next
			// executeTask builds a new executor.
			executor.shutdownNow();
			executor = null;
		}
	}

	public static SharedPreferences getSetting(Context context) {
		return context.getApplicationContext().getSharedPreferences(SETTING_NAME,
				Context.MODE_PRIVATE);
	}

	private static Bundle getManifestMeta(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// An empty bundle instead of null, so lookups give the default or null rather than
			// failing.
			return info.metaData != null ? info.metaData : new Bundle();
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}

	public static boolean containsManifestMetaKey(Context context, String key) {
		return getManifestMeta(context).containsKey(key);
	}

	public static int getManifestMetaIntValue(Context context, String key, int defValue) {
		return getManifestMeta(context).getInt(key, defValue);
	}

	public static boolean getManifestMetaBooleanValue(Context context, String key,
			boolean defValue) {
		return getManifestMeta(context).getBoolean(key, defValue);
	}

	public static String getManifestMetaStringValue(Context context, String key) {
		return getManifestMeta(context).getString(key);
	}

	/**
	 * 读完并关闭流, 按 UTF-8 返回文本.
	 */
	public static String consumeStream(InputStream is) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		copy(is, os);
		// The whole body is held in memory before it is decoded.
		return os.toString("UTF-8");
	}

	/**
	 * 复制到流的末尾并关闭输入流.
	 */
	public static void copy(InputStream is, OutputStream os) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			for (int n; (n = is.read(buffer)) != -1;) {
				os.write(buffer, 0, n);
			}
		} finally {
			// Only the input is closed; the output stays open for the caller.
			is.close();
		}
	}

	/**
	 * 分 => 元, 例如 399 => "3.99", 400 => "4".
	 */
	public static String convertPriceIntoString(int price) {
		// BigDecimal keeps the division exact. toPlainString avoids exponent form: 1000 gives
		// "10", not "1E+1", and 1050 gives "10.5".
		return new BigDecimal(price).movePointLeft(2).stripTrailingZeros().toPlainString();
	}

	/**
	 * 由 SIM 卡的运营商代码 (MCC+MNC) 判断运营商.
	 */
	public static void detectCarrier(Context context) {
		String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.getSimOperator();
		// An empty operator string matches no pattern and falls through to unknown.
		if (operator == null) {
			carrier = TotalPay.CARRIER_UNKNOWN;
		} else if (operator.matches("4600[027]")) {
			carrier = TotalPay.CARRIER_CMCC;
		} else if (operator.matches("4600[16]")) {
			carrier = TotalPay.CARRIER_UNICOM;
		} else if (operator.matches("460(03|05|11)")) {
			carrier = TotalPay.CARRIER_TELECOM;
		} else {
			carrier = TotalPay.CARRIER_UNKNOWN;
		}
	}

	public static int getCurrentCarrier() {
		return carrier;
	}

	public static String getCarrierName() {
		return CARRIER_NAMES[carrier];
	}

	public static boolean isConnectedOrConnecting(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * ANDROID_ID, 没有时为一个保存在设定中的随机编号.
	 */
	public static String getDeviceUniqueID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// An empty ANDROID_ID counts as missing too.
		if (id == null || id.length() == 0) {
			// The fallback is created once and then reused, so the id stays the same across
			// launches until the settings are cleared.
			id = getSetting(context).getString("TP_UID", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				getSetting(context).edit().putString("TP_UID", id).commit();
			}
		}
		return id;
	}

	private static int getIdentifier(Context context, String name, String type)
			throws FileNotFoundException {
		int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		// Resources.getIdentifier returns 0 for an unknown name; this turns that into an
		// exception.
		if (id == 0) {
			throw new FileNotFoundException(type + " " + name + " is not found.");
		}
		return id;
	}

	public static int getDrawableIdentifier(Context context, String name)
			throws FileNotFoundException {
		return getIdentifier(context, name, "drawable");
	}

	public static int getLayoutIdentifier(Context context, String name)
			throws FileNotFoundException {
		return getIdentifier(context, name, "layout");
	}

	public static int getStringIdentifier(Context context, String name)
			throws FileNotFoundException {
		return getIdentifier(context, name, "string");
	}

	public static int getViewIdentifier(Context context, String name)
			throws FileNotFoundException {
		return getIdentifier(context, name, "id");
	}

	public static View inflateView(Activity activity, String layoutName)
			throws FileNotFoundException {
		return activity.getLayoutInflater().inflate(getLayoutIdentifier(activity, layoutName),
				null);
	}

	/**
	 * @return parent 中名为 idName 的 View, 没有时为 null.
	 */
	public static View findViewByName(Activity activity, View parent, String idName) {
		return parent.findViewById(activity.getResources().getIdentifier(idName, "id",
				activity.getPackageName()));
	}
}
