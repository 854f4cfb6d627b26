/*
 * Runs a UnionPay card payment in steps that share this instance's fields. pay saves the context,
 * listener and detail, then asks BillingManager for an order id and passes this object as the
 * callback. requestBillingComplete takes the order id and creation time, then on a background task
 * asks a signing server over a raw socket for the merchant id, order fields and signature; if that
 * works, it launches the UnionPay plugin with an XML QueryOrder request. onResult parses the XML
 * that the plugin returns and reports success only if the merchant and order ids match the signed
 * values and respCode is "0000".
 */
package com.payment.sdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.unionpay.upomp.lthj.link.PluginLink;
import com.unionpay.upomp.lthj.util.PluginHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import me.gall.totalpay.android.BillingManager;
import me.gall.totalpay.android.DeviceUtils;
import me.gall.totalpay.android.PaymentContext;
import me.gall.totalpay.android.PaymentDetail;
import me.gall.totalpay.android.TotalPay;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class UnionPayPlugin extends OrderPlugin {
	private Context context;
	private TotalPay.PaymentListener listener;
	private JSONObject billing;
	private PaymentDetail paymentDetail;
	private PaymentContext contextWrapper;
	/**
	 * signBilling overwrites these from the server's reply, and onResult compares the plugin's
	 * answer against them.
	 */
	private String merchantId;
	private String merchantOrderId;
	private String merchantOrderTime;
	private String sign;
	private String merchantPublicCert;

	/**
	 * Reads the fields set by signBilling, so the request only carries signed values after a
	 * successful sign.
	 */
	private String createLTHJIntentBundleData() {
		StringBuffer xmlbuffer = new StringBuffer(2048);

		xmlbuffer.append(
				"<upomp application=\"QueryOrder.Req\" version=\"1.0.0\">")
				.append("<transType>01</transType>")
				.append("<merchantId>" + merchantId + "</merchantId>")
				.append("<merchantOrderId>" + merchantOrderId + "</merchantOrderId>")
				.append("<merchantOrderTime>" + merchantOrderTime + "</merchantOrderTime>")
				.append("<sign>" + sign + "</sign>")
				.append("<merchantPublicCert>" + merchantPublicCert + "</merchantPublicCert>")
				.append("</upomp>");

		return xmlbuffer.toString();
	}

	/**
	 * 签名服务器: 设定 TP_SIGN_HOST (没有时为 manifest 的 meta-data TP_SIGN_HOST) 和 TP_SIGN_PORT
	 */
	private Socket getHostSocket() throws IOException{
		// A stored TP_SIGN_PORT takes priority; otherwise the port is 9015 in test mode and 9005
		// when not. Creating the Socket connects at once, so an unreachable host throws
		// IOException to the caller.
		SharedPreferences setting = DeviceUtils.getSetting(context);
		return new Socket(setting.getString("TP_SIGN_HOST", DeviceUtils.getManifestMetaStringValue(context, "TP_SIGN_HOST")),
				setting.getInt("TP_SIGN_PORT", TotalPay.isTestMode(context) ? 9015 : 9005));
	}

	/**
	 * 通过网络请求签名，结果填入私有字段，供银联插件检查计费情况
	 */
	private boolean signBilling(PaymentDetail paymentDetail) {
		// Stays null if any step below throws, which makes the method return false.
		String respCode = null;
		String respDesc = null;
		Socket socket = null;
		try {
			socket = getHostSocket();
			Log.d(DeviceUtils.getLogName(), "Sign:"+socket.toString());
			JSONObject obj = new JSONObject();
			obj.put("appId", paymentDetail.getParam("appId"));
			obj.put("ext", DeviceUtils.getDeviceUniqueID(context));
			obj.put("merchantName", paymentDetail.getParam("merchantName"));
			obj.put("merchantOrderAmt", String.valueOf(paymentDetail.getPrice()));
			obj.put("merchantOrderId", merchantOrderId);
			obj.put("merchantOrderDesc", DeviceUtils.getDeviceUniqueID(context));
			obj.put("transTimeout", "");
			obj.put("merchantOrderTime", merchantOrderTime);
			OutputStream os = socket.getOutputStream();
			os.write(obj.toString().getBytes("UTF-8"));
			os.flush();
			// The timeout is set after the request is written, so it limits only the wait for the
			// reply.
			socket.setSoTimeout(10000);// 设置10秒的响应时间，如果超时，则异常
			Log.d(DeviceUtils.getLogName(), "DATA:"+obj.toString());
			String jsonString = DeviceUtils.consumeStream(socket.getInputStream());
			JSONObject jsonObject = new JSONObject(jsonString);
			// The server's order id and time replace the local ones. A missing key makes getString
			// throw before respCode is read, so respCode stays null.
			merchantId = jsonObject.getString("merchantId");
			merchantOrderId = jsonObject.getString("merchantOrderId");
			merchantOrderTime = jsonObject.getString("merchantOrderTime");
			sign = jsonObject.getString("sign");
			respCode = jsonObject.getString("respCode");
			respDesc = jsonObject.getString("respDesc");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(socket != null) {
				try {
					socket.close();
				} catch (IOException e) {}
			}
		}
		// Only "0000" counts as success; after a thrown exception the warning logs "null null".
		if(respCode != null && respCode.equals("0000")) {
			return true;
		}else {
			Log.w(DeviceUtils.getLogName(), respCode+" "+respDesc);
			return false;
		}
	}

	@Override
	public final boolean forceNetwork() {
		return true;
	}
	
	@Override
	public final int getPaymentType() {
		return 1;
	}

	@Override
	public final boolean onBack() {
		return true;
	}

	/**
	 * 当返回结果到达时，做相关的处理
	 */
	@Override
	public final void onResult(Intent intent) {
		// With no extras the method only logs, and the listener is not called.
		Bundle extras = intent.getExtras();
		if (null != extras) {
			byte[] xmlDate = extras.getByteArray("xml");
			try {
				String bundle = new String(xmlDate, "utf-8");
				Log.d(DeviceUtils.getLogName(), "bundle:" + bundle);
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Entity references are not expanded while the plugin's reply is parsed.
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(new ByteArrayInputStream(xmlDate));
				Element root = doc.getDocumentElement();
				// A missing merchantId or merchantOrderId element throws here, and the outer catch
				// turns that into onFail with the exception message.
				String respMerchantId = root.getElementsByTagName("merchantId").item(0).getFirstChild().getNodeValue();
				String respMerchantOrderId = root.getElementsByTagName("merchantOrderId").item(0).getFirstChild().getNodeValue();
				// A missing respCode leaves this empty, which fails the "0000" check below and is
				// reported as a failure.
				String respCode = "";
				try {
					respCode = root.getElementsByTagName("respCode").item(0).getFirstChild().getNodeValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Example: a reply whose ids match but whose respCode is "0001" goes to onFail
				// with "0001".
				if(respMerchantId.equals(merchantId) && respMerchantOrderId.equals(merchantOrderId) && respCode.equals("0000")) {
					Log.d(DeviceUtils.getLogName(), respMerchantOrderId+" billing success by "+respMerchantId);
					if(listener != null) {
						listener.onSuccess(paymentDetail);
					}
				}else {
					Log.d(DeviceUtils.getLogName(), respMerchantOrderId+" "+respCode);
					listener.onFail(respCode, paymentDetail);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.w(DeviceUtils.getLogName(), "Fail to finish billing." + e);
				listener.onFail(e.getMessage(), paymentDetail);
			}
		} else {
			Log.d(DeviceUtils.getLogName(), "No data from UnionPay.");
		}
	}

	/**
	 * 以网络的方式先获取计费参数
	 */
	@Override
	public final void pay(PaymentContext paymentContext, PaymentDetail detail, TotalPay.PaymentListener listener) {
		// The callbacks and the signing task read these fields later, so pay must run before them.
		context = paymentContext.getContext();
		this.listener = listener;
		this.paymentDetail = detail;
		this.billing = paymentContext.getBilling();
		this.contextWrapper = paymentContext;
		// The same UI channel later receives message 2 from the signing task or from
		// requestBillingError.
		paymentContext.sendUIMessage(1, "正在准备银联支付数据，请稍候");
		PluginLink.setContext(context);
		BillingManager.getInstance(context).addBillingProperty("appid", detail.getParam("appId"));
		// The result arrives at requestBillingComplete or requestBillingError on this object.
		BillingManager.getInstance(context).requestBillingOrderId(detail, this, billing);
	}
	
	@Override
	public final void requestBillingComplete(JSONObject billingResponse) throws JSONException {
		merchantOrderId = billingResponse.getString("orderid");
		// createtime is read as epoch milliseconds and formatted in the device time zone; for
		// example, 0 in UTC gives 19700101000000.
		merchantOrderTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(billingResponse.getLong("createtime")));
		if(merchantOrderId != null && merchantOrderTime != null) {
	    	// Signing does blocking socket I/O, so it runs through DeviceUtils.executeTask and not
	    	// directly in this callback.
	    	DeviceUtils.executeTask(new Runnable() {
	    		@Override
				public void run() {
	    			Log.d(DeviceUtils.getLogName(), "Start to sign billing."+merchantOrderId);
	    			boolean signSuccess = signBilling(paymentDetail);
	    			if(contextWrapper != null) {
	    				// Message 2 is sent whether signing worked or failed, before the branch
	    				// below.
	    				contextWrapper.sendUIMessage(2, null);
	    			}
	    			if(signSuccess) {
	    				Bundle bundle = new Bundle();
	    				bundle.putByteArray("xml", createLTHJIntentBundleData().getBytes());
	    				bundle.putString("action_cmd", "cmd_pay_plugin");
	    				// The PaymentContext's context must be an Activity, or this cast throws
	    				// inside the task.
	    				PluginHelper.LaunchPlugin((Activity) context, bundle);
	    			}else {
	    				Log.w(DeviceUtils.getLogName(), "Fail to sign billing."+merchantOrderId);
	    				listener.onFail("Sign billing Error", paymentDetail);
	    			}
	    		}
			});
		}else {
			// Thrown when the order id or time is null, before any signing starts.
			throw new IllegalArgumentException("Not valid response.");
		}
	}
	
	@Override
	public final void requestBillingError(Exception e) {
		// contextWrapper is still null if pay never ran, so the UI message is skipped then.
		if(contextWrapper != null) {
			contextWrapper.sendUIMessage(2, null);
		}
		Log.w(DeviceUtils.getLogName(), "Fail to create billing."+e);
		listener.onFail("Create Billing Error", paymentDetail);
	}
}
