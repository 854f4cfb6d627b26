package mm.purchasesdk.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter in an input of the purchase dialog moves the focus on to the next view below it.
 */
class EditKeyListener implements View.OnKeyListener
{
  final PurchaseDialog dialog;

  EditKeyListener(PurchaseDialog purchaseDialog)
  {
    this.dialog = purchaseDialog;
  }

  public boolean onKey(View view, int keyCode, KeyEvent event)
  {
    // Other keys go on to the view.
    if (keyCode != KeyEvent.KEYCODE_ENTER)
      return false;
    View next = view.focusSearch(View.FOCUS_DOWN);
    if (event.getAction() == KeyEvent.ACTION_UP && next != null)
      next.requestFocus();
    // Both the down and the up event are consumed, so Enter never reaches the input itself. The
    // focus moves only on the up event, once per press.
    return true;
  }
}
