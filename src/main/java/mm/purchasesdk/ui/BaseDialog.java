package mm.purchasesdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The SDK's full-screen pages share these parts: the title (the app's name), the header with its
 * close button, the wide action button and the footer.
 */
public class BaseDialog extends Dialog
{
  public BaseDialog(Context context, int theme)
  {
    super(context, theme);
  }

  /**
   * The app's name on a dark strip.
   */
  protected View createTitleView(Context context)
  {
    TextView title = new TextView(context);
    title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    // The app's label from its manifest.
    title.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    title.setTextColor(Color.WHITE);
    title.setTextSize(ImageLoader.titleTextSize);
    // Padding is in px and is not scaled by density.
    title.setPadding(10, 8, 10, 8);
    // -13421773 is 0xFF333333, an opaque dark grey. The header uses the same colour.
    title.setBackgroundColor(-13421773);
    return title;
  }

  /**
   * A strip whose right end is the close button.
   */
  protected View createHeaderView(Context context, View.OnClickListener closeListener)
  {
    LinearLayout header = new LinearLayout(context);
    header.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    header.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    header.setBackgroundColor(-13421773);
    Button close = new Button(context);
    // "关 闭" means "close".
    close.setText("关 闭");
    close.setOnClickListener(closeListener);
    header.addView(close);
    return header;
  }

  /**
   * The title and the close button on one strip.
   */
  protected View createCompactHeaderView(Context context, View.OnClickListener closeListener)
  {
    LinearLayout header = (LinearLayout) createHeaderView(context, closeListener);
    // Index 0 puts the title left of the button. Width 0 with weight 1 gives the title all the
    // spare width, which keeps the button at the right end.
    header.addView(createTitleView(context), 0, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
    return header;
  }

  /**
   * Puts button, labelled text, in a full-width row. The button may come from an earlier
   * layout of the same dialog.
   */
  protected View createButtonView(Button button, View.OnClickListener listener, String text)
  {
    // A view can have only one parent. Without this, addView below throws IllegalStateException.
    if (button.getParent() != null)
      ((ViewGroup) button.getParent()).removeView(button);
    LinearLayout row = new LinearLayout(button.getContext());
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    params.topMargin = ImageLoader.sectionMargin;
    row.setLayoutParams(params);
    row.setPadding(10, 0, 10, 0);
    button.setText(text);
    button.setTextSize(ImageLoader.titleTextSize);
    button.setOnClickListener(listener);
    button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    row.addView(button);
    return row;
  }

  protected View createFooterView(Context context)
  {
    View footer = new View(context);
    // The footer is a blank gap twice the section margin, in px.
    footer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, ImageLoader.sectionMargin * 2));
    return footer;
  }
}
