/*
 * Builds and runs the app's settings screen: a Pro card, the notification and editor toggles,
 * language and brand kit choices, and links to rate, share, send feedback, about and privacy
 * policy. onCreate captures the window's decor view and sets its layout direction from the system
 * language. onCreateView looks up every row and switch into public fields, and onViewCreated loads
 * each switch from SessionManager before attaching the listener objects held in final fields.
 * onClick is the single click handler for every row, and onResume re-runs refreshProState so the
 * Pro card follows the current purchase state. onDestroyView detaches the switch listeners again,
 * so each new view must go through onViewCreated to get them back.
 */
package com.sk.businesscardmaker.setting;

import com.sk.businesscardmaker.R;

import common.ColorChangeAdapter;
import common.DeferredSelectorUpdate;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import dialogs.ChoiceClickListener;

import listeners.CompoundChangeListener;
import listeners.DatabaseHelper;
import listeners.DeviceNameDialog;

import com.bumptech.glide.e;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.inapp.PaywallBottomSheetFragment;
import com.sk.businesscardmaker.sticker.BaseFragmentActivity;
import com.sk.businesscardmaker.sticker.graphics.BaseFragment;

import brandkit.BrandKitDialogs;

import utils.NetworkUtils;
import utils.ToastUtils;


import billing.BillingRepository;
import billing.CurveSliderListener;

