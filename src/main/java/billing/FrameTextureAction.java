/*
 * One click listener type for the paywall sheet; the action code fixed at construction picks what
 * a click does. Plan cards select a product id. The purchase button puts the sheet into its
 * loading state and starts BillingRepository's purchase flow for the selected id. Restore asks the
 * repository and reports through toasts. The purchase outcome is handled by the BillingObserver
 * watching purchaseState, not here.
 */
package billing;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.sk.businesscardmaker.inapp.PaywallBottomSheetFragment;

import utils.ToastUtils;

/**
 * Click listener for the paywall's buttons: 0 manage subscription, 1 close, 2 restore,
 * 3 privacy policy, 4 terms of use, 5..9 plan cards, 10 purchase.
 */
public final class FrameTextureAction implements View.OnClickListener {

    /**
     * Indexed by action - 5, so action 9 selects the last id, the lifetime product. The first four
     * ids match BillingRepository.SUBS_IDS in order, and the last matches LIFETIME_ID.
     */
    private static final String[] PLANS = {
            "bcm_pro_yearly", "bcm_pro_monthly", "bcm_pro_three_month", "bcm_pro_six_month", "bcm_pro_lifetime"};

    private final PaywallBottomSheetFragment fragment;
    private final int action;

    public FrameTextureAction(PaywallBottomSheetFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // Clicks after the sheet is detached are dropped, since every action needs its context or
        // views.
        if (!fragment.isAdded()) return;
        switch (action) {
            case 0:
                // The selected product id and the app's package name are sent as query parameters
                // to the store's subscription page.
                openUrl("https://play.google.com/store/account/subscriptions?sku="
                        + fragment.selectedProductId + "&package=" + fragment.requireContext().getPackageName());
                break;
            case 1:
                fragment.dismiss();
                break;
            case 2: {
                fragment.setLoading(true);
                BillingRepository repo = BillingRepository.getInstance(fragment.requireContext());
                repo.restorePurchases(pro -> {
                    fragment.setLoading(false);
                    // The callbacks arrive later. Loading is cleared first, and a sheet that has
                    // lost its context gets no toast.
                    if (fragment.getContext() == null) return;
                    if (pro) {
                        fragment.proActive = true;
                        fragment.showProState();
                        ToastUtils.show(fragment.getContext(), 0, "Purchase restored");
                    } else {
                        ToastUtils.show(fragment.getContext(), 0, "No purchase to restore");
                    }
                }, message -> {
                    fragment.setLoading(false);
                    if (fragment.getContext() != null) {
                        ToastUtils.show(fragment.getContext(), 0, "Restore failed: " + message);
                    }
                }, 0);
                break;
            }
            case 3:
                fragment.openPrivacyPolicy();
                break;
            case 4:
                openUrl("https://policies.example/terms-of-use");
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                fragment.selectPlan(PLANS[action - 5]);
                break;
            case 10:
                // When already pro, the button only closes the sheet instead of buying again.
                if (fragment.proActive) {
                    fragment.dismiss();
                    return;
                }
                // Loading disables the CTA, which is how BillingObserver knows a purchase from
                // this sheet is waiting for its result.
                fragment.setLoading(true);
                BillingRepository.getInstance(fragment.requireContext())
                        .launchPurchase(fragment.requireActivity(), fragment.selectedProductId);
                break;
        }
    }

    private void openUrl(String url) {
        // Any failure to start a viewer, such as no app handling the link, ends in a toast instead
        // of a crash.
        try {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            ToastUtils.show(fragment.requireContext(), 0, "Unable to open link");
        }
    }
}
