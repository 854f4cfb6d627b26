package mm.purchasesdk.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Plain drawn backgrounds.
 */
public class ShapeFactory
{
  /**
   * A box of color whose corners are rounded with radii rx (across) and ry (down), in px.
   */
  public static Drawable createRoundedDrawable(int color, int rx, int ry)
  {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(color);
    // These are x/y radius pairs for the top-left, top-right, bottom-right and bottom-left
    // corners.
    drawable.setCornerRadii(new float[] { rx, ry, rx, ry, rx, ry, rx, ry });
    return drawable;
  }
}
