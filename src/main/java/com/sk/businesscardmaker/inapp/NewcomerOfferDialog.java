/*
 * Shows a full-screen subscription offer as a dialog. onCreate sets the style, and onStart
 * stretches the window over the whole screen and lets it draw behind the system bars.
 * onViewCreated logs a "subscription_viewed" analytics event and gives each control an
 * OfferClickListener with an integer code. It fills the yearly price labels from the
 * BillingRepository price cache, or observes that cache until prices arrive, and observes the
 * repository's purchase status through an ObserverCallback. setClaimButtonBusy dims and disables
 * the claim button, which is kept in a public field so code outside the class can reach it.
 */
package com.sk.businesscardmaker.inapp;

import com.sk.businesscardmaker.R;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.ProductDetails;
import com.sk.businesscardmaker.view.GradientStrokeTextViewForAppStartup;

import java.util.List;
import java.util.Locale;

import analytics.AnalyticsLogger;

import ui.EdgeToEdgeUtils;
import ui.StatusBarInsetApplier;


import billing.OfferClickListener;
import billing.BillingRepository;
import callbacks.ObserverCallback;

public class NewcomerOfferDialog extends DialogFragment {

    /**
     * Set in onViewCreated, so it is null before the view exists or if the layout has no such
     * view; setClaimButtonBusy checks for that.
     */
    public View claimButton;
    public boolean claimPending = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fm_purchase_offer, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateDialog builds the dialog, so the custom theme is applied to it.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.NewcomerOfferStyle);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // A window feature has to be requested before any content is set on the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // There is no dialog or window when the fragment is not shown as a dialog, so all window
        // setup is skipped in that case.
        if (dialog != null && dialog.getWindow() != null) {
            // Get the Window object from the Dialog
            Window window = dialog.getWindow();

            // Apply layout parameters for full screen
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


            // A transparent window background lets the layout's own background fill the screen
            // instead of the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Without this flag, the status and navigation bar colours set below have no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // STEP 1: Clear flag for translucent status bar
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // STEP 2: Make status bar and nav bar transparent (edge-to-edge)
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);

            // STEP 3: Enable layout behind system bars
            View decorView = window.getDecorView();
            // These layout flags let the content draw under the status and navigation bars without
            // hiding them, and STABLE keeps the reported insets steady.
            int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(systemUiVisibility);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.anchorView);
        claimButton = view.findViewById(R.id.btnOfferClaimNow);

        Bundle bundle_sub_viewed_trigger = new Bundle();
        bundle_sub_viewed_trigger.putString("trigger", "newcomer_offer");
        // Runs on every view creation, so a recreated view logs the event again.
        AnalyticsLogger.logEvent(bundle_sub_viewed_trigger, "subscription_viewed");

        View statusBarSpacer = view.findViewById(R.id.offer_status_bar_spacer);

        if (statusBarSpacer != null) {
            // Posting defers the inset work until the view has been attached.
            view.post(new StatusBarInsetApplier(
                    this,
                    view,
                    statusBarSpacer,
                    7
            ));
        }
        if (getDialog() != null && getDialog().getWindow() != null) {
            View rootView = getDialog().getWindow().getDecorView();
            EdgeToEdgeUtils.applyEdgeToEdge(rootView, view);
        }

        GradientStrokeTextViewForAppStartup edt_offerPercentLabel = view.findViewById(R.id.txtDiscount);
        // Fixed text, not taken from any price.
        if (edt_offerPercentLabel != null) edt_offerPercentLabel.setText("100");

        ImageView btnClose = view.findViewById(R.id.btnClose);
        if (btnClose != null) {
            btnClose.setAlpha(1.0f);

            btnClose.setOnClickListener(new OfferClickListener(this,0));
        }

        TextView txtOfferPriceWeek = view.findViewById(R.id.txtOfferPriceWeek);
        TextView txtTwelveOfferPrice = view.findViewById(R.id.txtTwelveOfferPrice);
        TextView txtTwelveOriginalPrice = view.findViewById(R.id.txtTwelveOriginalPrice);

        // Fetch prices directly from BillingRepository cache
        BillingRepository repository = BillingRepository.getInstance(requireContext());
        // getValue returns null when no price list has been set yet.
        List<ProductDetails> currentPrices = repository.priceList.getValue();

        // If cache is empty, observe until data arrives
        if (currentPrices == null || currentPrices.isEmpty()) {
            // The observer is bound to the view lifecycle, so it is removed with the view, and it
            // fires again on every later price update.
            repository.priceList.observe(getViewLifecycleOwner(), prices ->
                    updatePriceTexts(txtTwelveOfferPrice, txtTwelveOriginalPrice, txtOfferPriceWeek, prices));
        } else {
            // Cache already populated
            updatePriceTexts(txtTwelveOfferPrice, txtTwelveOriginalPrice, txtOfferPriceWeek, currentPrices);
        }

        if (claimButton != null) claimButton.setOnClickListener(new OfferClickListener(this, 1));

        // Restore Button
        TextView txtRestore = view.findViewById(R.id.txtRestore);
        if (txtRestore != null) txtRestore.setOnClickListener(new OfferClickListener(this, 2));

        // Terms of Use Link
        TextView txtViewTermsOfUseLink = view.findViewById(R.id.txtViewTermsOfUseLink);
        if (txtViewTermsOfUseLink != null)
            txtViewTermsOfUseLink.setOnClickListener(new OfferClickListener(this, 4));

        // Privacy Policy Link
        TextView txtViewPrivacyPolicyLink = view.findViewById(R.id.txtViewPrivacyPolicyLink);
        if (txtViewPrivacyPolicyLink != null)
            txtViewPrivacyPolicyLink.setOnClickListener(new OfferClickListener(this, 3));

        // Observe purchase status
        repository.purchaseStatus.observe(getViewLifecycleOwner(), new ObserverCallback(this,1));
    }

    /**
     * The prices argument is only checked for null; the labels come from the repository's
     * "bcm_pro_yearly" product, using the first offer and its first paid pricing phase. For
     * example, 29,990,000 micros gives "29.99/year", an original price of 59.98 and about 0.58 per
     * week.
     */
    public final void updatePriceTexts(TextView txtPrice, TextView txtOriginalPrice, TextView txtWeekly, List<ProductDetails> prices) {
        if (prices == null) return;
        Context context = requireContext();

        ProductDetails yearly = BillingRepository.getInstance(context).getProductDetails("bcm_pro_yearly");

        if (yearly != null) {
            List<ProductDetails.SubscriptionOfferDetails> offers = yearly.getSubscriptionOfferDetails();

            if (offers != null && !offers.isEmpty()) {
                List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();

                // Iterate to find the billed phase
                for (ProductDetails.PricingPhase phase : phases) {
                    // Phases priced at zero, such as a free trial, are skipped.
                    if (phase.getPriceAmountMicros() > 0) {
                        String formattedPrice = phase.getFormattedPrice();
                        // Micros are divided by one million to get the yearly amount, and then by
                        // 52 to get a weekly amount.
                        double weeklyValue = (phase.getPriceAmountMicros() / 1000000.0) / 52.0;

                        if (txtPrice != null) txtPrice.setText(formattedPrice + "/year");

                        if (txtOriginalPrice != null) {
                            // The "original" price is twice the billed amount and is shown with
                            // the currency code rather than a symbol, for example "USD 59.98".
                            long original = phase.getPriceAmountMicros() * 2;
                            String currencyCode = phase.getPriceCurrencyCode();
                            txtOriginalPrice.setText(String.format(Locale.getDefault(), "%s %.2f", currencyCode, original / 1000000.0));
                        }

                        if (txtWeekly != null) {
                            // The default locale decides the decimal separator, so some locales
                            // show a comma.
                            txtWeekly.setText(String.format(Locale.getDefault(), "%.2f/week", weeklyValue));
                        }

                        break; // Exit loop once found
                    }
                }
            }
        }
    }

    /**
     * Half alpha with clicks disabled while busy, restored otherwise; does nothing before the view
     * is created.
     */
    public final void setClaimButtonBusy(boolean busy) {
        if (claimButton != null) {
            claimButton.setAlpha(busy ? 0.5f : 1f);
            claimButton.setEnabled(!busy);
        }
    }
}
