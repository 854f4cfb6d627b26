package mm.purchasesdk.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * A tap on an input of the purchase dialog gives it the focus.
 */
class EditTouchListener implements View.OnTouchListener
{
  final PurchaseDialog dialog;

  EditTouchListener(PurchaseDialog purchaseDialog)
  {
    this.dialog = purchaseDialog;
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_UP)
      view.requestFocus();
    // Returning false lets the input still handle the touch (cursor, keyboard).
    return false;
  }
}
