package me.gall.totalpay.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.payment.sdk.plugin.PaymentPlugin;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计费服务器: 地址, 订单 (POST {host}billing 得到 id, orderid, createtime), 订单属性, 以及未送达订单的补传.
 */
public final class BillingManager {

	/**
	 * The same key is read from the settings and from the manifest meta-data.
	 */
	private static final String BILLING_HOST = "TP_BILLING_HOST";

	/**
	 * Holds unsent requests: the key is the request's time in ms, and the value is the request
	 * JSON.
	 */
	private static final String REMAIN_BILLINGS = "TP_BILLINGS";

	private static BillingManager instance;

	private static Context appContext;

	private final JSONObject properties = new JSONObject();

	private BillingManager() {
	}

	/**
	 * 计费服务器地址, 以 "/" 结尾: 设定 TP_BILLING_HOST, 没有时为 manifest 的 meta-data TP_BILLING_HOST.
	 */
	public static String getBillingHost(Context context) {
		// A saved setting wins over the manifest value.
		String host = DeviceUtils.getSetting(context).getString(BILLING_HOST,
				DeviceUtils.getManifestMetaStringValue(context, BILLING_HOST));
		return host.endsWith("/") ? host : host + "/";
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static synchronized BillingManager getInstance(Context context) {
		// Every call replaces the stored context, even when the instance already exists.
		appContext = context.getApplicationContext();
		if (instance == null) {
			instance = new BillingManager();
		}
		return instance;
	}

	public static String getBillingProductName(JSONObject billing) throws JSONException {
		return billing.getString("product");
	}

	/**
	 * 加入下一次订单请求的属性.
	 */
	public synchronized void addBillingProperty(String name, String value) {
		try {
			properties.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在后台向计费服务器申请订单; 订单的 id 和 orderid 存入 billing, 服务器的答复交给 listener (UI 线程).
	 * 没有送达的订单保存下来, 下次启动时补传.
	 */
	public void requestBillingOrderId(final PaymentDetail detail,
			final PaymentPlugin.BillingListener listener, final JSONObject billing) {
		// Taken once; it keys the saved request if the post fails.
		final long timestamp = System.currentTimeMillis();
		final String request;
		try {
			// This is a copy, so the properties and detail fields never enter billing; only id and
			// orderid are added to billing.
			JSONObject obj = new JSONObject(billing.toString());
			// properties is guarded by this, as in addBillingProperty.
			synchronized (this) {
				for (Iterator<String> it = properties.keys(); it.hasNext();) {
					String name = it.next();
					obj.put(name, properties.get(name));
				}
			}
			// Put after the properties, so these four fields override a property of the same name.
			obj.put("fid", detail.getId());
			obj.put("mode", detail.getMode());
			obj.put("paytype", detail.getType());
			obj.put("price", detail.getPrice());
			request = obj.toString();
		} catch (JSONException e) {
			listener.requestBillingError(e);
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		DeviceUtils.executeTask(new Runnable() {
			public void run() {
				try {
					final JSONObject result = new JSONObject(postBilling(request));
					// billing is written on the worker thread, before the listener runs on the UI
					// thread.
					billing.put("id", result.getInt("id"));
					billing.put("orderid", result.getString("orderid"));
					handler.post(new Runnable() {
						public void run() {
							try {
								listener.requestBillingComplete(result);
							} catch (JSONException e) {
								listener.requestBillingError(e);
							}
						}
					});
				} catch (final Exception e) {
					Log.w(DeviceUtils.getLogName(), "Billing not created. Will send it next launch." + e);
					// Any failure, including a reply without id or orderid, keeps the request for
					// uploadRemainBillings.
					getRemainBillings().edit().putString(String.valueOf(timestamp), request).commit();
					handler.post(new Runnable() {
						public void run() {
							listener.requestBillingError(e);
						}
					});
				}
			}
		});
	}

	private SharedPreferences getRemainBillings() {
		return appContext.getSharedPreferences(REMAIN_BILLINGS, Context.MODE_PRIVATE);
	}

	/**
	 * POST {host}billing; 201 的答复为订单 JSON.
	 */
	private String postBilling(String request) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(getBillingHost(appContext)
				+ "billing").openConnection();
		try {
			// Only the connect has a timeout here; reading waits as long as the default allows.
			con.setConnectTimeout(10000);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/json");
			con.setDoOutput(true);
			OutputStream os = con.getOutputStream();
			os.write(request.getBytes("UTF-8"));
			os.close();
			int respCode = con.getResponseCode();
			// Only 201 Created counts. Any other code, 200 included, throws, and the request is
			// kept.
			if (respCode != HttpURLConnection.HTTP_CREATED) {
				throw new Exception("ResponseCode:" + respCode);
			}
			return DeviceUtils.consumeStream(con.getInputStream());
		} finally {
			con.disconnect();
		}
	}

	/**
	 * 补传保存下来的订单, 送达的删除.
	 */
	public void uploadRemainBillings() {
		// Entries that fail stay for the next call; each one that is sent is removed at once.
		for (Map.Entry<String, ?> entry : getRemainBillings().getAll().entrySet()) {
			try {
				postBilling((String) entry.getValue());
				getRemainBillings().edit().remove(entry.getKey()).commit();
			} catch (Exception e) {
				Log.w(DeviceUtils.getLogName(), "Billing not sent. Will try it next launch." + e);
			}
		}
	}
}
