// Stand-in for Google Play's billing library (not served here): what to buy, and its own builder.
package com.android.billingclient.api;

public class BillingFlowParams {
    private String sku;

    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setSku(String sku) {
        this.sku = sku;
        return this;
    }

    // The stand-in's store sells in-app products only
    public BillingFlowParams setType(String type) {
        return this;
    }

    public BillingFlowParams build() {
        return this;
    }

    String getSku() {
        return sku;
    }
}
