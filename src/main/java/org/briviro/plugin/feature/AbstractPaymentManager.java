package org.briviro.plugin.feature;

import android.os.Message;

import com.engine.core.device.b;

import java.util.ArrayList;
import java.util.List;

import org.briviro.core.MessageManager;

/**
 * A feature that gathers the payment features: once set up it sends 61697 with itself, and each
 * payment feature that sees it calls addPayment. The payments' results come back as 61698
 * (complete) and 61699 (cancelled or failed), with the payment as the message's object.
 */
public abstract class AbstractPaymentManager implements b, MessageManager.MessageListener {

	/**
	 * A payment feature.
	 */
	public interface Payment extends b {
		String getPaymentName();
	}

	private final List<Payment> payments = new ArrayList<Payment>();

	@Override
	public void aG(String name) {
		// Registered before 61697 goes out, so the results of the payments it gathers reach it.
		MessageManager.registerListener(this);
		// Posted, so payment features listed later in briviro.cfg exist and are registered when it
		// is dispatched.
		MessageManager.sendMessage(61697, this);
	}

	public void addPayment(Payment payment) {
		payments.add(payment);
	}

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	@Override
	public void onDestroy() {
		MessageManager.unregisterListener(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Results for payments that were never added are ignored; contains matches by equals.
		if (msg.what == 61698 && payments.contains(msg.obj)) {
			onPaymentComplete((Payment) msg.obj);
		} else if (msg.what == 61699 && payments.contains(msg.obj)) {
			onPaymentCancel((Payment) msg.obj);
		}
		// Never consumes, so later listeners still see every message, results included.
		return false;
	}

	/**
	 * A payment was made in full.
	 */
	public abstract void onPaymentComplete(Payment payment);

	/**
	 * A payment was cancelled or failed.
	 */
	public abstract void onPaymentCancel(Payment payment);
}
