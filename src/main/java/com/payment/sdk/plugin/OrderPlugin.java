/*
 * Abstract payment plugin that also receives billing callbacks; it holds one mutable order id and
 * does nothing on pause or resume.
 */
package com.payment.sdk.plugin;

public abstract class OrderPlugin implements PaymentPlugin,PaymentPlugin.BillingListener {
	private String orderId;
	
	public String getOrderId() {
		return orderId;
	}
	@Override
	public void onPause() {
		
	}
	@Override
	public void onResume() {
		
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
