// Stand-in for Google Play's billing library (not served here), and its own builder. It takes no payment:
// its store of paid purchases starts empty and nothing here fills it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private final List<Purchase> store = new ArrayList<Purchase>();
    private PurchasesUpdatedListener listener;
    private boolean ready;

    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingClient build() {
        return this;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Reports OK at once on the caller's thread, unlike Google Play's client, which connects
     * asynchronously and can report failure or a later disconnect.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void endConnection() {
        ready = false;
    }

    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (Purchase p : store) {
            if (p.getSku().equals(params.getSku())) {
                List<Purchase> bought = new ArrayList<Purchase>();
                bought.add(p);
                listener.onPurchasesUpdated(BillingResponse.OK, bought);
                return;
            }
        }
        listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> held = new ArrayList<Purchase>();
        if (SkuType.INAPP.equals(skuType)) {
            held.addAll(store);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, held);
    }

    /**
     * Answers before returning, unlike Google Play's client, which consumes asynchronously.
     */
    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        for (Purchase p : store) {
            if (p.getPurchaseToken().equals(purchaseToken)) {
                store.remove(p);
                consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
                return;
            }
        }
        consumeListener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }
}
