/*
 * Drives BillingManager, Device and LoggingManager through an AppActivity built by Robolectric,
 * reaching BillingManager's static client and BillingClient's private store by reflection. A test
 * fills the store with pay, calls the manager, then reads with told what the bridge logged, in
 * order. BillingManager's fields are static and outlive each activity, so stop calls its onDestroy
 * after every test before the next setup starts.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// The test plays the game's JavaScript, Robolectric's shadows the device; the engine stand-in's log shows
// what the game is told
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * The script the game receives for a failed purchase, up to the SKU; tests append the escaped
     * SKU and "');", so gems gives ...onFailure('gems');.
     */
    private static final String FAILURE =
            "var purchaseManager = require('PurchaseManager');purchaseManager.getInstance().onFailure('";
    private ActivityController<AppActivity> controller;

    @Before
    public void start() {
        // setup runs create, start and resume, so AppActivity.onCreate has already called
        // BillingManager.onCreate before any test body runs.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void stop() {
        BillingManager.onDestroy();
    }

    /**
     * setAccessible lets the tests read private fields, and get(null) reads a static one.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static BillingClient client() throws Exception {
        return (BillingClient) field(BillingManager.class, "mBillingClient").get(null);
    }

    // Only the tests put paid purchases in the billing stand-in's store
    @SuppressWarnings("unchecked")
    private static List<Purchase> store() throws Exception {
        // Adding to this list changes what the client's queryPurchases, launchBillingFlow and
        // consumeAsync see.
        return (List<Purchase>) field(BillingClient.class, "store").get(client());
    }

    private static void pay(String sku, String token) throws Exception {
        JSONObject json = new JSONObject().put("productId", sku).put("purchaseToken", token);
        // Every purchase gets the same fixed signature whatever its JSON, which is why the tests
        // below expect each paid purchase to fail the check.
        store().add(new Purchase(json.toString(), "c2lnbmF0dXJl"));
    }

    private static String told(int index) {
        // index counts messages in logging order; get throws if fewer were logged.
        return ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").get(index).msg;
    }

    @Test
    public void startsTheEngineAndBilling() throws Exception {
        assertEquals("org.cocos2dx.javascript", controller.get().getPackageName());
        assertSame(controller.get(), Cocos2dxHelper.getActivity());
        BillingClient client = client();
        assertTrue(client.isReady());
        // destroy runs AppActivity.onDestroy, which must end the connection of the very client
        // fetched before.
        controller.destroy();
        assertFalse(client.isReady());
    }

    @Test
    public void purchaseUnpaidTellsTheGameNothing() {
        BillingManager.purchase("gems");
        // An unpaid SKU comes back as USER_CANCELED, and the game is sent nothing for it.
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").isEmpty());
    }

    @Test
    public void purchasePaidFailsTheSignatureCheckAndIsConsumed() throws Exception {
        pay("king's gems", "t1");
        BillingManager.purchase("king's gems");
        // Even a purchase that fails the check is consumed, leaving the store empty.
        assertTrue(store().isEmpty());
        // The apostrophe arrives as \' so the SKU cannot close the JavaScript string literal
        // early.
        assertEquals(FAILURE + "king\\'s gems');", told(0));
    }

    @Test
    public void consumeTakesOnlyThatSku() throws Exception {
        pay("gems", "t1");
        pay("coins", "t2");
        BillingManager.consume("gems");
        // t2 staying proves consume matches by SKU and consumes only that purchase's token.
        assertEquals(1, store().size());
        assertEquals("t2", store().get(0).getPurchaseToken());
    }

    @Test
    public void queryPurchasesChecksEachHeldPurchase() throws Exception {
        pay("gems", "t1");
        pay("coins", "t2");
        BillingManager.queryPurchases();
        assertTrue(store().isEmpty());
        // Failures arrive in the order the store holds the purchases.
        assertEquals(FAILURE + "gems');", told(0));
        assertEquals(FAILURE + "coins');", told(1));
    }

    @Test
    public void purchaseReconnectsFirstWhenNotConnected() throws Exception {
        // Both the manager's flag and the client's ready state are cleared, so purchase must
        // notice the lost connection and call startConnection again before buying.
        field(BillingManager.class, "mIsServiceConnected").set(null, false);
        client().endConnection();
        pay("gems", "t1");
        BillingManager.purchase("gems");
        assertTrue(client().isReady());
        assertEquals(FAILURE + "gems');", told(0));
    }

    @Test
    public void isConnectedFollowsTheActiveNetwork() {
        ConnectivityManager manager =
                (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(Device.isConnected());
        // Flipping the active network's status must change the answer, so Device reads the status
        // on each call.
        shadowOf(manager.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        assertFalse(Device.isConnected());
    }

    @Test
    public void deviceIdIsTheAndroidIdOrOneUuid() {
        String first = Device.getDeviceId();
        // Before the test stores an ANDROID_ID, the id must survive UUID.fromString unchanged, and
        // a repeat call must give the same value.
        assertEquals(first, UUID.fromString(first).toString());
        assertEquals(first, Device.getDeviceId());
        Settings.Secure.putString(controller.get().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // Once an ANDROID_ID is stored it wins over the UUID, so the setting is read again on each
        // call.
        assertEquals("a1b2c3d4", Device.getDeviceId());
    }

    @Test
    public void playVibrationVibratesFor600ms() {
        Device.playVibration();
        Vibrator vibrator = (Vibrator) controller.get().getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow records the duration of the last vibrate call.
        assertEquals(600, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void logRecordsTheErrorWithTheJavaScriptStack() {
        // The level "error" becomes the log tag, and each stack line, function@file:line, becomes
        // a StackTraceElement with an empty class name; the [Game] prefix on the first line is
        // dropped.
        LoggingManager.log("error", "boom", "[Game]update@src/game.js:42\nonLoad@src/main.js:7");
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("error").get(0);
        assertEquals("boom", item.msg);
        assertArrayEquals(new StackTraceElement[] {
                new StackTraceElement("", "update", "src/game.js", 42),
                new StackTraceElement("", "onLoad", "src/main.js", 7)}, item.throwable.getStackTrace());
    }
}
