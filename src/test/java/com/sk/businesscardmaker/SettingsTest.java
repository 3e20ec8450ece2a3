/*
 * Robolectric tests of SettingFragment, hosted in BaseFragmentActivity opened with
 * EXTRA_FRAGMENT_SIGNUP 1. setUp gives each test a fresh process and then calls open(). A test can
 * call Screens.newProcess and open() again to imitate an app restart that reads stored settings
 * back. The tests click rows and buttons in the fragment's view, then check SessionManager values,
 * toasts, the latest dialog from ShadowDialog, and the intents the activity started. Billing is
 * driven by feeding a purchase straight into BillingRepository's update listener.
 */
package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.data.model.BrandKit;
import com.sk.businesscardmaker.setting.SettingFragment;
import com.sk.businesscardmaker.sticker.BaseFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import billing.BillingRepository;

/** Settings as Home's Settings button opens it: BaseFragmentActivity with EXTRA_FRAGMENT_SIGNUP 1. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Replaced by each open(), so after a restart activity and settings point to the newly built
     * screen.
     */
    private Application app;
    private BaseFragmentActivity activity;
    private SettingFragment settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // In a test's first call, newProcess only waits for the start-up tasks. The application's
        // onCreate has already run once.
        Screens.newProcess(app);
        open();
    }

    private void open() {
        Intent intent = new Intent(app, BaseFragmentActivity.class).putExtra("EXTRA_FRAGMENT_SIGNUP", 1);
        activity = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        // The fragment is tagged with its class name. The assertNotNull fails at once if the extra
        // did not open Settings.
        settings = (SettingFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SettingFragment.class.getName());
        assertNotNull(settings);
    }

    /**
     * Reads from the current settings view, so after a second open() it returns the new fragment's
     * switch.
     */
    private SwitchCompat sw(int id) {
        return settings.getView().findViewById(id);
    }

    @Test
    public void switchesAreStoredAndReadBackAfterARestart() {
        // Only the notification switch has a fixed default, on. The other four are read first, and
        // the checks below expect the opposite of these starting values.
        assertTrue(sw(R.id.switchNotification1).isChecked());
        boolean snapping = sw(R.id.switchSnapping).isChecked();
        boolean grid = sw(R.id.switchGridLines).isChecked();
        boolean haptic = sw(R.id.switchHaptic).isChecked();
        boolean safe = sw(R.id.switchSafeArea).isChecked();

        // the row and the switch itself take the same path
        settings.getView().findViewById(R.id.switchNotification).performClick();
        settings.getView().findViewById(R.id.linearSnapping).performClick();
        sw(R.id.switchGridLines).performClick();
        settings.getView().findViewById(R.id.linearHaptic).performClick();
        settings.getView().findViewById(R.id.linearSafeArea).performClick();

        SessionManager sm = SessionManager.getInstance(app);
        // Turning notifications off is stored as "3_day" false. The default of true passed to
        // getBoolean means false can only come from a stored value.
        assertFalse(sm.getTinyDB().preferences.getBoolean("3_day", true));
        assertEquals(!snapping, sm.isCanvasSnappingEnabled());
        assertEquals(!grid, sm.isCanvasGridlinesEnabled());
        assertEquals(!haptic, sm.isHapticFeedbackEnabled());
        assertEquals(!safe, sm.isSafeAreaEnabled());

        // newProcess now clears the singletons and runs onCreate again. The switches read below
        // therefore come from storage, not from objects still in memory.
        activity.finish();
        Screens.newProcess(app);
        open();
        assertFalse(sw(R.id.switchNotification1).isChecked());
        assertEquals(!snapping, sw(R.id.switchSnapping).isChecked());
        assertEquals(!grid, sw(R.id.switchGridLines).isChecked());
        assertEquals(!haptic, sw(R.id.switchHaptic).isChecked());
        assertEquals(!safe, sw(R.id.switchSafeArea).isChecked());
    }

    @Test
    public void getProOpensThePaywallAndRestoreFindsNothingWithoutAStore() throws Exception {
        TextView label = settings.getView().findViewById(R.id.txtProUser);
        // With no purchase, the Pro card shows the "get Pro" label.
        assertEquals(app.getString(R.string.settings_get_pro), label.getText().toString());

        settings.getView().findViewById(R.id.btnPremium).performClick();
        // The paywall is a DialogFragment tagged "PaywallBottomSheet". It is dismissed so it does
        // not cover the restore button clicked next.
        assertTrue(Screens.waitUntil(() ->
                activity.getSupportFragmentManager().findFragmentByTag("PaywallBottomSheet") != null, 2000));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PaywallBottomSheet")).dismiss();

        settings.getView().findViewById(R.id.btnRestorePurchase).performClick();
        // With no store connection in the test, restore is expected to end in a toast starting
        // "Nothing to restore" and to leave ad-free off.
        assertTrue(Screens.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Nothing to restore"), 2000));
        assertFalse(SessionManager.getInstance(app).isAdFreePurchased());
    }

    @Test
    public void aPurchaseTurnsTheProCardIntoTheProStateAndHidesRestore() throws Exception {
        // Passes an OK result with one "bcm_pro_lifetime" purchase to the repository's listener,
        // the path a completed store purchase takes.
        BillingRepository.getInstance(app).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(PaywallTest.purchase("bcm_pro_lifetime", 0)));
        // Called by hand because the activity is never paused and resumed here. The card refreshes
        // only when onResume runs.
        settings.onResume();
        TextView label = settings.getView().findViewById(R.id.txtProUser);
        assertEquals(app.getString(R.string.settings_pro_user), label.getText().toString());
        assertEquals(View.GONE, settings.getView().findViewById(R.id.btnRestorePurchase).getVisibility());

        // a Pro user's tap on the card opens no paywall
        settings.getView().findViewById(R.id.btnPremium).performClick();
        // Gives a posted paywall 200 ms to appear, so the null check below cannot pass only
        // because it was too early.
        Screens.runFor(200);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PaywallBottomSheet"));
        assertEquals(app.getString(R.string.settings_pro_user), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageChoiceIsStoredAndReopensHomeAndSettings() {
        settings.getView().findViewById(R.id.btnLanguage).performClick();
        // The language chooser is the last dialog shown. performItemClick(null, 3, 3) selects
        // position 3 with id 3.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // "Français" is the fourth row
        dialog.getListView().performItemClick(null, 3, 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the positive button run before the stored value and the started
        // intents are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("fr", PreferenceManager.getDefaultSharedPreferences(app).getString("app_language", ""));
        // the new task: Home at its root, Settings over it
        Intent again = shadowOf(activity).getNextStartedActivity();
        // The first intent removed reopens Settings with extra 1. The next one is Home with
        // FLAG_ACTIVITY_CLEAR_TASK, so both screens are rebuilt in the new language while this one
        // finishes.
        assertEquals(1, again.getIntExtra("EXTRA_FRAGMENT_SIGNUP", 0));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sk.businesscardmaker.ui.main.HomeActivity", home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void outwardLinksStartTheirIntents() {
        // Rate Us starts a market: link. Feedback and Share start choosers, so their real intents
        // are read from EXTRA_INTENT.
        settings.getView().findViewById(R.id.btnRateUs).performClick();
        assertEquals("market://details?id=com.sk.businesscardmaker",
                shadowOf(activity).getNextStartedActivity().getDataString());

        settings.getView().findViewById(R.id.btnFeedBack).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        settings.getView().findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Design business cards with Business Card Maker: "
                + "https://play.google.com/store/apps/details?id=com.sk.businesscardmaker",
                share.getStringExtra(Intent.EXTRA_TEXT));

        settings.getView().findViewById(R.id.btnPrivacyPolicy).performClick();
        assertEquals("https://policy.example/privacy-policy", shadowOf(activity).getNextStartedActivity().getDataString());

        // About: the version dialog, whose button opens the privacy policy too
        settings.getView().findViewById(R.id.btnAboutUs).performClick();
        androidx.appcompat.app.AlertDialog about = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The About dialog's neutral button leads to the same privacy policy link as the row
        // above.
        about.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("https://policy.example/privacy-policy", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void brandKitIsSavedAndABadColourKeepsTheDialogOpen() {
        settings.getView().findViewById(R.id.btnBrandKit).performClick();
        // Idling lets the brand-kit dialog show before ShadowDialog is asked for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText colors = dialog.findViewById(R.id.edt_brand_colors);

        // One bad entry among valid ones must keep the dialog open. The field's error names only
        // the bad entry, "nope".
        colors.setText("#1A73E8, nope");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("Not a colour: nope", colors.getError().toString());

        // An entry without "#" in lower case is accepted and stored as "#FBBC05". The list keeps
        // the typed order.
        colors.setText("#1A73E8, fbbc05");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        BrandKit kit = SessionManager.getInstance(app).getBrandKit();
        assertEquals(Arrays.asList("#1A73E8", "#FBBC05"), kit.getColors());
        assertEquals(app.getString(R.string.brand_kit_saved), ShadowToast.getTextOfLatestToast());
    }
}
