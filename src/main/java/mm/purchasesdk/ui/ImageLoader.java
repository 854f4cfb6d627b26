package mm.purchasesdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import mm.purchasesdk.util.Logger;

/**
 * The dialogs' images (classpath resources under mmiap/image/, kept until release()) and their
 * text sizes and spacing.
 */
public class ImageLoader
{
  /**
   * Text sizes are passed to setTextSize, so they are in sp. The margins and heights are in px.
   */
  public static float textSize = 14.0F;
  public static float titleTextSize = 18.0F;
  public static float noticeTextSize = 13.0F;
  public static int sectionMargin = 8;
  public static int contentHeight = 200;
  public static int contentTopMargin = 10;
  /**
   * Product rows of up to three cells and the captcha on one line.
   */
  public static boolean wideLayout = false;

  private static final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

  /**
   * Null when the image is missing.
   */
  public static synchronized Bitmap loadBitmap(Context context, String path)
  {
    // Cached bitmaps are returned as they are. A missing or undecodable image is not cached and is
    // read again on every call.
    Bitmap bitmap = bitmaps.get(path);
    if (bitmap != null)
      return bitmap;
    // Read from the classpath, not from Android resources.
    InputStream in = ImageLoader.class.getClassLoader().getResourceAsStream(path);
    if (in == null)
    {
      Logger.error("ImageLoader", "no image " + path);
      return null;
    }
    try
    {
      bitmap = BitmapFactory.decodeStream(in);
      in.close();
    }
    catch (IOException e)
    {
      Logger.error("ImageLoader", "cannot read " + path, e);
    }
    if (bitmap != null)
      bitmaps.put(path, bitmap);
    return bitmap;
  }

  public static synchronized void release()
  {
    // Only drops the cache's references. Bitmaps already shown by views are not recycled.
    bitmaps.clear();
  }
}
