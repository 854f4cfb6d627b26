/*
 * Forwards purchase-flow events to the OnPurchaseListener given at construction, doing shared
 * cleanup first. Init and query results release the AppContext lock before the listener is called.
 * Billing completion also dismisses every DialogManager dialog and releases ImageLoader, then
 * reports the code stored by setResultCode and the map last stored by showDialog or setExtras.
 * Those setters must run before notifyBillingFinish, or it reports 0 and null.
 */
package payment.purchasesdk;

import android.os.Handler;

import java.util.HashMap;

import mm.purchasesdk.util.AppContext;
import mm.purchasesdk.util.Logger;
import mm.purchasesdk.ui.DialogManager;
import mm.purchasesdk.ui.ImageLoader;

public class PurchaseCallback
{
    private Handler uiHandler;
    private Handler callbackHandler;
    private OnPurchaseListener listener;
    private int resultCode = 0;
    private HashMap extras = null;
    /**
     * Static, so one value is shared by all instances; onQueryFinish sets it back to 0 only after
     * the listener has returned.
     */
    private static int queryState = 0;

    public PurchaseCallback(OnPurchaseListener listener, Handler uiHandler, Handler callbackHandler)
    {
        this.listener = listener;
        this.uiHandler = uiHandler;
        this.callbackHandler = callbackHandler;
    }

    public final void onAfterApply() {
        listener.onAfterApply();
    }

    public final void onBeforeApply() {
        listener.onBeforeApply();
    }

    public final void onInitFinish(int code) {
        Logger.e("onInitFinish", "code=" + code + "." + PurchaseCode.getReason(code));

        AppContext.unlock();
        listener.onInitFinish(code);
    }

    public final void onQueryFinish(int code, HashMap result) {
        Logger.e("onQueryFinish", "code=" + code + "." + PurchaseCode.getReason(code));

        AppContext.unlock();
        listener.onQueryFinish(code, result);
        queryState = 0;
    }

    public final void notifyBillingFinish()
    {
        Logger.e("onBillingfinish", "code=" + resultCode + "." + PurchaseCode.getReason(resultCode));

        DialogManager.getInstance().dismissAll();
        AppContext.unlock();
        ImageLoader.release();
        listener.onBillingFinish(resultCode, extras);
    }

    public final void setResultCode(int code) {
        resultCode = code;
    }

    public final void showDialog(int code, HashMap data) {
        int i = code;

        Logger.e("onDialogShow", "code=" + code + "." + AppContext.getPayMode());

        extras = data;
        // Only an order result, 102, in pay mode "3" takes the error-dialog path, which also
        // receives AppContext.getDialogData(). The return skips the result dialog, and extras is
        // already set for a later notifyBillingFinish.
        if ((code == 102) && (AppContext.getPayMode().equals("3")))
        {
            DialogManager.getInstance().showErrorDialog(code, AppContext.getDialogData(), this, uiHandler, callbackHandler, data);
            return;
        }
        // a query result is shown with the order dialog
        if (code == 101)
            i = 102;
        DialogManager.getInstance().showResultDialog(i, this, uiHandler, callbackHandler, data);
    }

    public final void setExtras(HashMap data)
    {
        extras = data;
    }

    public final void setQueryState(int state) { queryState = state; }

}
