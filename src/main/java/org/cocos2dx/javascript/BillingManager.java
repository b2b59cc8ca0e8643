/*
 * Bridges Google Play in-app billing to the game's JavaScript layer. The public entry points wrap
 * their work in a runnable and pass it to executeServiceRequest. That method runs it at once when
 * the shared client is connected, or otherwise connects first and runs it from the setup callback.
 * Purchase results arrive through the listener installed when the client is built and are checked
 * by verifyValidSignature. Each one is then either sent to the script-side PurchaseManager for
 * verification, or consumed and reported as a failure. The only shared state is the static client
 * and the connected flag: onCreate opens the first connection, and onDestroy ends it and clears
 * the flag.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.io.IOException;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class BillingManager {
    /**
     * Built lazily on the first connection attempt and reused on every reconnect; onDestroy sets
     * it back to null.
     */
    private static BillingClient mBillingClient;
    /**
     * True only between an OK setup callback and either a disconnect or onDestroy; it decides
     * whether requests run directly or trigger a reconnect first.
     */
    private static boolean mIsServiceConnected;

    static void onCreate() {
        startServiceConnection(null);
    }

    static void onDestroy() {
        // The client is ended and dropped only when it reports ready; otherwise the same instance
        // is kept for the next startServiceConnection.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
        mIsServiceConnected = false;
    }

    /**
     * Connects or reconnects the client and runs executeOnSuccess only when setup reports OK; on
     * any other setup code the runnable is dropped and the flag is left as it was.
     */
    private static void startServiceConnection(final Runnable executeOnSuccess) {
        final Activity activity = Cocos2dxHelper.getActivity();
        // Without an activity no client can be built, so the request is dropped silently.
        if (activity == null) {
            return;
        }
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
                    // A null purchase list produces no callback to the script; a non-OK code with
                    // purchases reports each of their SKUs as failed.
                    if (purchases != null) {
                        if (responseCode == BillingClient.BillingResponse.OK) {
                            BillingManager.onPurchasesUpdated(purchases);
                        } else {
                            for (Purchase p : purchases) {
                                onFailure(p.getSku());
                            }
                        }
                    }
                }
            }).build();
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * When executeOnUiThread is true, both the request and any reconnect are posted to the UI
     * thread, and nothing happens if there is no activity. When not connected, the runnable
     * becomes the success callback, so it runs from onBillingSetupFinished rather than directly
     * here.
     */
    private static void executeServiceRequest(final Runnable runnable, boolean executeOnUiThread) {
        if (mIsServiceConnected) {
            if (executeOnUiThread) {
                final Activity activity = Cocos2dxHelper.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(runnable);
                }
            } else {
                runnable.run();
            }
        } else {
            if (executeOnUiThread) {
                final Activity activity = Cocos2dxHelper.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startServiceConnection(runnable);
                        }
                    });
                }
            } else {
                startServiceConnection(runnable);
            }
        }
    }

    /**
     * Each purchase is handled on its own: one with a bad signature is consumed and reported as a
     * failure, and one with a good signature is passed with all its fields to the script's verify.
     */
    private static void onPurchasesUpdated(List<Purchase> purchases) {
        for (Purchase p : purchases) {
            boolean valid = verifyValidSignature(p.getOriginalJson(), p.getSignature());
            if (!valid) {
                consumeAsync(p.getPurchaseToken());
                onFailure(p.getSku());
            } else {
                verify(p.getSku(), p.getOrderId(), p.getSignature(), p.getPurchaseToken(), p.getOriginalJson());
            }
        }
    }

    public static void purchase(final String skuId) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Only INAPP products are bought here; the outcome comes back through the listener
                // built in startServiceConnection.
                BillingFlowParams purchaseParams =
                        BillingFlowParams.newBuilder().setSku(skuId).setType(BillingClient.SkuType.INAPP).build();
                Activity a = Cocos2dxHelper.getActivity();
                if (a != null) {
                    mBillingClient.launchBillingFlow(a, purchaseParams);
                }
            }
        }, true);
    }

    public static void consume(final String skuId) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Every owned purchase whose SKU matches skuId is consumed, not just the first.
                Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (mBillingClient != null && result.getResponseCode() == BillingClient.BillingResponse.OK) {
                    for (Purchase p : result.getPurchasesList()) {
                        if (p.getSku().equals(skuId)) {
                            consumeAsync(p.getPurchaseToken());
                        }
                    }
                }
            }
        }, true);
    }

    /**
     * Owned purchases go through the same onPurchasesUpdated path as new ones, so they are checked
     * and sent to the script again.
     */
    public static void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                onQueryPurchasesFinished(mBillingClient.queryPurchases(BillingClient.SkuType.INAPP));
            }
        }, true);
    }

    /**
     * The consume result is ignored; the request runs on the calling thread because
     * executeOnUiThread is false.
     */
    private static void consumeAsync(final String purchaseToken) {
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
            }
        };
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.consumeAsync(purchaseToken, onConsumeListener);
            }
        }, false);
    }

    /**
     * A non-OK result is dropped without notifying the script.
     */
    private static void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        if (mBillingClient != null && result.getResponseCode() == BillingClient.BillingResponse.OK) {
            onPurchasesUpdated(result.getPurchasesList());
        }
    }

    /**
     * An IOException from Security counts as an invalid signature, which leads to a consume and a
     * failure report.
     */
    private static boolean verifyValidSignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase(convert("", 1289), signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    // XORs every character of the input with the given key
    private static String convert(String value, int key){
    	char[] ch = value.toCharArray();
		for(int i = 0; i<ch.length; i++)
			ch[i]=(char) (ch[i]^key);
		return String.valueOf(ch);
    }

    // Makes a value safe to embed inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // Null is returned as is, so the concatenation in verify and onFailure writes the text
        // null inside the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again; for example a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
    
    private static void verify(final String sku, final String orderId, final String signature, final String purchaseToken, final String originalJson) {
        // The script call is posted with runOnGLThread instead of running on the billing
        // callback's thread.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("var purchaseManager = require('PurchaseManager');purchaseManager.getInstance().verify('" + escapeJs(sku) + "', '" + escapeJs(orderId) + "', '" + escapeJs(signature) + "', '" + escapeJs(purchaseToken) + "', '" + escapeJs(originalJson) + "');");
            }
        });
    }

    private static void onFailure(final String sku) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Follows the same pattern as verify but passes only the SKU to PurchaseManager's
                // onFailure.
                Cocos2dxJavascriptJavaBridge.evalString("var purchaseManager = require('PurchaseManager');purchaseManager.getInstance().onFailure('" + escapeJs(sku) + "');");
            }
        });
    }
}
