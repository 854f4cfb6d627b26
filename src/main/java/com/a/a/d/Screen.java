package com.a.a.d;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Something that can be shown on the display: a view, with its commands.
 */
public abstract class Screen {

	private final ArrayList<Command> commands = new ArrayList<Command>();

	public abstract View getView();

	public Collection<Command> getCommands() {
		// This returns the live list, not a copy, so callers can add commands to it.
		return commands;
	}

	/**
	 * Called when the screen is shown.
	 */
	public void showCommands() {
	}

	/**
	 * Called when another screen replaces this one.
	 */
	public void hideCommands() {
	}

	/**
	 * Called on the back key.
	 * @return true if the screen handled it; otherwise the activity does.
	 */
	public boolean onBack() {
		return false;
	}
}
