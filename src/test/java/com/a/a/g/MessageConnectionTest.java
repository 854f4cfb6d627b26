package com.a.a.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;
import android.telephony.SmsManager;

import com.belbero.hywxfktj4.AppActivity;

import java.io.IOException;

import org.briviro.core.MessageManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageConnectionTest {

	/** A message to a mobile number: the app's Totalpay feature leaves it to the others. */
	private TextMessage message() throws IOException {
		// The activity sets up AppContext and the features, and its onCreate clears listeners left
		// by earlier tests.
		Robolectric.buildActivity(AppActivity.class).setup();
		MessageConnection connection = (MessageConnection) com.a.a.b.Connector.open("sms://13800138000");
		TextMessage message = (TextMessage) connection.createMessage(MessageConnection.TEXT_MESSAGE);
		message.setBody("399");
		return message;
	}

	/** A listener that takes 15391744 and answers with result later, from another thread. */
	private static void payWith(final int result, final boolean[] answered) {
		// Returning true for 15391744 keeps later listeners from seeing it; the answer comes 200
		// ms later from a background thread, with a null object.
		MessageManager.registerListener(new MessageManager.MessageListener() {
			public boolean handleMessage(Message msg) {
				if (msg.what != 15391744) {
					return false;
				}
				new Thread() {
					public void run() {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
						// Set before the answer is dispatched, so a send that waited for the
						// answer sees true.
						answered[0] = true;
						MessageManager.dispatchMessage(MessageManager.obtainMessage(result, null));
					}
				}.start();
				return true;
			}
		});
	}

	@Test
	public void aConsumedMessageWaitsForItsResult() throws Exception {
		final TextMessage message = message();
		boolean[] answered = new boolean[1];
		payWith(15391745, answered);
		// Returns only after the 15391745 answer, as answered[0] shows.
		new b("sms://13800138000").sendMessage(message);
		assertTrue(answered[0]);

		// A new activity clears the first listener, so only the 15391746 one answers.
		Robolectric.buildActivity(AppActivity.class).setup();
		payWith(15391746, answered);
		// That answer makes the send fail with IOException, and no SMS goes out.
		assertThrows(IOException.class, () -> new b("sms://13800138000").sendMessage(message));
		assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void aMessageNoFeatureTakesGoesOutAsAnSms() throws Exception {
		TextMessage message = message();
		// With no listener taking the message, the text goes out through SmsManager to the given
		// number.
		new b("sms://13800138000").sendMessage(message);
		assertEquals("13800138000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams()
				.getDestinationAddress());
		assertEquals("399", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}
}
