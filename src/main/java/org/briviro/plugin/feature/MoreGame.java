/*
 * A menu item whose label is the localized more-games string. Clicking it opens the URL configured
 * under the URL key, or does nothing when none is set.
 */
package org.briviro.plugin.feature;

import com.belbero.hywxfktj4.R;

import org.briviro.core.AppContext;

public class MoreGame extends AbstractOptionMenuItemFeature {

	private String url;

	@Override
	public void aG(String name) {
		super.aG(name);
		String url = getValue("URL");
		if (url != null) {
			this.url = url;
		}
		setLabel(AppContext.getString(R.string.more_game));
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onClick() {
		if (url != null) {
			AppContext.openUrl(url);
		}
	}
}
