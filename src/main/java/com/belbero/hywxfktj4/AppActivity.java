package com.belbero.hywxfktj4;

import org.briviro.core.BriviroActivity;

/**
 * Entry activity. All of its behaviour comes from BriviroActivity.
 */
public class AppActivity extends BriviroActivity {

	public AppActivity() {
		super();
	}

}
