/*
 * Exercises the yearly newcomer offer dialog and the rewarded-ad consent sheet inside a
 * Robolectric AppCompatActivity, with no billing store and no ad to show. Each test starts from
 * Screens.newProcess and a themed host activity, and finds its dialogs by tag through that host's
 * FragmentManager. The offer test first drives a claim that fails, then feeds an OK purchase
 * straight into BillingRepository.onPurchasesUpdated and expects the dialog to close and
 * SessionManager to report ad-free. The home test depends on launch order: the first HomeActivity
 * after newProcess gets the offer, and the one after a second newProcess gets the paywall sheet.
 * The reward test counts callback calls to show that a failed watch or a cancel grants nothing.
 */
package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.bumptech.glide.d;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.editor.RewardedAdHelper;
import com.sk.businesscardmaker.inapp.NewcomerOfferDialog;
import com.sk.businesscardmaker.inapp.RewardConsentBottomSheet;
import com.sk.businesscardmaker.ui.main.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import billing.BillingRepository;
import ui.CollageFrameRetry;

/** The newcomer offer (yearly plan) and the rewarded-ad consent sheet, with no store and no ads. */
@RunWith(RobolectricTestRunner.class)
public class OfferAndRewardTest {

    private Application app;
    private AppCompatActivity activity;
    /**
     * Every dialog in the offer and reward tests is shown and looked up through this manager, so
     * fragment counts here only cover what those tests open.
     */
    private FragmentManager fm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Screens.newProcess(app);
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller =
                Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the created but not yet set-up activity, before setup() runs
        // onCreate, so views inflated later under this host pick up AppTheme.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
        fm = activity.getSupportFragmentManager();
    }

    @Test
    public void claimWithoutStoreFailsAndAPurchaseClosesTheOffer() throws Exception {
        // The tag is the one HomeActivity's test looks for, so the lookups below find this same
        // instance.
        new NewcomerOfferDialog().show(fm, "NewcomerOfferDialog");
        assertTrue(Screens.waitUntil(() -> fm.findFragmentByTag("NewcomerOfferDialog") != null, 2000));
        NewcomerOfferDialog offer = (NewcomerOfferDialog) fm.findFragmentByTag("NewcomerOfferDialog");
        View v = offer.getView();
        assertEquals("100", ((TextView) v.findViewById(R.id.txtDiscount)).getText().toString());
        // Opening the offer must log a subscription_viewed event with trigger=newcomer_offer, read
        // back from the logs Robolectric keeps under the FirebaseAnalytics tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l ->
                l.msg.startsWith("subscription_viewed") && l.msg.contains("trigger=newcomer_offer")));

        v.findViewById(R.id.btnOfferClaimNow).performClick();
        // The failed claim is awaited through the button turning enabled again, so claimPending
        // and the toast are only checked once the failure has been handled.
        assertTrue(Screens.waitUntil(() -> offer.claimButton.isEnabled(), 2000));
        assertFalse(offer.claimPending);
        assertEquals("Purchase failed: Store not available", ShadowToast.getTextOfLatestToast());
        assertFalse(SessionManager.getInstance(app).isAdFreePurchased());

        // An OK result with a bcm_pro_yearly purchase in state 0 is the completed-purchase case
        // that PaywallTest also uses to unlock Pro.
        BillingRepository.getInstance(app).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(PaywallTest.purchase("bcm_pro_yearly", 0)));
        assertTrue(Screens.waitUntil(() -> fm.findFragmentByTag("NewcomerOfferDialog") == null, 2000));
        assertTrue(SessionManager.getInstance(app).isAdFreePurchased());
    }

    @Test
    public void homeOffersTheNewcomerOfferAtTheFirstOpenAndThePaywallAfter() throws Exception {
        // the fresh install's first open (setUp's process)
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The dialogs are looked up only after 400 ms of app time has run, so anything
        // HomeActivity shows within that window is counted.
        Screens.runFor(400);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("NewcomerOfferDialog") != null);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("PaywallBottomSheet") == null);
        home.finish();

        // A second newProcess on the same Application begins the next launch; this time the offer
        // must not return and the paywall sheet must appear.
        Screens.newProcess(app);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screens.runFor(400);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("NewcomerOfferDialog") == null);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("PaywallBottomSheet") != null);
    }

    @Test
    public void watchWithoutAnAdUnlocksNothingAndReportsOnce() throws Exception {
        // A one-element array lets the lambda and the anonymous listener below change the count,
        // since a captured local must be effectively final.
        final int[] unlocked = {0};
        CollageFrameRetry reward = () -> unlocked[0]++;
        d.B(activity, "water_mark", "Remove watermark for this export?", "Watch a short video.", reward);
        // a second tap on the same unlock shows no second sheet
        assertTrue(Screens.waitUntil(() -> fm.findFragmentByTag("water_mark") != null, 2000));
        // The second call uses the same key while the first sheet is up; the test expects exactly
        // one fragment in the host afterwards, so a duplicate sheet would make the count 2.
        d.B(activity, "water_mark", "Remove watermark for this export?", "Watch a short video.", reward);
        RewardConsentBottomSheet sheet = (RewardConsentBottomSheet) fm.findFragmentByTag("water_mark");
        assertEquals(1, fm.getFragments().size());
        assertEquals("Remove watermark for this export?",
                ((TextView) sheet.getView().findViewById(R.id.reward_headline)).getText().toString());

        // Watch with no ad available: the test expects the sheet to close, the fail-to-show toast,
        // no reward call, and exactly one toast so far.
        sheet.getView().findViewById(R.id.reward_btn_watch).performClick();
        assertTrue(Screens.waitUntil(() -> fm.findFragmentByTag("water_mark") == null, 2000));
        // the ad stand-in has no ad: no reward, the user is told
        assertEquals(app.getString(R.string.rewarded_ad_fail_to_show), ShadowToast.getTextOfLatestToast());
        assertEquals(0, unlocked[0]);
        assertEquals(1, ShadowToast.shownToastCount());

        // A different key gets its own sheet; cancelling it must add no toast, so the count stays
        // at the 1 from the failed watch.
        d.B(activity, "hd_export_hd", "Export this design at HD?", "Watch a short video.", reward);
        assertTrue(Screens.waitUntil(() -> fm.findFragmentByTag("hd_export_hd") != null, 2000));
        ((RewardConsentBottomSheet) fm.findFragmentByTag("hd_export_hd")).getView()
                .findViewById(R.id.reward_btn_cancel).performClick();
        assertTrue(Screens.waitUntil(() -> fm.findFragmentByTag("hd_export_hd") == null, 2000));
        assertEquals(1, ShadowToast.shownToastCount());

        // the editor's watermark prompt hands an ad listener: cancelling it calls nothing
        d.B(activity, "water_mark", "Remove watermark for this export?", "Watch a short video.",
                new RewardedAdHelper.RewardedEarnedListener() {
                    // Both callbacks raise the same counter, which is still 0 from before, so a
                    // call to either one after the cancel would fail the final check.
                    @Override
                    public void onAdClosed() {
                        unlocked[0]++;
                    }

                    @Override
                    public void onRewardEarned() {
                        unlocked[0]++;
                    }
                });
        assertTrue(Screens.waitUntil(() -> fm.findFragmentByTag("water_mark") != null, 2000));
        ((RewardConsentBottomSheet) fm.findFragmentByTag("water_mark")).getView()
                .findViewById(R.id.reward_btn_cancel).performClick();
        assertTrue(Screens.waitUntil(() -> fm.findFragmentByTag("water_mark") == null, 2000));
        assertEquals(0, unlocked[0]);
    }
}
