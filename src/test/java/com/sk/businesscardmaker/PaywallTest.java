/*
 * Opens PaywallBottomSheetFragment the way the Pro buttons do, through showIfAbsent, in a themed
 * AppCompatActivity with no billing store, then checks prices, purchase, restore and close. open
 * builds the host, registers a listener for the "paywall_result" fragment result that keeps the
 * bundle in result, and shows the sheet twice to prove that only one instance appears. Purchases
 * go straight into BillingRepository.onPurchasesUpdated, and their effect is read from the
 * repository's state, SessionManager and the sheet's pro_state_container. purchase builds a
 * Purchase from JSON and is shared with OfferAndRewardTest.
 */
package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.inapp.PaywallBottomSheetFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import billing.BillingRepository;

/** The paywall sheet as the Pro buttons open it (showIfAbsent), with no store on this machine. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    private Application app;
    private AppCompatActivity activity;
    /**
     * Stays null until the sheet sends its result, which is why the tests wait on result != null
     * after closing.
     */
    private Bundle result;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Screens.newProcess(app);
    }

    private PaywallBottomSheetFragment open() throws InterruptedException {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        // The theme goes on before controller.setup() creates the activity, so the sheet inflates
        // under AppTheme.
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        FragmentManager fm = activity.getSupportFragmentManager();
        // The listener is registered before the sheet opens and keeps the latest bundle, which
        // must carry "purchased" and the "source" passed to showIfAbsent.
        fm.setFragmentResultListener("paywall_result", activity, (key, bundle) -> result = bundle);
        PaywallBottomSheetFragment.showIfAbsent(fm, "home_premium");
        assertTrue(Screens.waitUntil(() -> fm.findFragmentByTag("PaywallBottomSheet") != null
                && fm.findFragmentByTag("PaywallBottomSheet").getView() != null, 2000));
        // a second Pro tap while the sheet is up stacks no second sheet
        PaywallBottomSheetFragment.showIfAbsent(fm, "home_premium");
        // A condition that is never true turns waitUntil into a plain 50 ms wait, so a second
        // sheet would have time to attach before the count is checked.
        Screens.waitUntil(() -> false, 50);
        assertEquals(1, fm.getFragments().size());
        return (PaywallBottomSheetFragment) fm.findFragmentByTag("PaywallBottomSheet");
    }

    @Test
    public void purchaseWithoutStoreFailsAndUserStaysUnpaid() throws Exception {
        PaywallBottomSheetFragment sheet = open();
        View v = sheet.getView();
        // the view event goes to the analytics stand-in
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l ->
                l.msg.startsWith("subscription_viewed") && l.msg.contains("trigger=paywall_sheet")));
        // no store and nothing cached: the layout's price texts stay
        TextView monthly = v.findViewById(R.id.tv_monthly_price);
        // With no store and no cached prices, the monthly price keeps the paywall_price_unknown
        // string.
        assertEquals(app.getString(R.string.paywall_price_unknown), monthly.getText().toString());

        // Picking the monthly card is what turns the CTA text into the one-month wording checked
        // next.
        v.findViewById(R.id.card_monthly).performClick();
        Button cta = v.findViewById(R.id.btn_cta);
        assertEquals("Subscribe 1 Month  ->", cta.getText().toString());
        cta.performClick();
        // The failure arrives asynchronously, so the CTA turning enabled again marks the point
        // where the toast and the hidden overlay can be checked.
        assertTrue(Screens.waitUntil(() -> cta.isEnabled(), 2000));
        assertEquals("Purchase failed: Store not available", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, v.findViewById(R.id.loading_overlay).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.pro_state_container).getVisibility());
        assertFalse(SessionManager.getInstance(app).isAdFreePurchased());

        // Restore fails the same way as purchase, with its own toast text.
        v.findViewById(R.id.tv_restore).performClick();
        assertTrue(Screens.waitUntil(() -> cta.isEnabled(), 2000));
        assertEquals("Restore failed: Store not available", ShadowToast.getTextOfLatestToast());

        // Closing with no purchase must report purchased=false and carry back the source
        // "home_premium".
        v.findViewById(R.id.btn_close).performClick();
        assertTrue(Screens.waitUntil(() -> result != null, 2000));
        assertFalse(result.getBoolean("purchased"));
        assertEquals("home_premium", result.getString("source"));
    }

    @Test
    public void cachedPricesShowWhileTheStoreSendsNone() throws Exception {
        // Prices are committed synchronously before the sheet opens; the yearly_billed value is
        // expected in tv_yearly_price_per_week, and the monthly value in tv_monthly_price.
        app.getSharedPreferences("paywall_prices", Context.MODE_PRIVATE).edit()
                .putString("yearly_billed", "$59.99/year").putString("monthly", "$9.99/month").commit();
        PaywallBottomSheetFragment sheet = open();
        TextView monthly = sheet.getView().findViewById(R.id.tv_monthly_price);
        // The cached price may appear only after the sheet's store query gives up, so this wait is
        // longer than the others at 3000 ms.
        assertTrue(Screens.waitUntil(() -> "$9.99/month".equals(monthly.getText().toString()), 3000));
        assertEquals("$59.99/year", ((TextView) sheet.getView().findViewById(R.id.tv_yearly_price_per_week)).getText().toString());
    }

    @Test
    public void purchaseHandedToTheStoreListenerUnlocksPro() throws Exception {
        PaywallBottomSheetFragment sheet = open();
        BillingRepository repo = BillingRepository.getInstance(app);
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

        // what the store would send for another app's product, a pending payment, a cancel: still unpaid
        repo.onPurchasesUpdated(ok, Collections.singletonList(purchase("other_product", 0)));
        repo.onPurchasesUpdated(ok, Collections.singletonList(purchase("bcm_pro_yearly", 4)));
        assertEquals(BillingRepository.PurchaseState.PENDING, repo.purchaseState.getValue());
        repo.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        assertFalse(repo.isPro());
        assertFalse(SessionManager.getInstance(app).isAdFreePurchased());

        // Only a bcm_pro_yearly purchase in state 0 flips isPro, the ad-free flag and
        // premiumState, and the open sheet switches to its Pro view.
        repo.onPurchasesUpdated(ok, Collections.singletonList(purchase("bcm_pro_yearly", 0)));
        assertTrue(Screens.waitUntil(() -> sheet.getView().findViewById(R.id.pro_state_container)
                .getVisibility() == View.VISIBLE, 2000));
        assertTrue(repo.isPro());
        assertTrue(SessionManager.getInstance(app).isAdFreePurchased());
        assertEquals(Boolean.TRUE, repo.premiumState.getValue());

        // Dismissing after the purchase must report purchased=true.
        sheet.dismiss();
        assertTrue(Screens.waitUntil(() -> result != null, 2000));
        assertTrue(result.getBoolean("purchased"));
    }

    /**
     * The purchase token is built from the product id, so bcm_pro_yearly gets
     * token-bcm_pro_yearly, and acknowledged is true; the constructor parses the JSON, hence
     * throws Exception.
     */
    static Purchase purchase(String productId, int state) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.test\",\"packageName\":\"com.sk.businesscardmaker\","
                + "\"productId\":\"" + productId + "\",\"purchaseTime\":1,\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token-" + productId + "\",\"acknowledged\":true}", "sig");
    }
}
