/*
 * Entry point through which a host app sets up and starts payments. Settings such as the channel
 * id, test mode and blacklist flag are written to the shared settings through DeviceUtils, and
 * manifest meta-data wins over them where both are read. init stores the activity and checks that
 * the required resources and assets exist. When the device is online, init also runs a background
 * task that checks the channel on the billing host, refreshes the local billing cache and uploads
 * pending billing and payment results. pay checks its arguments, refuses when the channel is
 * unknown or disabled, keeps the listener and starts PaymentActivity with the order data as intent
 * extras, so init must run first.
 */
package me.gall.totalpay.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import com.payment.sdk.plugin.PaymentResults;

/**
 * 
 * 支付入口<br/>
 * 
 * 主要是规定manifest相关的参数的设定, 及提供支付和商户回调接口.
 */
public final class TotalPay {
	/**
	 * Settings key for the popup text received from the server, which getPaymentNotificationText
	 * uses as its template in place of the built-in default.
	 */
	private static final String NOTIFICATION_TEXT = "NOTIFICATION_TEXT";
	/**
	 * Despite its value, this key holds the flag that pay passes as PAYCHARGESFIRST;
	 * detectCIdStatus stores true when the server's isPopMsg is 0.
	 */
	private static final String PAY_CHARGES_FIRST = "NOTIFICATION_ENABLE";
	private static final String TP_CHANNEL_ID = "TP_CHANNEL_ID";
	private static final String TEST_MODE = "TP_TEST_MODE";
	static final String TP_BLACKLIST_DISABLE = "TP_BLACKLIST_DISABLE";
	private static PaymentListener listener;
	static PaymentDetail currentPayment;

	private static Activity context;

	/** 支付范围定义，计费点 **/
	public static final String TYPE_CHARGES = "charges";
	/** 支付范围定义，第三方支付 **/
	public static final String TYPE_ESCROW = "escrow";

	public static final String TYPE_ALL = "all";

	/**
	 * Written by the background channel check and read by pay on another thread, hence volatile;
	 * it stays INIT until one of them loads a state.
	 */
	private static volatile int channel_valid = 0;

	/**
	 * States for channel_valid, also persisted per channel under the key CHANNEL_STATE_ plus the
	 * id.
	 */
	private static final int INIT = 0;
	private static final int ENABLE = 1; // 正常进行下一步
	private static final int DISABLE = 2; // 服务端渠道编号disable
	private static final int NOT_CONNECTED = 3;

	public static final int CARRIER_UNKNOWN = 0;

	public static final int CARRIER_CMCC = 1;

	public static final int CARRIER_UNICOM = 2;

	public static final int CARRIER_TELECOM = 3;

	public static void destroy() {
		DeviceUtils.finishTask();
	}

