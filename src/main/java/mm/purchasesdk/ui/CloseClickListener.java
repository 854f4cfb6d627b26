package mm.purchasesdk.ui;

import android.os.Message;
import android.view.View;

import payment.purchasesdk.PurchaseCode;

/**
 * The purchase dialog's close button: the user cancels, the purchase ends with 401.
 */
class CloseClickListener implements View.OnClickListener
{
  final PurchaseDialog dialog;

  CloseClickListener(PurchaseDialog purchaseDialog)
  {
    this.dialog = purchaseDialog;
  }

  public void onClick(View view)
  {
    dialog.dismiss();
    // Reports the cancel to the app with no extras.
    dialog.payListener.setResultCode(PurchaseCode.BILL_CANCEL_FAIL);
    dialog.payListener.setExtras(null);
    Message message = dialog.updateHandler.obtainMessage();
    // Message 5 hands the finished callback to the handler, which reports it.
    message.what = 5;
    message.obj = dialog.payListener;
    message.sendToTarget();
  }
}
