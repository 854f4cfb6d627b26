package mm.purchasesdk.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * A product row's value: a single line that scrolls as a marquee, which runs only while the view
 * counts as focused, so it always does.
 */
public class ProductItemView extends TextView
{
  public ProductItemView(Context context)
  {
    super(context);
  }

  @Override
  public boolean isFocused()
  {
    // The marquee scrolls only while the view is focused. Claiming focus lets every row scroll
    // without taking real focus.
    return true;
  }
}