	/**
	 * 检测渠道号状态
	 */
	static final void detectCIdStatus(final Context context, final String cid) {
		// The request runs off the caller's thread; the URL is the billing host followed by
		// channel/ and the id.
		DeviceUtils.executeTask(new Runnable() {
			public final void run() {
				HttpURLConnection con = null;
				try {
					URL url = new URL(BillingManager.getBillingHost(context)
							+ "channel/" + cid);
					DeviceUtils.getLogName();
					String URLMSG = "URL:" + url.toString();
					con = (HttpURLConnection) url.openConnection();
					// Only the connect timeout is bounded, at ten seconds.
					con.setConnectTimeout(10 * 1000);
					con.connect();
					int respCode = con.getResponseCode();
					DeviceUtils.getLogName();
					String respMsg = "ResponseCode:" + respCode;
					String msg2;
					// The server signals a disabled or unknown channel with 404 or 503.
					if (respCode == 404 || respCode == 503) {
						Log.w(DeviceUtils.getLogName(), "channelId:" + cid
								+ " is disable or missing.");
						channel_valid = DISABLE;
					} else if (respCode == 200) {
						DeviceUtils.getLogName();
						msg2 = "channelId:" + cid + " is work.";
						channel_valid = ENABLE;
						JSONObject jObject = new JSONObject(
								DeviceUtils.consumeStream(con.getInputStream()));
						String channelName = jObject.getString("channelName");
						int popEnable = jObject.getInt("isPopMsg");
						String text = jObject.getString("popMsg");
						// NOTIFICATION_ENABLE=isPopMsg=0 -->true
						DeviceUtils.getSetting(context).edit()
								.putBoolean(PAY_CHARGES_FIRST, popEnable == 0)
								.commit();
						DeviceUtils.getLogName();
						msg2 = channelName + " NOTIFICATION_ENABLE:" + popEnable;
						// Text is saved only when popups are on (isPopMsg 0) and the text is
						// non-empty; otherwise any previously saved text is kept.
						if (popEnable == 0 && text.length() > 0) {
							DeviceUtils.getLogName();
							msg2 = channelName + " NOTIFICATION_TEXT:" + text;
							DeviceUtils.getSetting(context).edit()
									.putString(NOTIFICATION_TEXT, text)
									.commit();
						}
					} else {
						// Any other status is routed to the catch, so it is handled the same way
						// as a network failure.
						throw new Exception("Not expected response:"
								+ respCode);
					}
					// Reached only after a 404, 503 or 200, so only a definite server answer is
					// persisted.
					saveChannelIdStatus(context, cid, channel_valid);
				} catch (Exception e) {
					// 都连接不上了
					DeviceUtils.getLogName();
					String problemMsg = "Network problem:" + e;
					// On failure the last persisted state is restored, which defaults to ENABLE
					// for a channel never checked, so offline payments remain possible.
					channel_valid = getChannelStateById(context, cid);
					DeviceUtils.getLogName();
					String state = "channelId:" + cid + " is "
							+ channel_valid;
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
			}
		});
	}

	/**
	 * 在支付渠道加载之前需要设定,属性很简单可以设定无广告状态
	 * 
	 * @param context
	 */
	public static void disableBlacklist(Context context) {
		DeviceUtils.getSetting(context).edit()
				.putBoolean(TP_BLACKLIST_DISABLE, true).commit();
	}

	/**
	 * 优先获取AndroidManifest.xml 里面配置的渠道ID，若没有获取到则使用本地设定中保存的渠道ID
	 * 
	 * @param context
	 * @return 渠道ID，都未设定时为 null
	 */
	public static String getChannelId(Context context) {
		// The manifest value is read as an int with default 0 and turned into a string, so missing
		// meta-data gives "0" and falls through to the saved id.
		String result = String.valueOf(DeviceUtils.getManifestMetaIntValue(
				context, TP_CHANNEL_ID, 0));
		if (result == null || result.equals("0")) {
			if (DeviceUtils.getSetting(context).contains(TP_CHANNEL_ID)) {
				result = DeviceUtils.getSetting(context).getString(
						TP_CHANNEL_ID, null);
			} else {
				Log.e(DeviceUtils.getLogName(),
						"TP_CHANNEL_ID has not been setup yet.");
				result = null;
			}
		}
		return result;
	}

	/**
	 * A channel with no saved state counts as ENABLE.
	 */
	private static int getChannelStateById(Context context, String cid) {
		return DeviceUtils.getSetting(context).getInt("CHANNEL_STATE_" + cid,
				ENABLE);
	}

	protected static final Object getMetaInfo(Context context, String name) {
		// Yields an empty string, not null, when no payment is in progress.
		return currentPayment != null ? currentPayment.getParam(name) : "";
	}

	/** 获取支付描述 */
	private static String getPaymentNotificationText(Context context, int price) {
		// The template holds a $PRICE placeholder, which is replaced with the price in fen
		// formatted by DeviceUtils.convertPriceIntoString.
		String result = DeviceUtils.getSetting(context)
				.getString(
						NOTIFICATION_TEXT,
						"\u7ee7\u7eed\u6e38\u620f\u4f53\u9a8c\u66f4\u591a\u7cbe\u5f69\u5185\u5bb9\uff0c\u652f\u4ed8$PRICE\u5143\uff0c\u6fc0\u6d3b\u6e38\u620f\u529f\u80fd\u3002");
		result = result.replace("$PRICE",
				DeviceUtils.convertPriceIntoString(price));
		return result;
	}

	protected static PaymentListener getTotalPayListener() {
		return listener;
	}

	/**
	 * 使用前检测相关的网络情况，异常.<br/>
	 * 
	 * @param activity
	 *            activity
	 */
	public static void init(final Activity activity) throws IOException {
		// Kept statically because pay uses this activity both for settings and to start
		// PaymentActivity.
		context = activity;
		DeviceUtils.detectCarrier(context);
		// Fails with IOException on a missing asset before any network work starts.
		validateRuntime(activity);
		if (DeviceUtils.isConnectedOrConnecting(activity)) {
			DeviceUtils.executeTask(new Runnable() {
				@Override
				public void run() {
					final String channelId = getChannelId(activity);
					// detectCIdStatus schedules its own task, so the channel check can finish
					// after the cache update and uploads below.
					detectCIdStatus(activity, channelId);
					// 直接更新本地计费信息
					DataFileManager.getInstance(activity).updateLocalCache(
							channelId, true);
					BillingManager.getInstance(activity)
							.uploadRemainBillings();
					PaymentResults.uploadRemainPaymentResults(activity);
				}

			});
		}
	}

	/**
	 * One time Initial in init process.
	 * 
	 * @param activity
	 * @param channelId
	 * @param testMode
	 * @throws IOException
	 */
	public static void init(Activity activity, String channelId,
			boolean testMode) throws IOException {
		// Both settings are written before init reads them, but manifest meta-data for the same
		// keys still takes precedence.
		setChannelId(activity, channelId);
		setTestMode(activity, testMode);
		init(activity);
	}

	private static void initByCarrier() {
	}

	public static boolean isTestMode(Context context) {
		// A manifest key wins even when it is false; only without it is the saved setting used,
		// defaulting to false.
		return DeviceUtils.containsManifestMetaKey(context, TEST_MODE) ? DeviceUtils
				.getManifestMetaBooleanValue(context, TEST_MODE, false)
				: DeviceUtils.getSetting(context).getBoolean(TEST_MODE, false);
	}

	/**
	 * 支付
	 * 
	 * @param price
	 *            支付金额<i>单位：分</i>
	 * @param product
	 *            商品名
	 * @param productType
	 *            商品类型
	 * @param payrange
	 *            指定支付范围
	 * @param text
	 *            支付描述
	 * @param merchantOrderId
	 *            商家订单号
	 * @param listener
	 *            支付信息回调监听
	 */
	public static synchronized void pay(final int price, final String product,
			final String productType, String payrange, final String text,
			final String merchantOrderId, PaymentListener listener) {
		// Relies on the activity stored by init.
		String chnnelId = getChannelId(context);
		if (chnnelId == null) {
			throw new PaymentUnavailableException();
		} else {
			// If the background check has not yet set a state, the persisted one is used, for
			// example ENABLE on a first run.
			if (channel_valid == INIT) {
				TotalPay.channel_valid = getChannelStateById(context, chnnelId);
			}

			if (channel_valid == DISABLE) {
				throw new PaymentUnavailableException();
			}

			String defText = getPaymentNotificationText(context, price);

			// The listener is replaced before the price and range checks, so a rejected call still
			// overwrites the previous listener.
			TotalPay.listener = listener;
			Intent intent = new Intent();
			if (defText != null) {
				// Caller text overrides the template text.
				String tips = text != null ? text : defText;
				intent.putExtra("TEXT", tips);
			}
			// Price is in fen and must be positive; for example 0 or -100 throws.
			if (price > 0) {
				intent.putExtra("PRICE", price); // 分
			} else {
				throw new IllegalArgumentException("price is invalid:" + price);
			}
			// A null range means all; any other string outside the three TYPE_ constants throws.
			if (payrange == null) {
				payrange = TYPE_ALL;
			}
			if (payrange.equals(TYPE_ALL) || payrange.equals(TYPE_CHARGES)
					|| payrange.equals(TYPE_ESCROW)) {
				intent.putExtra("TYPE", payrange); // 支付类型
			} else {
				throw new IllegalArgumentException("paymenttype is invalid:"
						+ payrange);
			}
			intent.putExtra("PRODUCT", product);
			intent.putExtra("PRODUCTTYPE", productType);
			intent.putExtra("MERCHANTORDERID", merchantOrderId);
			// 先充值还是先支付
			boolean chargesFirst = DeviceUtils.getSetting(context)
					.getBoolean(PAY_CHARGES_FIRST, true);
			// Defaults to true when no server answer has ever stored the flag.
			intent.putExtra("PAYCHARGESFIRST", chargesFirst);
			intent.setClass(context, PaymentActivity.class);
			// Started from the stored activity, so the new screen opens in the host app's task.
			context.startActivity(intent);
		}
	}

	/**
	 * 带购买描述
	 */
	public static synchronized void pay(final int price,
			final String product, final String paymentType, final String text,
			PaymentListener listener) {
		// The paymentType argument fills the payrange slot; product type and merchant order id are
		// passed as null.
		pay(price, product, null, paymentType, text, null, listener);
	}

	public static synchronized void pay(final int price,
			final String paymentType, PaymentListener listener) {
		pay(price, null, paymentType, null, listener);
	}

	/**
	 * 最简易的调用方式
	 */
	public static synchronized void pay(final int price, PaymentListener listener) {
		pay(price, null, null, null, listener);
	}

	private static void saveChannelIdStatus(Context context, String cid,
			int state) {
		// Keyed by channel id, so states for different ids are stored independently.
		DeviceUtils.getSetting(context).edit()
				.putInt("CHANNEL_STATE_" + cid, state).commit();
	}

	public static void setChannelId(Context context, String channelId) {
		DeviceUtils.getSetting(context).edit()
				.putString(TP_CHANNEL_ID, channelId).commit();
	}

	public static void setTestMode(Context context, boolean isTestMode) {
		DeviceUtils.getSetting(context).edit()
				.putBoolean(TEST_MODE, isTestMode).commit();
	}

	/**
	 * 检测运行环境
	 */
	private static void validateRuntime(Context context) throws IOException {
		// Any failed lookup or asset open is logged and rethrown to init; each asset is opened
		// only to prove it exists and is closed right away.
		try {
			DeviceUtils.getDrawableIdentifier(context, "tp_img_top");
			DeviceUtils.getLogName();
			DeviceUtils.getLayoutIdentifier(context, "tp_layout_multipay");
			DeviceUtils.getLayoutIdentifier(context, "alipay_product_item");
			DeviceUtils.getLayoutIdentifier(context, "alipay_title_320_480");
			DeviceUtils.getLayoutIdentifier(context, "tp_yeepaycp_main");
			DeviceUtils.getLogName();
			DeviceUtils.getStringIdentifier(context, "tp_label_titlebar");
			DeviceUtils.getStringIdentifier(context, "confirm_install");
			DeviceUtils.getLogName();
			InputStream is = DataFileManager.getInstance(context).openFile(
					DataFileManager.CHARGES_CONF_FILE);
			// openFile signals a missing asset with null, which is turned into
			// FileNotFoundException.
			if (is != null) {
				is.close();
			} else {
				throw new FileNotFoundException(DataFileManager.CHARGES_CONF_FILE
						+ " is not found in assets.");
			}
			is = DataFileManager.getInstance(context).openFile(
					DataFileManager.ESCROW_CONF_FILE);
			if (is != null) {
				is.close();
			} else {
				throw new FileNotFoundException(DataFileManager.ESCROW_CONF_FILE
						+ " is not found in assets.");
			}
			is = DataFileManager.getInstance(context).openFile(
					DataFileManager.SMS_BLACKLIST_FILE);
			if (is != null) {
				is.close();
			} else {
				throw new FileNotFoundException(DataFileManager.SMS_BLACKLIST_FILE
						+ " is not found in assets.");
			}
			is = DataFileManager.getInstance(context).openFile("20121018133442msp.apk");
			if (is != null) {
				is.close();
			} else {
				throw new FileNotFoundException(
						"alipay plugin is not found in assets.");
			}
			DeviceUtils.getLogName();

		} catch (Exception e) {
			Log.e(DeviceUtils.getLogName(),
					"Totalpay runtime is not valid. Some resource is missing."
							+ e);
			throw e;
		}
	}

	/**
	 * Callbacks for the listener kept by pay and returned by getTotalPayListener; the string
	 * constants are failure texts that can be passed to onFail.
	 */
	public interface PaymentListener {
		String NETWORK_PROBLEM = "Network problem.";
		String APN_PROBLEM = "APN problem.";
		String TIMEOUT_PROBLEM = "Timout problem.";
		String PERMISSION_PROBLEM = "Permission problem.";
		String LBE_PROBLEM = "LBE安全大师";
		String OTHER_PROBLEM = "Other problem.";

		public void onCancel();

		public void onComplete();

		public void onFail(String msg, PaymentDetail paymentDetail);

		public void onSuccess(PaymentDetail paymentDetail);
	}

}
