package mm.purchasesdk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import payment.purchasesdk.PurchaseCallback;

/**
 * Shows a message from the server; its button ends the purchase with code.
 */
public class ErrorDialog extends BaseDialog implements View.OnClickListener
{
  private final PurchaseCallback callback;
  private final Handler resultHandler;
  private final int code;
  private final HashMap returnObject;

  public ErrorDialog(Context context, PurchaseCallback callback, Handler handler, Handler resultHandler, String message, int code, HashMap returnObject)
  {
    // The full-screen platform theme.
    super(context, android.R.style.Theme);
    // context must be an Activity; the cast throws otherwise.
    setOwnerActivity((Activity) context);
    this.callback = callback;
    this.resultHandler = resultHandler;
    this.code = code;
    this.returnObject = returnObject;
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(createTitleView(context));
    TextView text = new TextView(context);
    text.setPadding(10, 20, 10, 20);
    text.setTextSize(ImageLoader.textSize);
    text.setText(message);
    layout.addView(text);
    layout.addView(createButtonView(new Button(context), this, "确 定"));
    setContentView(layout);
    // The Back key cannot close the dialog, so it always ends through onClick and reports code.
    setCancelable(false);
  }

  public void onClick(View view)
  {
    dismiss();
    callback.setResultCode(code);
    // returnObject may be null.
    callback.setExtras(returnObject);
    Message message = resultHandler.obtainMessage();
    // Message 5: report the result, as in CloseClickListener.
    message.what = 5;
    message.obj = callback;
    message.sendToTarget();
  }
}
