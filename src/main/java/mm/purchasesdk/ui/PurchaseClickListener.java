/*
 * Handles the confirm click on the purchase dialog by checking the captcha and password fields the
 * order requires, then the app fingerprint when that feature is enabled, and finally showing the
 * loading dialog and posting the payment request to the dialog's resultHandler. Each failed check
 * shows a toast or takes the error path and returns before anything is sent. The request travels
 * as a message with what=2, arg1=1, the dialog's payListener as obj and a Bundle holding the
 * fingerprint, captcha answer, password, check and session ids and order flags.
 */
package mm.purchasesdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import mm.purchasesdk.util.AppContext;
import mm.purchasesdk.util.Logger;
import mm.purchasesdk.fingerprint.AppIdentifier;

class PurchaseClickListener implements View.OnClickListener{
	final PurchaseDialog dialog;
	
	PurchaseClickListener(PurchaseDialog purchaseDialog)	{
	  this.dialog = purchaseDialog;
	}
	  public void onClick(View view)
	  {
	    if (dialog.order.needsInput())
	    {
	      // The answer is trimmed back into the field, so input of only spaces counts as empty and
	      // the trimmed text is what getCaptchaAnswer later sends.
	      String inputString = dialog.answerInput.getText().toString();
	      dialog.answerInput.setText(inputString.trim());
	      if ((dialog.answerInput != null) && (dialog.answerInput.getText().toString().length() == 0))
	      {
	        Toast.makeText(AppContext.getContext(), "请输入验证码", 0).show();
	        return;
	      }
	    }
	    
	    // A password is demanded only when the order needs one and the field is shown; if the
	    // field is hidden, an empty password passes this check.
	    if ((dialog.order.needsPassword()) && ((dialog.passwordInput != null) && (dialog.passwordInput.isShown()) && 
	      (dialog.passwordInput.getText().toString().length() == 0)))
	    {
	      Toast.makeText(AppContext.getContext(), "请输入支付密码", 0).show();
	      return;
	    }
	    
	    // Stays empty when fingerprinting is disabled; it is sent as dyMark either way.
	    String fingerprint = "";
	    int errorCode;
	    if (AppIdentifier.enabled)
	    {
	      fingerprint = AppIdentifier.getAppSignature();
	      errorCode = AppIdentifier.getStatus();
	      // Per its toast, status -6 means the fingerprint is still being fetched, so the dialog
	      // stays open for another try.
	      if (errorCode == -6)
	      {
	        Toast.makeText(AppContext.getContext(), "指纹正在获取中,请稍后再试", Toast.LENGTH_SHORT).show();
	        return;
	      }
	      
	      // Any other non-zero status closes the dialog and reports code 400 through payListener
	      // instead of sending the request.
	      if (errorCode != 0)
	      {
	        dialog.dismiss();
	        Logger.e("PurchaseDialog", "failed to create fingerprint,error code=" + errorCode);
	        dialog.payListener.showDialog(400, null);
	        return;
	      }
	    }
	    if ( ((Activity) AppContext.getContext()).isFinishing()) {
	      Logger.e("PurchaseDialog", "Activity is finished!");
	      return;
	    }
	    AppContext.setPayMode("3");
	    // The loading dialog goes up before the message is posted so it covers the wait for the
	    // result.
	    DialogManager.getInstance().showPayDialog();
	    Bundle bundle = new Bundle();
	    bundle.putString("dyMark", fingerprint);
	    bundle.putString("CheckAnswer", dialog.getCaptchaAnswer());
	    bundle.putString("CheckId", dialog.order.getCheckId());
	    bundle.putString("Password", dialog.getPassword());
	    bundle.putString("SessionId", dialog.order.getSessionId());
	    bundle.putInt("OrderCount", dialog.order.getOrderCount());
	    bundle.putBoolean("multiSubs", dialog.order.isMultiSubs());
	    bundle.putBoolean("NeedPasswd", dialog.order.needsPassword());
	    bundle.putBoolean("NeedInput", dialog.order.needsInput());
	    Message message = dialog.resultHandler.obtainMessage();
	    message.what = 2;
	    message.obj = dialog.payListener;
	    message.arg1 = 1;
	    message.setData(bundle);
	    message.sendToTarget();
	  }
}
