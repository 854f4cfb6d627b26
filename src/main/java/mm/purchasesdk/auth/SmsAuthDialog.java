package mm.purchasesdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import payment.purchasesdk.PurchaseCallback;
import mm.purchasesdk.ui.BaseDialog;
import mm.purchasesdk.ui.ImageLoader;

/**
 * Init answered 6: the user's number must be verified by SMS first. Its button starts the call
 * again (init on the worker); closing it ends the call with 6.
 */
public class SmsAuthDialog extends BaseDialog implements View.OnClickListener
{
  private final PurchaseCallback callback;
  private final Handler taskHandler;
  private final Handler resultHandler;

  public SmsAuthDialog(Context context, PurchaseCallback callback, Handler taskHandler, Handler resultHandler)
  {
    // Uses the full-screen platform theme.
    super(context, android.R.style.Theme);
    this.callback = callback;
    this.taskHandler = taskHandler;
    this.resultHandler = resultHandler;
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(createCompactHeaderView(context, new View.OnClickListener() {
      public void onClick(View view) {
        dismiss();
        // Closing ends the call with code 6, sent with the callback as message 5 to resultHandler.
        SmsAuthDialog.this.callback.setResultCode(6);
        Message message = SmsAuthDialog.this.resultHandler.obtainMessage(5, SmsAuthDialog.this.callback);
        message.sendToTarget();
      }
    }));
    TextView text = new TextView(context);
    text.setPadding(10, 20, 10, 20);
    text.setTextSize(ImageLoader.textSize);
    text.setText("请先通过短信验证您的手机号码，验证后重试。");
    layout.addView(text);
    layout.addView(createButtonView(new Button(context), this, "重 试"));
    setContentView(layout);
    // Back cannot close the dialog; only the header's close or the retry button ends it.
    setCancelable(false);
  }

  public void onClick(View view)
  {
    dismiss();
    // Message 0 on taskHandler runs init again with the same callback.
    taskHandler.obtainMessage(0, callback).sendToTarget();
  }
}
