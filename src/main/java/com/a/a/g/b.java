package com.a.a.g;

import android.os.Message;
import android.telephony.SmsManager;

import java.io.InterruptedIOException;

import org.briviro.core.MessageManager;

/**
 * The message connection of an "sms://" URL. A sent message is first offered to the features as
 * message 15391744; one that consumes it sends the result later as 15391745 (sent) or 15391746
 * (failed), and sendMessage waits for it. A message that no feature takes goes out as an SMS.
 */
public class b implements MessageConnection {

	private final String url;

	public b(String url) {
		this.url = url;
	}

	@Override
	public Addressable createMessage(String type) {
		Text message = new Text();
		message.setAddress(url);
		return message;
	}

	@Override
	public void sendMessage(Addressable msg) throws InterruptedIOException {
		// 0 means no answer yet. The array lets the listener store the result for this thread.
		final int[] result = new int[1];
		MessageManager.MessageListener waiter = new MessageManager.MessageListener() {
			public boolean handleMessage(Message m) {
				if (m.what == 15391745 || m.what == 15391746) {
					synchronized (result) {
						result[0] = m.what;
						result.notifyAll();
					}
				}
				return false;
			}
		};
		// The listener is registered before dispatch, so an answer sent during dispatch is not
		// missed.
		MessageManager.registerListener(waiter);
		try {
			if (!MessageManager.dispatchMessage(MessageManager.obtainMessage(15391744, msg))) {
				SmsManager.getDefault().sendTextMessage(msg.getAddress().substring(6), null,
						((TextMessage) msg).getBody(), null, null);
				return;
			}
			synchronized (result) {
				// The loop guards against spurious wakeups. There is no timeout, so it waits until
				// 15391745 or 15391746 arrives.
				while (result[0] == 0) {
					result.wait();
				}
			}
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		} finally {
			// Runs on every path, including the plain-SMS return and an interrupt.
			MessageManager.unregisterListener(waiter);
		}
		// A failed send is reported as an InterruptedIOException with a message.
		if (result[0] == 15391746) {
			throw new InterruptedIOException("Failed to send the message");
		}
	}

	@Override
	public void close() {
	}

	/**
	 * A text message.
	 */
	public static class Text implements TextMessage {

		private String address;

		private String body;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getBody() {
			return body;
		}

		public void setBody(String body) {
			this.body = body;
		}
	}
}
