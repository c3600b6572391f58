/*
 * Drives purchasing as the engine sees it: results injected with Billing.nativeBillingPurchase, or
 * requests started through JProxy, arrive as onMessage calls on the next frame, and an unlock is
 * stored in GameActivity's shared preferences. Other tests cover the store chosen from the
 * installer package, the owned-purchase query made at engine init, and the forwarding of activity
 * lifecycle calls to observers added on m_Observable.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;

import com.quanevo.bfg.placeholder.billing.ActivityObserver;
import com.quanevo.bfg.placeholder.billing.Billing;
import com.quanevo.bfg.placeholder.billing.BillingAmazon;
import com.quanevo.bfg.placeholder.billing.BillingGoogle;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingTest extends AppHarness {
    /**
     * The unlock product id, which also serves as the preference key read back below.
     */
    private static final String UNLOCK = "com.quanevo.cc5.unlock";

    @Test
    public void withNoStorePurchasesFailAndTheGameStaysLocked() throws Exception {
        startEngine();
        JProxy.unlockGame();
        JProxy.startPurchaseItem("coins", "Coins", "1", "tag");
        idle();
        // In the test environment both the unlock and the coin purchase fail, each yielding the
        // same 6000 message with 11 and an empty id.
        assertEquals(Arrays.asList("onMessage2(6000, 11, )", "onMessage2(6000, 11, )"), messagesOnNextFrame());
        assertFalse(JProxy.isUnlocked());
    }

    @Test
    public void aPaidUnlockUnlocksOnceAndIsRememberedAtTheNextStart() throws Exception {
        startEngine();
        Billing.nativeBillingPurchase(Billing.BILLING_REQUEST_CODE, 0, UNLOCK, "sig");
        // The same unlock result is delivered twice, yet only one unlock message and one result
        // are expected, while the purchase count below still counts both, giving 2.
        Billing.nativeBillingPurchase(Billing.BILLING_REQUEST_CODE, 0, UNLOCK, "sig");
        assertEquals(Arrays.asList("onMessage(1000)", "onMessage2(6000, 10, com.quanevo.cc5.unlock)"), messagesOnNextFrame());
        assertTrue(JProxy.isUnlocked());
        assertEquals(1, GameActivity.m_SharedPreferences.getInt(UNLOCK, 0));
        assertEquals(2, GameActivity.m_SharedPreferences.getInt(GameActivity.m_PurchaseCount, 0));

        controller.pause().stop().destroy();
        // A fresh start must read the unlock back before any frame, and the engine must get
        // onMessage(1000) once it runs.
        start();
        assertTrue(JProxy.isUnlocked());
        Device.playGLThread(activity.mView, 1);
        assertTrue(engine.Engine.calls().contains("onMessage(1000)"));
    }

    @Test
    public void saveUnlockStateSavesTheUnlock() throws Exception {
        start();
        // Saving the unlock state with no purchase behind it is enough to mark the game unlocked.
        JProxy.saveUnlockState();
        assertTrue(JProxy.isUnlocked());
        assertEquals(1, GameActivity.m_SharedPreferences.getInt(UNLOCK, 0));
    }

    @Test
    public void purchaseResultsMapToTheGamesStates() throws Exception {
        startEngine();
        Billing.nativeBillingPurchase(Billing.BILLING_REQUEST_CODE, 0, "coins", "sig");
        Billing.nativeBillingPurchase(Billing.BILLING_REQUEST_CODE, 0, null, null);
        Billing.nativeBillingPurchase(Billing.BILLING_REQUEST_CODE, 12, "gems", "sig");
        Billing.nativeBillingPurchase(Billing.BILLING_REQUEST_CODE, 1, "gems", "sig");
        // Worked mapping: result 0 with a sku gives 10 and that sku; 0 with a null sku gives 11
        // and an empty id; 12 gives 12; 1 gives 11 and keeps the sku. None of these skus unlocks
        // the game.
        assertEquals(Arrays.asList("onMessage2(6000, 10, coins)", "onMessage2(6000, 11, )", "onMessage2(6000, 12, gems)",
                "onMessage2(6000, 11, gems)"), messagesOnNextFrame());
        assertFalse(JProxy.isUnlocked());
    }

    @Test
    public void detailsAndConsumeGoToTheStore() throws Exception {
        startEngine();
        // Ids are passed as one semicolon-joined string; here the store answers with a single 5000
        // message carrying -1 and an empty list, and the consume only logs its -1 result.
        JProxy.requestPurchaseItemInfo("a;b");
        JProxy.consumePurchaseItem("a");
        idle();
        assertEquals(Arrays.asList("onMessage2(5000, -1, [])"), messagesOnNextFrame());
        assertTrue(logged("consume a: -1"));
    }

    @Test
    public void ownedPurchasesAreAskedForAtEngineInit() throws Exception {
        startWithObb();
        // Owned purchases must not be asked for at activity start, only once the first frame
        // initialises the engine.
        assertFalse(logged("owned purchases"));
        Device.playGLThread(activity.mView, 1);
        assertTrue(logged("owned purchases"));
    }

    @Test
    public void theStoreFollowsTheInstaller() throws Exception {
        start();
        assertTrue(Billing.create(activity) instanceof BillingGoogle);
        // Changing the installer package switches create to BillingAmazon; a purchase through it
        // must not unlock the game here.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.amazon.venezia");
        Billing amazon = Billing.create(activity);
        assertTrue(amazon instanceof BillingAmazon);
        assertEquals("Amazon Appstore", amazon.getName());
        amazon.onCreate();
        amazon.purchase(UNLOCK, "");
        idle();
        assertFalse(JProxy.isUnlocked());
    }

    @Test
    public void lifecycleCallsReachEveryObserver() throws Exception {
        start();
        final List<String> calls = new ArrayList<String>();
        activity.m_Observable.addObserver(new ActivityObserver() {
            @Override public void onPause() { calls.add("pause"); }
            @Override public void onResume() { calls.add("resume"); }
            @Override public void onStop() { calls.add("stop"); }
            @Override public void onStart() { calls.add("start"); }
            @Override public void onNewIntent(Intent intent) { calls.add("intent"); }
            @Override public void onBackPressed() { calls.add("back"); }
            @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode); }
            @Override public void onDestroy() { calls.add("destroy"); }
        });
        controller.pause().resume().newIntent(new Intent());
        activity.onBackPressed();
        activity.onActivityResult(Billing.BILLING_REQUEST_CODE, 0, null);
        controller.pause().stop().destroy();
        // containsAll ignores order and repeats, so pause appearing twice is fine, and start is
        // not required; 1001 is the value expected for BILLING_REQUEST_CODE.
        assertTrue(calls.toString(), calls.containsAll(Arrays.asList("pause", "resume", "intent", "back", "result 1001", "stop", "destroy")));
    }
}
