package org.briviro.core;

import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message bus between the host, the runtime and the features. Listeners see a message in the
 * order they registered, until one returns true.
 */
public final class MessageManager {

	public interface MessageListener {
		/**
		 * @return true if the message is consumed, so later listeners do not see it.
		 */
		boolean handleMessage(Message msg);
	}

	/**
	 * Copy-on-write lets listeners register or unregister during a dispatch or from another
	 * thread; a dispatch walks the list as it was when it began.
	 */
	static final List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

	public static void registerListener(MessageListener listener) {
		listeners.add(listener);
	}

	public static void unregisterListener(MessageListener listener) {
		listeners.remove(listener);
	}

	public static Message obtainMessage(int what, Object obj) {
		// The message has no target Handler and travels only through dispatchMessage.
		return Message.obtain(null, what, obj);
	}

	/**
	 * Hands the message to the listeners on the calling thread.
	 * @return true if a listener consumed it.
	 */
	public static boolean dispatchMessage(Message msg) {
		// A listener that throws ends the dispatch, and the exception reaches the caller.
		for (MessageListener listener : listeners) {
			if (listener.handleMessage(msg)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Dispatches the message later, on the UI thread.
	 */
	public static void sendMessage(final int what, final Object obj) {
		// Needs the handler that BriviroActivity.onCreate sets; a call made earlier throws
		// NullPointerException.
		AppContext.getHandler().post(new Runnable() {
			public void run() {
				dispatchMessage(obtainMessage(what, obj));
			}
		});
	}
}
