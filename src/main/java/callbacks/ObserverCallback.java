/*
 * Observes the billing purchase state for the newcomer offer dialog and acts only when kind is 1
 * and the dialog is attached. A purchase frees the claim button and closes the dialog. A failure
 * or cancel frees the button only while the dialog's claimPending flag, set by the claim button,
 * is on; a failure also shows BillingRepository's lastError in a toast.
 */
package callbacks;

import androidx.lifecycle.Observer;

import com.sk.businesscardmaker.inapp.NewcomerOfferDialog;

import billing.BillingRepository;
import utils.ToastUtils;

/**
 * Newcomer offer's purchase-state observer (1): closes on a purchase, frees the claim button
 * when the claim fails or is cancelled.
 */
public final class ObserverCallback implements Observer<BillingRepository.PurchaseState> {

    private final NewcomerOfferDialog dialog;
    private final int kind;

    public ObserverCallback(NewcomerOfferDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onChanged(BillingRepository.PurchaseState state) {
        if (kind != 1 || !dialog.isAdded()) return;
        // PURCHASED closes the dialog whether or not this dialog started the claim.
        if (state == BillingRepository.PurchaseState.PURCHASED) {
            dialog.setClaimButtonBusy(false);
            dialog.dismissAllowingStateLoss();
        } else if (dialog.claimPending && (state == BillingRepository.PurchaseState.FAILED
                || state == BillingRepository.PurchaseState.CANCELED)) {
            // Clearing the flag means a later failure that did not come from this claim is
            // ignored.
            dialog.claimPending = false;
            dialog.setClaimButtonBusy(false);
            if (state == BillingRepository.PurchaseState.FAILED) {
                // lastError is read from the repository singleton at the moment the failure is
                // observed.
                ToastUtils.show(dialog.requireContext(), 0, "Purchase failed: "
                        + BillingRepository.getInstance(dialog.requireContext()).lastError);
            }
        }
    }
}
