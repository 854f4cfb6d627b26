package org.briviro.plugin.feature;

import com.engine.core.device.b;

/**
 * A feature shown as an item of the options menu; a click on it calls onClick().
 */
public abstract class AbstractOptionMenuItemFeature implements b {

	private com.engine.core.util.b settings;

	private String label;

	@Override
	public void aG(String name) {
		// The parameter is the feature's settings value from briviro.cfg, in the "KEY:VALUE,..."
		// form.
		settings = new com.engine.core.util.b(name);
	}

	public String getValue(String key) {
		// settings is null until aG runs, so a call before then throws NullPointerException.
		return settings.aI(key);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	public abstract void onClick();
}