/**
 * Serves as the View.OnClickListener for every registered row, so one onClick method dispatches on
 * the clicked view's id instead of each row having its own listener.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Preference key for the notification switch; onViewCreated reads it with a default of true,
     * so a key that was never written shows the switch as on.
     */
    private static final String SCANNING_NOTIFICATION_PREF_NAME = "3_day";

    public View decorView;

    public RelativeLayout premiumButton;
    public LinearLayout restorePurchaseButton;

    public LinearLayout notificationRow;
    public SwitchCompat notificationSwitch;

    public LinearLayout brandKitButton;
    public LinearLayout languageButton;

    public LinearLayout snappingRow;
    public SwitchCompat snappingSwitch;

    public LinearLayout gridLinesRow;
    public SwitchCompat gridLinesSwitch;

    public LinearLayout hapticRow;
    public SwitchCompat hapticSwitch;

    public LinearLayout safeAreaRow;
    public SwitchCompat safeAreaSwitch;

    public LinearLayout rateUsButton;
    public LinearLayout feedbackButton;
    public LinearLayout aboutUsButton;
    public LinearLayout shareButton;
    public LinearLayout privacyPolicyButton;

    public TextView proUserText;
    public TextView proUserDescText;

    public CardView cardMain;
    public RelativeLayout bottomView;

    /**
     * The listener objects live in final fields, so the same instances outlive any one view;
     * onViewCreated attaches them and onDestroyView detaches them each time the view is rebuilt.
     */
    public final CompoundChangeListener snappingListener =
            new CompoundChangeListener(this, 1);

    public final DatabaseHelper gridLinesListener =
            new DatabaseHelper(0);

    public final DatabaseHelper hapticListener =
            new DatabaseHelper(1);

    public final DatabaseHelper safeAreaListener =
            new DatabaseHelper(2);

    public final CompoundChangeListener notificationListener =
            new CompoundChangeListener(this, 0);

    /**
     * decorView is only captured when the host activity is alive and the fragment is added;
     * otherwise it stays null and the direction step below is skipped.
     */
    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        if (NetworkUtils.isActivityAlive(hostActivity) && isAdded()
                && hostActivity.getWindow() != null
                && hostActivity.getWindow().getDecorView() != null) {
            decorView = hostActivity.getWindow().getDecorView();
        }
        if (NetworkUtils.isActivityAlive(hostActivity) && isAdded()) {
            WindowManager wm = hostActivity.getWindowManager();
            if (wm != null && wm.getDefaultDisplay() != null) {
                wm.getDefaultDisplay();
            }
        }

        // Mirror the layout for right-to-left system languages
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            // The check is strictly greater than R, so only API 31 and above run this block; older
            // devices keep whatever direction the system applies.
            LocaleList systemLocales =
                    Resources.getSystem().getConfiguration().getLocales();

            // The empty check guards the get(0) calls below, since only the first, most preferred
            // locale is used.
            if (!systemLocales.isEmpty()) {
                String primaryLanguage =
                        systemLocales.get(0).getLanguage();

                Resources.getSystem()
                        .getConfiguration()
                        .setLayoutDirection(systemLocales.get(0));

                if (primaryLanguage != null) {
                    // For example, a primary language of "fa" gives RTL, while "ur" or "en" both
                    // give LTR.
                    if (decorView != null) {
                        // Only "ar", "he" (also reported as "iw") and "fa" give RTL. Every other
                        // language is forced to LTR, even when the system would lay it out otherwise.
                        boolean isRtlLanguage =
                                "ar".equals(primaryLanguage)
                                        || "he".equals(primaryLanguage)
                                        || "iw".equals(primaryLanguage)
                                        || "fa".equals(primaryLanguage);

                        decorView.setLayoutDirection(
                                isRtlLanguage
                                        ? View.LAYOUT_DIRECTION_RTL
                                        : View.LAYOUT_DIRECTION_LTR
                        );
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                                   @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(
                R.layout.fragment_setting,
                container,
                false
        );

        ScrollView scrollView = root.findViewById(R.id.scrollView);

        cardMain = root.findViewById(R.id.cardMain);
        bottomView = root.findViewById(R.id.bottomView);

        premiumButton = root.findViewById(R.id.btnPremium);
        restorePurchaseButton = root.findViewById(R.id.btnRestorePurchase);

        notificationRow = root.findViewById(R.id.switchNotification);
        notificationSwitch = root.findViewById(R.id.switchNotification1);

        brandKitButton = root.findViewById(R.id.btnBrandKit);
        languageButton = root.findViewById(R.id.btnLanguage);

        root.findViewById(R.id.viewStripLine);
        TextView editorSettingText = root.findViewById(R.id.txtEditorSetting);

        snappingRow = root.findViewById(R.id.linearSnapping);
        snappingSwitch = root.findViewById(R.id.switchSnapping);

        gridLinesRow = root.findViewById(R.id.linearGridLines);
        gridLinesSwitch = root.findViewById(R.id.switchGridLines);

        hapticRow = root.findViewById(R.id.linearHaptic);
        hapticSwitch = root.findViewById(R.id.switchHaptic);

        safeAreaRow = root.findViewById(R.id.linearSafeArea);
        safeAreaSwitch = root.findViewById(R.id.switchSafeArea);

        rateUsButton = root.findViewById(R.id.btnRateUs);
        feedbackButton = root.findViewById(R.id.btnFeedBack);
        aboutUsButton = root.findViewById(R.id.btnAboutUs);
        shareButton = root.findViewById(R.id.btnShare);
        privacyPolicyButton = root.findViewById(R.id.btnPrivacyPolicy);
        proUserText = root.findViewById(R.id.txtProUser);
        proUserDescText = root.findViewById(R.id.txtProUserDesc);

        // The resizing runs only when both cardMain and bottomView exist in the layout; the
        // premium background is set separately because premiumButton may be null.
        if (NetworkUtils.isActivityAlive(hostActivity) && cardMain != null && bottomView != null) {
            if (premiumButton != null) {
                premiumButton.setBackground(ContextCompat.getDrawable(hostActivity, R.drawable.bg_settings_pro_card));
            }

            // Setting the height on the existing LayoutParams does not re-measure the view on its
            // own, so requestLayout follows each change.
            cardMain.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            cardMain.requestLayout();

            bottomView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bottomView.requestLayout();
        }

        return root;
    }

    /**
     * The switches of a destroyed view are unhooked from the shared listener objects, so no
     * callbacks arrive from a view that is gone.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (notificationSwitch != null) notificationSwitch.setOnCheckedChangeListener(null);
        if (snappingSwitch != null) snappingSwitch.setOnCheckedChangeListener(null);
        if (gridLinesSwitch != null) gridLinesSwitch.setOnCheckedChangeListener(null);
        if (hapticSwitch != null) hapticSwitch.setOnCheckedChangeListener(null);
        if (safeAreaSwitch != null) safeAreaSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * refreshProState runs first to fill the Pro card, then each switch gets its stored state,
     * then click listeners are registered on every row.
     */
    @Override
    public final void onViewCreated(@NonNull View view,
                                    @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshProState();

        if (notificationSwitch != null) {
            SessionManager sm = SessionManager.getInstance();
            // A missing SessionManager short-circuits to true, so the switch shows as on instead
            // of throwing.
            boolean enabled = sm == null
                    || sm.getTinyDB().preferences.getBoolean(
                    SCANNING_NOTIFICATION_PREF_NAME,
                    true
            );
            // Removing the listener before setChecked keeps the restored value from firing the
            // listener as if the user had toggled it; it is re-attached right after.
            notificationSwitch.setOnCheckedChangeListener(null);
            notificationSwitch.setChecked(enabled);
            notificationSwitch.setOnCheckedChangeListener(notificationListener);
        }

        SessionManager sm = SessionManager.getInstance();
        // Without a SessionManager the four editor switches keep their layout state and get no
        // listener, so toggling them does nothing.
        if (sm != null) {
            if (snappingSwitch != null) {
                snappingSwitch.setOnCheckedChangeListener(null);
                snappingSwitch.setChecked(sm.isCanvasSnappingEnabled());
                snappingSwitch.setOnCheckedChangeListener(snappingListener);
            }
            if (gridLinesSwitch != null) {
                gridLinesSwitch.setOnCheckedChangeListener(null);
                gridLinesSwitch.setChecked(sm.isCanvasGridlinesEnabled());
                gridLinesSwitch.setOnCheckedChangeListener(gridLinesListener);
            }
            if (hapticSwitch != null) {
                hapticSwitch.setOnCheckedChangeListener(null);
                hapticSwitch.setChecked(sm.isHapticFeedbackEnabled());
                hapticSwitch.setOnCheckedChangeListener(hapticListener);
            }
            if (safeAreaSwitch != null) {
                safeAreaSwitch.setOnCheckedChangeListener(null);
                safeAreaSwitch.setChecked(sm.isSafeAreaEnabled());
                safeAreaSwitch.setOnCheckedChangeListener(safeAreaListener);
            }
        }

        // Views missing from the layout are null here and are skipped by the loop instead of
        // throwing.
        View[] clickable = new View[]{
                premiumButton, restorePurchaseButton, notificationRow,
                brandKitButton, languageButton, snappingRow, gridLinesRow,
                hapticRow, safeAreaRow, rateUsButton, feedbackButton,
                aboutUsButton, shareButton, privacyPolicyButton
        };
        for (View v : clickable) {
            if (v != null) v.setOnClickListener(this);
        }
    }

    @Override
    public final void onResume() {
        // Re-running refreshProState on resume picks up a purchase or restore that finished while
        // the screen was paused.
        super.onResume();
        if (NetworkUtils.isActivityAlive(hostActivity) && isAdded()) {
            refreshProState();
        }
    }

    /**
     * Sets the Pro card's texts, and whether the restore row is shown, from isAdFreePurchased; it
     * does nothing while the fragment is detached.
     */
    public final void refreshProState() {
        if (NetworkUtils.isActivityAlive(hostActivity) && isAdded()) {
            SessionManager sm = SessionManager.getInstance();

            // With no SessionManager the user is treated as not Pro, so the get-Pro texts and the
            // restore row are shown.
            boolean isPro = sm != null && sm.isAdFreePurchased();

            if (premiumButton != null) {
                // The premium listener is set here as well as in onViewCreated, so each refresh
                // leaves the card clickable.
                premiumButton.setOnClickListener(this);
            }
            if (proUserText != null) {
                proUserText.setText(isPro ? getString(R.string.settings_pro_user) : getString(R.string.settings_get_pro));
            }

            if (proUserDescText != null) {
                proUserDescText.setText(isPro ? getString(R.string.settings_pro_user_desc) : getString(R.string.settings_get_pro_desc));
            }

            // Pro users have nothing to restore
            if (restorePurchaseButton != null) {
                restorePurchaseButton.setVisibility(isPro ? View.GONE : View.VISIBLE);
            }
        }

    }

    /**
     * Every branch needs the activity alive and the fragment added; clicks that arrive while
     * detaching are ignored.
     */
    @Override
    public final void onClick(View v) {
        if (NetworkUtils.isActivityAlive(hostActivity) && isAdded()) {
            int id = v.getId();

            // Pro users get a toast repeating their status; others see the paywall, which
            // showIfAbsent opens under the source tag given here, and any exception is printed and
            // swallowed.
            if (id == R.id.btnPremium) {
                SessionManager sm = SessionManager.getInstance();

                boolean isPro = sm != null && sm.isAdFreePurchased();

                if (isPro) {
                    ToastUtils.showToast(hostActivity, 0, getString(R.string.settings_pro_user));
                } else {
                    if (NetworkUtils.isActivityAlive(hostActivity) && isAdded()) {
                        try {
                            PaywallBottomSheetFragment.showIfAbsent(getParentFragmentManager(), "setting_screen_premium");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (id == R.id.btnRestorePurchase) {
                if (NetworkUtils.isActivityAlive(hostActivity) && isAdded()) {
                    // The wait toast shows before the restore request starts, since the result
                    // comes back later through the callbacks.
                    ToastUtils.showToast(hostActivity, 0, getString(R.string.please_wait));

                    BillingRepository repo = BillingRepository.getInstance(hostActivity);
                    ColorChangeAdapter restoreCallback = new ColorChangeAdapter(this, 5);
                    // Both CurveSliderListener objects wrap the same repo and restoreCallback and
                    // differ only in their integer argument.
                    repo.restorePurchases(
                            new CurveSliderListener(repo, restoreCallback, 0),
                            new CurveSliderListener(repo, restoreCallback, 1),
                            0
                    );
                }
            } else if (id == R.id.switchNotification) {
                // Tapping the row flips the switch, and because the listener is attached,
                // setChecked then fires notificationListener as a direct toggle would; the editor
                // rows below work the same way.
                if (notificationSwitch != null) {
                    notificationSwitch.setChecked(!notificationSwitch.isChecked());
                }
            } else if (id == R.id.btnBrandKit) {
                // The brand kit dialog is opened with the parent fragment manager and the
                // "brand_kit" tag, and a DeferredSelectorUpdate bound to this fragment is passed
                // in.
                BrandKitDialogs.showBrandKitDialog(
                        hostActivity,
                        getParentFragmentManager(),
                        "brand_kit",
                        new DeferredSelectorUpdate(this, 19)
                );
            } else if (id == R.id.btnLanguage) {
                if (NetworkUtils.isActivityAlive(hostActivity) && isAdded()) {
                    // langCodes and langNames are parallel arrays: index i of one must match index
                    // i of the other, so entries are added or moved in both together.
                    String[] langCodes = {"en", "ar", "zh", "fr", "de", "hi", "ja", "ms", "pt", "ru", "es"};
                    String[] langNames = {"English", "عربي", "中文", "Français", "Deutsch", "हिन्दी", "日本語", "Melayu", "Português", "Русский", "Español"};

                    // If the current language is not in langCodes, selectedIndex stays 0 and
                    // English is preselected; for example "fr" breaks the loop at index 3.
                    String currentLang = e.appLanguage(hostActivity);
                    int selectedIndex = 0;
                    for (int i = 0; i < langCodes.length; i++) {
                        if (langCodes[i].equals(currentLang)) {
                            selectedIndex = i;
                            break;
                        }
                    }

                    // Holds the choice until the dialog is confirmed
                    final int[] tempSelectedIndex = {selectedIndex};

                    // The choice listener and the OK listener are given the same one-element
                    // array, which is how the selection reaches the OK handler; Cancel passes
                    // null, so it just closes the dialog.
                    new AlertDialog.Builder(hostActivity)
                            .setTitle(getString(R.string.settings_languages))
                            .setSingleChoiceItems(langNames, selectedIndex, new ChoiceClickListener(tempSelectedIndex, 1))
                            .setPositiveButton(android.R.string.ok, new DeviceNameDialog(this, langCodes, tempSelectedIndex, 0))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                }
            } else if (id == R.id.linearSnapping) {
                if (snappingSwitch != null) {
                    snappingSwitch.setChecked(!snappingSwitch.isChecked());
                }
            } else if (id == R.id.linearGridLines) {
                if (gridLinesSwitch != null) {
                    gridLinesSwitch.setChecked(!gridLinesSwitch.isChecked());
                }
            } else if (id == R.id.linearHaptic) {
                if (hapticSwitch != null) {
                    hapticSwitch.setChecked(!hapticSwitch.isChecked());
                }
            } else if (id == R.id.linearSafeArea) {
                if (safeAreaSwitch != null) {
                    safeAreaSwitch.setChecked(!safeAreaSwitch.isChecked());
                }
            } else if (id == R.id.imgGuideSnapping) {
                // Each guide icon opens the learn screen with its own question string as the tag.
                openLearnScreen("How does snapping work?");
            } else if (id == R.id.imgGuideGridLines) {
                openLearnScreen("How does gridline work?");
            } else if (id == R.id.imgGuideHaptic) {
                openLearnScreen("How does haptic work?");
            } else if (id == R.id.imgGuideSafeArea) {
                openLearnScreen("How does safe area work?");
            } else if (id == R.id.btnRateUs) {
                if (NetworkUtils.isActivityAlive(hostActivity) && isAdded()) {
                    String packageName = hostActivity.getPackageName();
                    try {
                        // The market: scheme is tried first; when no app can handle it,
                        // ActivityNotFoundException sends the user to the web store page with the
                        // same package name.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                }
            } else if (id == R.id.btnFeedBack) {
                if (NetworkUtils.isActivityAlive(hostActivity) && isAdded()) {
                    try {
                        // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that
                        // handle email; with none, the toast is shown.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setData(Uri.parse("mailto:"));
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@example.com"});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Business Card Maker - Feedback");
                        startActivity(Intent.createChooser(emailIntent, getString(R.string.settings_feedback)));
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.showToast(hostActivity, 0, getString(R.string.no_email_client));
                    }
                }
            } else if (id == R.id.btnAboutUs) {
                if (NetworkUtils.isActivityAlive(hostActivity) && isAdded()) {
                    // versionName stays empty if the package lookup throws, so the about text
                    // shows only the app name.
                    String versionName = "";
                    try { versionName = "v" + hostActivity.getPackageManager().getPackageInfo(hostActivity.getPackageName(), 0).versionName; } catch (Exception ignored) {}
                    try {
                        String body = "Business Card Maker\n" + versionName;
                        // Any exception while building or showing the dialog is printed and
                        // swallowed; the neutral button gets a ChoiceClickListener bound to this
                        // fragment.
                        new com.google.android.material.dialog.MaterialAlertDialogBuilder(hostActivity, R.style.ThemeOverlay_App_MaterialAlertDialog_Dark)
                                .setTitle(getString(R.string.about_us))
                                .setMessage(body)
                                .setPositiveButton(android.R.string.ok, null)
                                .setNeutralButton(getString(R.string.privacy_policy_txt), new ChoiceClickListener(this, 2))
                                .show();
                    } catch (Exception e) { e.printStackTrace(); }
                }
            } else if (id == R.id.btnShare) {
                if (NetworkUtils.isActivityAlive(hostActivity) && isAdded()) {
                    // The share_app_text format string gets two arguments: the app name and a
                    // store link built from the package name.
                    String shareMessage = getString(R.string.share_app_text, "Business Card Maker", "https://play.google.com/store/apps/details?id=" + hostActivity.getPackageName());
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.settings_share)));
                }
            } else if (id == R.id.btnPrivacyPolicy) {
                // Privacy Policy opens directly from this row, with the same activity checks that
                // openPrivacyPolicy applies itself.
                openPrivacyPolicy();
            }
        }

    }

    /**
     * Shows a plain dialog with a single OK button, and does nothing when the fragment is
     * detached.
     */
    public final void showInfoDialog(String title, String message) {
        if (NetworkUtils.isActivityAlive(hostActivity) && isAdded()) {
            new AlertDialog.Builder(hostActivity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Opens the policy page in a browser; when no app can view the URL, a toast is shown.
     */
    public final void openPrivacyPolicy() {
        if (NetworkUtils.isActivityAlive(hostActivity) && isAdded()) {
            try {
                String url = "https://policy.example/privacy-policy";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showToast(hostActivity, 0, getString(R.string.no_browser_found));
            }
        }
    }

    /**
     * Packs the tag under learn_tools_tag and an empty learn_design_tag into a bundle, which goes
     * in the intent's "bundle" extra together with the integer EXTRA_FRAGMENT_SIGNUP extra; any
     * exception while starting the activity is printed and swallowed.
     */
    public final void openLearnScreen(String tag) {
        if (NetworkUtils.isActivityAlive(hostActivity) && isAdded()) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("learn_tools_tag", tag);
                bundle.putString("learn_design_tag", "");
                Intent intent = new Intent(hostActivity, BaseFragmentActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_SIGNUP", 8);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
