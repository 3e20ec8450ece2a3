/*
 * Turns taps on the newcomer offer dialog's buttons into actions, with the button picked by the
 * action code given at construction: close, start the yearly purchase, restore purchases, or open
 * one of two policy pages. It shares state with the dialog. A claim sets the dialog's claimPending
 * flag and makes its claim button busy, and ObserverCallback on the same dialog later clears both.
 */
package billing;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.sk.businesscardmaker.inapp.NewcomerOfferDialog;

import utils.ToastUtils;

/**
 * Newcomer offer buttons: 0 close, 1 claim, 2 restore, 3 privacy policy, 4 terms of use.
 */
public final class OfferClickListener implements View.OnClickListener {

    private final NewcomerOfferDialog dialog;
    private final int action;

    public OfferClickListener(NewcomerOfferDialog dialog, int action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // A tap that arrives after the dialog has left its host is dropped, because requireContext
        // and requireActivity below would throw.
        if (!dialog.isAdded()) return;
        switch (action) {
            case 0:
                dialog.dismissAllowingStateLoss();
                break;
            case 1:
                // claimPending lets the purchase-state observer tell a failure of this claim apart
                // from other state changes.
                dialog.claimPending = true;
                dialog.setClaimButtonBusy(true);
                BillingRepository.getInstance(dialog.requireContext())
                        .launchPurchase(dialog.requireActivity(), "bcm_pro_yearly");
                break;
            case 2:
                BillingRepository.getInstance(dialog.requireContext()).restorePurchases(pro -> {
                    // The restore answer may arrive after the dialog is gone; getContext is then
                    // null and no toast is shown.
                    if (dialog.getContext() == null) return;
                    ToastUtils.show(dialog.getContext(), 0, pro ? "Purchase restored" : "No purchase to restore");
                    if (pro) dialog.dismissAllowingStateLoss();
                }, message -> {
                    if (dialog.getContext() != null) {
                        ToastUtils.show(dialog.getContext(), 0, "Restore failed: " + message);
                    }
                }, 0);
                break;
            case 3:
                openUrl("https://policies.example/privacy-policy");
                break;
            case 4:
                openUrl("https://policies.example/terms-of-use");
                break;
        }
    }

    /**
     * Any failure to start the view intent, such as no app able to open the link, ends in a toast
     * instead of a crash.
     */
    private void openUrl(String url) {
        try {
            dialog.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            ToastUtils.show(dialog.requireContext(), 0, "Unable to open link");
        }
    }
}
