package mm.purchasesdk.ui;

import android.os.Message;
import android.view.View;

/**
 * "看不清": asks the server for a new captcha; the spinner shows until updateCaptcha.
 */
class RefreshClickListener implements View.OnClickListener
{
  final PurchaseDialog dialog;

  RefreshClickListener(PurchaseDialog purchaseDialog)
  {
    this.dialog = purchaseDialog;
  }

  public void onClick(View view)
  {
    // The spinner replaces the image and any earlier error until the new captcha arrives.
    dialog.captchaImage.setVisibility(View.GONE);
    dialog.refreshErrorText.setVisibility(View.GONE);
    dialog.captchaProgress.setVisibility(View.VISIBLE);
    Message message = dialog.resultHandler.obtainMessage();
    // Message 4 asks the handler to fetch a new captcha.
    message.what = 4;
    message.obj = dialog.payListener;
    message.sendToTarget();
  }
}
