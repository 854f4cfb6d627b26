package mm.purchasesdk.ui;

import android.view.View;

/**
 * The focused input of the purchase dialog gets the focus background, the others the plain one.
 */
class EditFocusListener implements View.OnFocusChangeListener
{
  final PurchaseDialog dialog;

  EditFocusListener(PurchaseDialog purchaseDialog)
  {
    this.dialog = purchaseDialog;
  }

  public void onFocusChange(View view, boolean hasFocus)
  {
    view.setBackgroundDrawable(hasFocus ? dialog.editFocusBackground : dialog.editBackground);
    if (hasFocus)
      dialog.dialogState = new DialogState(view.getId());
  }
}
