package com.payment.sdk.plugin;

import android.content.Context;
import android.telephony.SmsManager;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import me.gall.totalpay.android.BillingManager;
import me.gall.totalpay.android.DeviceUtils;
import me.gall.totalpay.android.PaymentContext;
import me.gall.totalpay.android.PaymentDetail;
import me.gall.totalpay.android.TotalPay;

import org.json.JSONObject;

/**
 * 短信计费点 (TP_type "sms"): 申请订单后用 SmsManager 把 TP_keyword 发到 TP_number, 记录并上传发送结果,
 * 再向计费服务器查询订单 ({host}tpbilling/{id}) 是否已付费.
 */
public final class SmsPayment extends PaymentResults implements PaymentPlugin.BillingListener {

	private PaymentContext paymentContext;

	private PaymentDetail paymentDetail;

	private TotalPay.PaymentListener listener;

	@Override
	public boolean forceNetwork() {
		return true;
	}

	@Override
	public int getPaymentType() {
		return 0;
	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public void pay(PaymentContext context, PaymentDetail detail, TotalPay.PaymentListener listener) {
		// These are stored because the outcome arrives later, through the BillingListener
		// callbacks.
		this.paymentContext = context;
		this.paymentDetail = detail;
		this.listener = listener;
		// UI message 1 shows progress. Every ending path sends message 2 before it calls the
		// listener.
		context.sendUIMessage(1, "正在发送短信，请稍候");
		BillingManager.getInstance(context.getContext()).requestBillingOrderId(detail, this,
				context.getBilling());
	}

	@Override
	public void requestBillingComplete(final JSONObject billing) {
		final Context context = paymentContext.getContext();
		boolean sent = true;
		try {
			// The SMS goes out only once an order exists, so its result can be recorded against
			// that order.
			SmsManager.getDefault().sendTextMessage(paymentDetail.getParam("TP_number"), null,
					paymentDetail.getParam("TP_keyword"), null, null);
		} catch (Exception e) {
			Log.w(DeviceUtils.getLogName(), "Fail to send sms." + e);
			sent = false;
		}
		// The send result is recorded whether or not sending succeeded.
		processPaymentTransaction(sent ? SMS_RESULT_SEND_SUCCESS : SMS_RESULT_SEND_FAIL, context,
				paymentDetail, billing, null);
		if (!sent) {
			paymentContext.sendUIMessage(2, null);
			listener.onFail(TotalPay.PaymentListener.PERMISSION_PROBLEM, paymentDetail);
			return;
		}
		// The status query runs as a separate task, not on the calling thread.
		DeviceUtils.executeTask(new Runnable() {
			public void run() {
				// This stays NETWORK_PROBLEM for a non-200 reply or an exception.
				String failRemark = TotalPay.PaymentListener.NETWORK_PROBLEM;
				HttpURLConnection con = null;
				try {
					con = (HttpURLConnection) new URL(BillingManager.getBillingHost(context)
							+ "tpbilling/" + billing.getInt("id")).openConnection();
					// Only the connect timeout is set; reading has none.
					con.setConnectTimeout(10000);
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						JSONObject state = new JSONObject(DeviceUtils.consumeStream(con.getInputStream()));
						// Only serState "1" means paid. Any other value fails with the server's
						// failRemark, or "Not paid".
						if (state.getString("serState").equals("1")) {
							paymentContext.sendUIMessage(2, null);
							listener.onSuccess(paymentDetail);
							return;
						}
						failRemark = state.optString("failRemark", "Not paid");
					}
				} catch (Exception e) {
					Log.w(DeviceUtils.getLogName(), "Fail to get billing state." + e);
				} finally {
					// Disconnects on every path, including the success return.
					if (con != null) {
						con.disconnect();
					}
				}
				paymentContext.sendUIMessage(2, null);
				listener.onFail(failRemark, paymentDetail);
			}
		});
	}

	@Override
	public void requestBillingError(Exception e) {
		paymentContext.sendUIMessage(2, null);
		listener.onFail(TotalPay.PaymentListener.NETWORK_PROBLEM, paymentDetail);
	}
}
