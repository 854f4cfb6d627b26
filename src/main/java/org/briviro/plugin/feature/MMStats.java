/*
 * Forwards lifecycle and statistics messages from MessageManager to MobileAgent. aG registers it
 * as a listener. From then on, pause and resume carry a Context in the message, and statistics
 * events carry a String array.
 */
package org.briviro.plugin.feature;

import android.content.Context;
import android.os.Message;

import com.engine.core.device.b;
import com.chinaMobile.MobileAgent;

import org.briviro.core.AppContext;
import org.briviro.core.MessageManager;

public class MMStats implements b, MessageManager.MessageListener {

	public MMStats() {
	}

	@Override
	public boolean handleMessage(Message msg) {
		// 40960: pause, 40961: resume, 47887: statistics event
		if (msg.what == 40960) {
			MobileAgent.onPause((Context) msg.obj);
		} else if (msg.what == 40961) {
			MobileAgent.onResume((Context) msg.obj);
		} else if (msg.what == 47887) {
			String[] strs = (String[]) msg.obj;
			// The array length picks the call. One entry is just an event name. Two entries add
			// the second as a label. Longer arrays pass the third entry instead.
			if (strs.length == 1) {
				MobileAgent.onEvent(AppContext.getActivity(), strs[0]);
			} else if (strs.length == 2) {
				MobileAgent.onEvent(AppContext.getActivity(), strs[0], strs[1]);
			} else if (strs.length > 2) {
				MobileAgent.onEvent(AppContext.getActivity(), strs[0], strs[2]);
			}
		}
		// Returning false leaves every message unconsumed, so other listeners still receive it.
		return false;
	}

	@Override
	public void aG(String name) {
		MessageManager.registerListener(this);
	}

	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public void onDestroy() {
	}
}
