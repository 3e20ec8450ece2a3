/*
 * Observes one BillingRepository LiveData for the paywall sheet, chosen by kind. Product lists are
 * bound to the sheet, and purchase states end its loading state. Both paths return at once when
 * the fragment is not added, because they touch its views and context.
 */
package billing;

import androidx.lifecycle.Observer;

import com.android.billingclient.api.ProductDetails;
import com.sk.businesscardmaker.inapp.PaywallBottomSheetFragment;

import java.util.List;

import utils.ToastUtils;

/**
 * Paywall observers of the repository: 0 the product list, 1 the purchase state.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class BillingObserver implements Observer {

    private final PaywallBottomSheetFragment fragment;
    private final int kind;

    public BillingObserver(PaywallBottomSheetFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        if (!fragment.isAdded()) return;
        if (kind == 0) {
            List<ProductDetails> list = (List<ProductDetails>) value;
            // A null or empty list leaves the sheet's current products in place, so a failed query
            // does not blank it.
            if (list != null && !list.isEmpty()) fragment.bindProducts(list);
            return;
        }
        BillingRepository.PurchaseState state = (BillingRepository.PurchaseState) value;
        // Only a purchase started from this sheet (CTA disabled while loading) reports its end
        boolean waiting = fragment.btnCta != null && !fragment.btnCta.isEnabled();
        // PURCHASED is handled even when nothing was waiting. A restore or a purchase started
        // elsewhere also moves the sheet to its pro state.
        if (state == BillingRepository.PurchaseState.PURCHASED) {
            fragment.proActive = true;
            fragment.setLoading(false);
            fragment.showProState();
        } else if (waiting && state != BillingRepository.PurchaseState.IDLE) {
            fragment.setLoading(false);
            if (state == BillingRepository.PurchaseState.FAILED) {
                ToastUtils.show(fragment.requireContext(), 0, "Purchase failed: "
                        + BillingRepository.getInstance(fragment.requireContext()).lastError);
            }
        }
    }
}
