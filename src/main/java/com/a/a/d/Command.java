package com.a.a.d;

import android.view.View;
import android.widget.Button;

import org.briviro.core.AppContext;

/**
 * A command of a screen, shown as a button.
 */
public class Command {

	private final String label;

	private View view;

	public Command(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public View getView() {
		// The button is made on the first request and reused, so the activity must exist by then.
		if (view == null) {
			Button button = new Button(AppContext.getActivity());
			button.setText(label);
			view = button;
		}
		return view;
	}
}
