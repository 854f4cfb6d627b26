/*
 * Runs on the Looper it is built with and turns messages into purchase steps: what picks the step,
 * arg1 carries the result code and obj the PurchaseCallback. Init and order results go through
 * PurchaseInternal with the Purchase's uiHandler and sdkInfo, while query results need only the
 * callback.
 */
package payment.purchasesdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PurchaseHandler extends Handler
{
    final Purchase purchase;

    PurchaseHandler(Purchase purchase, Looper looper)
    {
        super(looper);
        this.purchase = purchase;
    }

    @Override
    public void handleMessage(Message message)
    {
        int i = message.arg1;
        PurchaseCallback callback = (PurchaseCallback)message.obj;

        switch (message.what) {
        case 0:
            PurchaseInternal.dispatchInitResult(purchase.uiHandler, purchase.sdkInfo, callback, i);
            break;
        case 1:
            PurchaseInternal.notifyQueryResult(callback, i);
            break;
        case 2:
            PurchaseInternal.dispatchOrderResult(purchase.uiHandler, purchase.sdkInfo, callback, i);
            break;
        // Code 3 and any unlisted code do nothing.
        case 3:
        default:
            break;
        case 4:
            PurchaseInternal.showMainUi();
            break;
        case 5:
            callback.notifyBillingFinish();
        }

        super.handleMessage(message);
    }
}
