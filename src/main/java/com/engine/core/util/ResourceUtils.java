/*
 * Loads resources for the engine. It finds drawable and raw ids by reading fields of the generated
 * R classes by reflection, parses rectangle strings, and loads bitmaps either from a packed base
 * path or from drawables. Loaded bitmaps go into one static cache keyed by name, so the base path
 * in effect when a name is first loaded decides its source until clearBitmapCache is called. Small
 * helpers split paths on the platform separator.
 */
package com.engine.core.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.belbero.hywxfktj4.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.briviro.core.AppContext;
import org.briviro.core.GraphicsManager;

/**
 * 这个类包含一些加载资源所需要的方法。
 */
public final class ResourceUtils {

	public final static String LOG_TAG = "ResourceUtils";

	private static String basePath;

	/**
	 * 为加载資源指定一个文件路径。
	 * @param base 資源文件路径。
	 */
	public static void setBasePath(String base) {
		if (base != null) {
			// The separator is added here so loadBitmap can join the name directly; e.g. base
			// "pak" becomes "pak/", and the name "hero" is then read from "pak/hero.png".
			basePath = base + File.separator;
		} else {
			basePath = null;
		}
	}

	/**
	 * 将文件名补充成一个完整的文件路径。
	 * @param path
	 *            文件名。
	 * @return 资源文件路径。
	 */
	public final static String getAbResourcePath(String path) {
		path = "abresource" + File.separator + path;
		return path;
	}

	private static int getResourceId(Class<?> clazz, String name)
			throws IllegalAccessException, NoSuchFieldException {
		// Reads the public static int field with this name from an R inner class; an unknown name
		// throws NoSuchFieldException.
		int ret = clazz.getField(name).getInt(null);
		return ret;
	}

	private static int getDrawableId(String name) throws IOException {
		try {
			int ret = getResourceId(R.drawable.class, name);
			return ret;
		} catch (Exception e) {
		}
		// Every reflection failure becomes an IOException that carries the requested name.
		throw new IOException("Fail to get resource id:" + name);
	}

	/**
	 * 获得指定名称原始资源的资源编号。
	 * @param name 原始资源的名称。
	 * @return 原始资源的资源编号。
	 * @throws IOException 没有取得资源。
	 */
	public static int getRawId(String name) throws IOException {
		try {
			int ret = getResourceId(R.raw.class, name);
			return ret;
		} catch (Exception e) {
		}
		throw new IOException("Fail to get raw id:" + name);
	}

	private final static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	/**
	 * 清空资源图像的缓存数据。
	 */
	public static void clearBitmapCache() {
		bitmapCache.clear();
	}

	/**
	 * 从字符串解析一个Rect对象。
	 * @param str
	 *            Rect字符串。
	 * @return 一个Rect对象。
	 */
	public static Rect parseRect(String str) {
		Rect ret = null;
		if (str == null) {
			Log.w(LOG_TAG, "Rect string couldn't be null.");
		} else {
			String[] ps = str.split(",");
			if (ps.length != 4) {
				throw new IllegalArgumentException("Invalid rect string:" + str);
			}
			int l = Integer.parseInt(ps[0].trim());
			int t = Integer.parseInt(ps[1].trim());
			int w = Integer.parseInt(ps[2].trim());
			int h = Integer.parseInt(ps[3].trim());
			// Fields are left, top, width and height; e.g. "10, 20, 30, 40" gives Rect(10, 20, 40,
			// 60). Null returns null with a warning, a count other than four throws, and a
			// non-number throws NumberFormatException.
			ret = new Rect(l, t, l + w, t + h);
		}
		return ret;
	}

	/**
	 * 加载一个图像。
	 * @param str
	 *            图像名称字符串。
	 * @return 一个图像对象。
	 * @throws IOException
	 *             加载失败。
	 */
	public static Bitmap loadBitmap(String str) throws IOException {

		Bitmap ret = null;
		if (str == null) {
			Log.e(LOG_TAG, "Bitmap string couldn't be null.");
		} else if (str.trim().length() != 0) {
			// The cache key is the untrimmed name, but the drawable lookup trims it, so " a" and
			// "a" get separate cache entries.
			if (bitmapCache.containsKey(str)) {
				String log = "Wow, " + str + " hit the bitmap cache.";
				ret = bitmapCache.get(str);
			} else {
				boolean usePak = basePath != null;
				if (usePak) {
					String path = basePath + str + ".png";
					// Whatever the decoder returns for the packed .png is cached under the name.
					ret = GraphicsManager.decodeBitmap(AppContext.openResource(path));
					bitmapCache.put(str, ret);
				} else {
					Resources res = AppContext.getActivity()
							.getResources();
					try {
						ret = BitmapFactory.decodeResource(res,
								getDrawableId(str.trim()));
						bitmapCache.put(str, ret);
					} catch (Exception e) {
						// Any drawable failure, including an unknown name, is rethrown as an
						// IOException that includes the cause text.
						throw new IOException("Fail to load bitmap " + str
								+ ":" + e.toString());
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 按逗号拆分字符串来多次调用loadBitmap。
	 * 
	 * @see ResourceUtils#loadBitmap(String)
	 */
	public static Bitmap[] loadBitmaps(String str) throws IOException {
		Bitmap[] bps = null;
		if (str == null) {
			Log.e(LOG_TAG, "Bitmap string couldn't be null.");
		} else {
			// Each comma-separated name is trimmed and loaded in order; e.g. "a, b" gives two
			// bitmaps, while "," splits into no elements and returns null.
			String[] split = str.split(",");
			if (split.length > 0) {
				bps = new Bitmap[split.length];
				for (int i = 0; i < split.length; i++) {
					Bitmap bitmap = loadBitmap(split[i].trim());
					bps[i] = bitmap;
				}
			}
		}
		return bps;
	}

	/**
	 * 获得一个文件的父路径。
	 * @param path 文件路径。
	 * @return 文件的父路径。
	 */
	public final static String getParentPath(String path) {
		String ret;
		int lastIndex = path.lastIndexOf(File.separator);
		if (lastIndex == -1) {
			ret = "";
		} else {
			// The trailing separator is kept; e.g. "img/a.png" gives "img/", and a name with no
			// separator gives "".
			ret = path.substring(0, lastIndex + 1);
		}
		return ret;
	}

	/**
	 * 获得路径对应的文件名称。
	 * @param path 文件路径。
	 * @return 文件名称。
	 */
	public final static String getFileName(String path) {
		int lastIndex = path.lastIndexOf(File.separator);
		if (lastIndex != -1) {
			// E.g. "img/a.png" gives "a.png"; a path with no separator is returned unchanged.
			path = path.substring(lastIndex + 1);
		}
		return path;
	}

}
