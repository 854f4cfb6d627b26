/*
 * Handles the close control of a result dialog: unless the activity is finishing, it dismisses
 * this dialog and the loading dialog, stores the code and extras on the callback, and posts it to
 * resultHandler with what=5, the same report the confirm button sends.
 */
package mm.purchasesdk.ui;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import mm.purchasesdk.util.AppContext;
import mm.purchasesdk.util.Logger;

class ResultCloseListener
implements View.OnClickListener
{
 ResultCloseListener(ResultDialog resultDialog)
 {
   this.dialog = resultDialog;
 }

 final ResultDialog dialog;

 public void onClick(View view)
 {
   if (((Activity) AppContext.getContext()).isFinishing()) {
     Logger.e("ResultDialog", "Activity is finished!");
     return;
   }
   this.dialog.dismiss();
   DialogManager.getInstance().dismissPayDialog();
   this.dialog.callback.setResultCode(this.dialog.code);
   this.dialog.callback.setExtras(this.dialog.returnObject);
   Message message = this.dialog.resultHandler.obtainMessage();
   message.what = 5;
   message.obj = this.dialog.callback;
   message.sendToTarget();
 }
}
