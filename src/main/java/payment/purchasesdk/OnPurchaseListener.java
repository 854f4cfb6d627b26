package payment.purchasesdk;

import java.util.HashMap;

/**
 * The app's callbacks. Each finish method gets a PurchaseCode and, on success, the extras map
 * (Paycode, OrderId, LeftDay, TradeID, OrderType).
 */
public interface OnPurchaseListener
{
    void onBeforeApply();

    void onAfterApply();

    /**
     * 100 means the SDK is ready (see Purchase.init).
     */
    void onInitFinish(int code);

    void onQueryFinish(int code, HashMap result);

    /**
     * 102 for a product bought by this call, 104 for one bought before.
     */
    void onBillingFinish(int code, HashMap result);
}
