package com.engine.core.util;

import android.util.Log;

import java.util.HashMap;

/**
 * 这个类代表程序配置信息对象，他以键值对的形式保存一系列的配置项，配置对象通常用于配置程序入口类的配置项。
 */
public final class b {

	private HashMap<String, String> options = new HashMap<String, String>();

	/**
	 * 构造用于配置程序入口类的配置对象。
	 * @param args 配置项的描述格式是"[KEY]:[VALUE]"，多个配置项之间用逗号分隔，例如
	 *             <code>new b("caption:Snake,size:480x800")</code>，表明配置项
	 *             "caption"的值为"Snake"。
	 */
	public b(String args) {
		// Null or empty input leaves the map empty, so every aI call then returns null.
		if (args != null && args.length() > 0) {
			// Every comma splits entries, so a value can never contain a comma.
			String[] nvs = args.split(",");
			for (int i = 0; i < nvs.length; i++) {
				// Only the first colon separates key from value, so values may contain colons.
				// Names are trimmed, but values keep their spaces.
				int vi = nvs[i].indexOf(":");
				if (vi != -1) {
					String name = nvs[i].substring(0, vi).trim();
					String val = nvs[i].substring(vi + 1);
					// A repeated key overwrites the earlier value.
					options.put(name, val);
					String nvStr = name + ":" + val;
				} else {
					// Pieces without a colon, including empty ones from ",,", are skipped with
					// only a warning.
					Log.w("Configuration", "Unkown args for configuration."
							+ nvs[i]);
				}
			}
		}
	}

	/**
	 * 获得某个配置项的值，如果没有配置这个项目，则返回空(Null)。
	 * @param name 配置项名称。
	 * @return 某个配置项的值，如果没有配置这个项目，则返回空(Null)。
	 */
	public final String aI(String name) {
		// A key given with nothing after its colon returns "", not null.
		return options.get(name);
	}

}
