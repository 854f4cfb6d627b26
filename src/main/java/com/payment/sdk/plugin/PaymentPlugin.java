package com.payment.sdk.plugin;

import android.content.Intent;

import me.gall.totalpay.android.PaymentContext;
import me.gall.totalpay.android.PaymentDetail;
import me.gall.totalpay.android.TotalPay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一种支付方式. PaymentActivity 调用 pay, 并转交 onActivityResult (onResult), onPause, onResume 和返回键 (onBack).
 */
public interface PaymentPlugin {

	/**
	 * @return 只有联网时才能使用
	 */
	boolean forceNetwork();

	/**
	 * @return 第三方支付的 paytype 序号; 计费点为 0
	 */
	int getPaymentType();

	/**
	 * @return 返回键可以离开这个支付方式 (回到支付方式列表)
	 */
	boolean onBack();

	void onPause();

	void onResume();

	void onResult(Intent intent);

	void pay(PaymentContext context, PaymentDetail detail, TotalPay.PaymentListener listener);

	/**
	 * BillingManager.requestBillingOrderId 的答复.
	 */
	interface BillingListener {

		/**
		 * @param billing 服务器的订单: orderid, createtime (毫秒), id
		 */
		void requestBillingComplete(JSONObject billing) throws JSONException;

		/**
		 * SmsPayment ends the payment with NETWORK_PROBLEM here.
		 */
		void requestBillingError(Exception e);
	}
}
