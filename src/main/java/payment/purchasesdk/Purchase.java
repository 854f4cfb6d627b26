package payment.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import mm.purchasesdk.ui.DialogManager;
import mm.purchasesdk.util.AppContext;
import mm.purchasesdk.util.Logger;

/**
 * The library's entry. Call it on the main thread, one call at a time: a call made while another
 * one has not reported yet is ignored. Results come back on the main thread through the
 * OnPurchaseListener.
 */
public class Purchase
{
    /**
     * The worker's TaskHandler: requests go here.
     */
    Handler uiHandler;
    /**
     * The PurchaseHandler on the main looper: replies and dialogs.
     */
    Handler sdkInfo;

    public Purchase()
    {
        // Each Purchase starts its own worker thread, so every instance adds one.
        TaskThread taskThread = new TaskThread("PurchaseTask");
        taskThread.start();
        sdkInfo = new PurchaseHandler(this, Looper.getMainLooper());
        // The worker replies to sdkInfo on the main looper, so listener calls arrive on the main
        // thread.
        taskThread.setRequestHandler(sdkInfo);
        uiHandler = taskThread.getTaskHandler();
    }

    public final void setAppInfo(String appId, String appKey)
    {
        AppContext.setAppIdAndKey(appId, appKey);
    }

    /**
     * Reports to onInitFinish: 100 when the SDK is ready.
     */
    public final void init(Context context, OnPurchaseListener listener)
    {
        start(context, 0, listener);
    }

    /**
     * Buys the product payCode: the purchase dialog when it is not bought yet, onBillingFinish
     * at the end (102 bought now, 104 bought before).
     */
    public final void order(Context context, String payCode, OnPurchaseListener listener)
    {
        AppContext.setPayCode(payCode);
        start(context, 2, listener);
    }

    /**
     * Reports to onQueryFinish: 101 and the order's extras when payCode is bought.
     */
    public final void query(Context context, String payCode, OnPurchaseListener listener)
    {
        AppContext.setPayCode(payCode);
        start(context, 1, listener);
    }

    private void start(Context context, int action, OnPurchaseListener listener)
    {
        // Fails while an earlier call has not reported; the pending call's context and action are
        // then left untouched.
        if (!AppContext.lock())
        {
            Logger.error("Purchase", "busy: the last call has not finished");
            return;
        }
        AppContext.setContext(context);
        // 0 is init, 1 is query and 2 is order.
        AppContext.currentAction = action;
        PurchaseCallback callback = new PurchaseCallback(listener, uiHandler, sdkInfo);
        if (action == 2)
        {
            // The pay dialog is shown before the SDK is checked, so it appears even when initSdk
            // then fails.
            DialogManager.getInstance().showPayDialog();
        }
        // A non-zero code skips the worker and reports the failure at once through
        // dispatchInitResult.
        int code = PurchaseInternal.initSdk(context);
        if (code != 0)
        {
            PurchaseInternal.dispatchInitResult(uiHandler, sdkInfo, callback, code);
            return;
        }
        Message message = uiHandler.obtainMessage();
        // The request to the worker is what 0, with the callback as the message's object.
        message.what = 0;
        message.obj = callback;
        message.sendToTarget();
    }
}
