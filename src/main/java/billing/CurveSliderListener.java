/*
 * Adapts BillingRepository.Callback results to ColorChangeAdapter's restore handlers, one instance
 * per outcome.
 */
package billing;

import common.ColorChangeAdapter;

/**
 * Restore callbacks of the settings screen: 0 the store answered (pro or not), 1 it failed.
 */
@SuppressWarnings("rawtypes")
public final class CurveSliderListener implements BillingRepository.Callback {

    private final BillingRepository repository;
    private final ColorChangeAdapter target;
    private final int which;

    public CurveSliderListener(BillingRepository repository, ColorChangeAdapter target, int which) {
        this.repository = repository;
        this.target = target;
        this.which = which;
    }

    @Override
    public void onResult(Object value) {
        if (which == 0) {
            // The callback value is ignored and isPro is read instead. queryOwned updates
            // premiumState just before calling onSuccess, on the main thread.
            target.onRestored(repository.isPro());
        } else {
            // String.valueOf turns a null message into the text "null".
            target.onRestoreFailed(String.valueOf(value));
        }
    }
}
