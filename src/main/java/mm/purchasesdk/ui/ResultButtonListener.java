/*
 * Handles the main button of a result dialog and picks its action by the button's label. The retry
 * label, set for codes 403, 404 and 115, dismisses the dialog and posts what=0 with arg1=0 and the
 * callback to the dialog's handler. Any other label stores the code and returnObject on the
 * callback and posts it to resultHandler with what=5.
 */
package mm.purchasesdk.ui;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import mm.purchasesdk.util.AppContext;
import mm.purchasesdk.util.Logger;

class ResultButtonListener
implements View.OnClickListener
{
 ResultButtonListener(ResultDialog resultDialog)
 {
   this.dialog = resultDialog;
 }

 final ResultDialog dialog;

 public void onClick(View view)
 {
   if (this.dialog.button.getText().equals("重 新 购 买"))
   {
     if ( ((Activity) AppContext.getContext()).isFinishing()) {
       Logger.e("ResultDialog", "Activity is finished!");
       return;
     }
     this.dialog.dismiss();
     Message message = this.dialog.handler.obtainMessage();
     message.what = 0;
     message.obj = this.dialog.callback;
     message.arg1 = 0;
     message.sendToTarget();
   } else {
     if ( ((Activity) AppContext.getContext()).isFinishing()) {
       Logger.e("ResultDialog", "Activity is finished!");
       return;
     }
     this.dialog.dismiss();
     this.dialog.callback.setResultCode(this.dialog.code);
     this.dialog.callback.setExtras(this.dialog.returnObject);
     Message message = this.dialog.resultHandler.obtainMessage();
     message.what = 5;
     message.obj = this.dialog.callback;
     message.sendToTarget();
   }
 }
}
