/*
 * Adapts the anjlab billing processor to a narrower callback interface. The constructor gives the
 * superclass an anonymous handler, and that handler forwards each of the four billing events to
 * the caller's handler. Each forwarded call drops whatever the narrower signature has no room for.
 */
package com.jalmetra.rootchecker.billing;

import android.content.Context;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;

/**
 * The in-app billing client, with a handler whose callbacks take the purchase info and the error
 * code alone.
 */
public class BillingProcessor2 extends BillingProcessor {

    /**
     * The callback interface that callers implement. It mirrors the library's handler, minus the
     * transaction wrapper and the error's Throwable.
     */
    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode);

        void onBillingInitialized();
    }

    public BillingProcessor2(Context context, String licenseKey, String merchantId, final IBillingHandler handler) {
        super(context, licenseKey, merchantId, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                // Only the purchase info inside the transaction details is passed on.
                handler.onProductPurchased(productId, details.purchaseInfo);
            }

            @Override
            public void onPurchaseHistoryRestored() {
                handler.onPurchaseHistoryRestored();
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                // The Throwable is dropped, so the handler sees only the numeric error code.
                handler.onBillingError(errorCode);
            }

            @Override
            public void onBillingInitialized() {
                handler.onBillingInitialized();
            }
        });
    }
}
