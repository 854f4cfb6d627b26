/*
 * Keeps one shared set of purchase dialogs (a loading dialog, a password/captcha dialog, a result
 * dialog and an error dialog) and shows or dismisses them against the activity held by AppContext.
 * Every show method first checks that this activity is not finishing and does nothing otherwise.
 * The loading and password dialogs are reused while their owner is still the current context and
 * rebuilt when it changes, while result and error dialogs are created anew on each call. The
 * result and error paths hide the loading dialog except for codes 403, 404 and 115, and the
 * password path hides it right after showing itself.
 */
package mm.purchasesdk.ui;

import android.app.Activity;
import android.os.Handler;

import java.util.HashMap;

import payment.purchasesdk.PurchaseCallback;
import mm.purchasesdk.order.AuthManager;
import mm.purchasesdk.util.AppContext;

public class DialogManager
{
  /**
   * Sole instance, created on the first getInstance call.
   */
  private static DialogManager instance = null;
  private LoadingDialog payDialog;
  private PurchaseDialog passwordDialog;
  private ResultDialog resultDialog;
  private ErrorDialog errorDialog;
  
  private DialogManager() {
  }
  
  public static DialogManager getInstance() {
    if (instance == null) {
      instance = new DialogManager();
    }
    return instance;
  }
  
  public final void showPayDialog() {
    // AppContext's context is cast to Activity, so it must be one; nothing is shown while that
    // activity is finishing.
    if (! ((Activity) AppContext.getContext()).isFinishing())
    {
      // Rebuild when no loading dialog exists yet or when it belongs to an earlier activity, so it
      // is not tied to an older window.
      if ((payDialog == null) || (payDialog.getOwnerActivity() != AppContext.getContext())) {
        payDialog = new LoadingDialog(AppContext.getContext());
      }
      // Calling show on a dialog that is already visible is skipped.
      if (!payDialog.isShowing())
        payDialog.show();
    }
  }
  
  public final void dismissPayDialog() {
    if ((payDialog != null) && (payDialog.isShowing())) {
      payDialog.dismiss();
    }
  }
  
  public final void dismissPasswordDialog() {
    if ((passwordDialog != null) && (passwordDialog.isShowing())) {
      passwordDialog.dismiss();
    }
  }
  
  /**
   * Dismisses whichever of the four dialogs are visible, then drops every reference so the next
   * show call builds fresh dialogs for the current activity.
   */
  public final void dismissAll()
  {
    if ((payDialog != null) && (payDialog.isShowing())) {
      payDialog.dismiss();
    }
    if ((passwordDialog != null) && (passwordDialog.isShowing())) {
      passwordDialog.dismiss();
    }
    if ((resultDialog != null) && (resultDialog.isShowing())) {
      resultDialog.dismiss();
    }
    if ((errorDialog != null) && (errorDialog.isShowing())) {
      errorDialog.dismiss();
    }
    payDialog = null;
    passwordDialog = null;
    resultDialog = null;
    errorDialog = null;
  }
  
  public final void showErrorDialog(int code, String message, PurchaseCallback callback, Handler handler, Handler resultHandler, HashMap returnObject)
  {
    if (! ((Activity) AppContext.getContext()).isFinishing()) {
      // For codes 403, 404 and 115 the loading dialog stays up beneath the error dialog; any other
      // code hides it first.
      if ((code != 403) && (code != 404) && (code != 115))
        dismissPayDialog();
      this.errorDialog = new ErrorDialog(AppContext.getContext(), callback, handler, resultHandler, message, code, returnObject);
      this.errorDialog.show();
    }
  }
  
  public final void showResultDialog(int code, PurchaseCallback callback, Handler handler, Handler resultHandler, HashMap returnObject)
  {
    if (! ((Activity) AppContext.getContext()).isFinishing()) {
      // Same code rule as showErrorDialog: the loading dialog is kept for 403, 404 and 115.
      if ((code != 403) && (code != 404) && (code != 115))
      {
        if ((payDialog != null) && payDialog.isShowing()) {
          payDialog.dismiss();
        }
      }
      this.resultDialog = new ResultDialog(AppContext.getContext(), callback, handler, resultHandler, code, returnObject);
      this.resultDialog.show();
    }
  }
  
  public final void showPasswordDialog(Handler handler, Handler resultHandler, PurchaseCallback callback, AuthManager authManager) {
    if (! ((Activity) AppContext.getContext()).isFinishing()) {
      // Reuse the password dialog only for the same activity, refreshing its order state from
      // authManager; otherwise build a new one bound to the given handlers and callback.
      if ( (passwordDialog == null) || (passwordDialog.getOwnerActivity() != AppContext.getContext()) ) {
        passwordDialog = new PurchaseDialog(AppContext.getContext(), handler, resultHandler, callback, authManager);
      }
      else {
    	  passwordDialog.applyOrderState(authManager);
      }
      passwordDialog.show();
      // The loading dialog is hidden only after the password dialog is on screen.
      dismissPayDialog();
    }
  }
  
  /**
   * Requires that showPasswordDialog has run first, since passwordDialog is used here without a
   * null check.
   */
  public final void updatePasswordCallback(AuthManager authManager) {
    this.passwordDialog.updateCaptcha(authManager);
  }
}
