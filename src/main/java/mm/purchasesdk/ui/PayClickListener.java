package mm.purchasesdk.ui;

import android.view.View;

import mm.purchasesdk.util.AppContext;

/**
 * The "确 认 支 付" button: the same checks and order request as the third-party button
 * (PurchaseClickListener), but the purchase stays in the pay mode it had, so its result shows on
 * the result page.
 */
class PayClickListener implements View.OnClickListener
{
  final PurchaseDialog dialog;

  PayClickListener(PurchaseDialog purchaseDialog)
  {
    this.dialog = purchaseDialog;
  }

  public void onClick(View view)
  {
    // PurchaseClickListener switches the pay mode to the third-party one. Restoring the mode
    // afterwards keeps this purchase in its own mode.
    String payMode = AppContext.getPayMode();
    new PurchaseClickListener(dialog).onClick(view);
    AppContext.setPayMode(payMode);
  }
}
