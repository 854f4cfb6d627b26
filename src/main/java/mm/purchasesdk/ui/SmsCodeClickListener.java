package mm.purchasesdk.ui;

import android.view.View;
import android.widget.Toast;

import mm.purchasesdk.auth2.NetworkAuthenticator;
import mm.purchasesdk.protocol.SmsRequest;
import mm.purchasesdk.protocol.XmlResponse;

/**
 * "获取验证码": asks the server, off the main thread, to send the SMS code, and toasts its answer.
 */
class SmsCodeClickListener implements View.OnClickListener
{
  final PurchaseDialog dialog;

  SmsCodeClickListener(PurchaseDialog purchaseDialog)
  {
    this.dialog = purchaseDialog;
  }

  public void onClick(View view)
  {
    // The network call runs off the main thread, where it would throw
    // NetworkOnMainThreadException.
    new Thread() {
      public void run() {
        XmlResponse response = new XmlResponse();
        String message = new NetworkAuthenticator().getSmsMessage(new SmsRequest(), response);
        // When there is no message, the toast shows the reply's return code.
        final String text = message != null ? message : response.getReturnCode();
        // A Toast must be shown on the UI thread. The dialog must have an owner Activity.
        dialog.getOwnerActivity().runOnUiThread(new Runnable() {
          public void run() {
            Toast.makeText(dialog.getContext(), text, Toast.LENGTH_SHORT).show();
          }
        });
      }
    }.start();
  }
}
