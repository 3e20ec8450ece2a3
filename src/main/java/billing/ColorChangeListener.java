package billing;

import android.util.Log;

/**
 * Success callback of BillingRepository.refresh (1, the paywall): the observers show the new
 * state, so this only logs it.
 */
public final class ColorChangeListener implements BillingRepository.Callback<Boolean> {

    private final BillingRepository repository;
    private final int source;

    public ColorChangeListener(BillingRepository repository, int source) {
        this.repository = repository;
        this.source = source;
    }

    @Override
    public void onResult(Boolean pro) {
        Log.d("BillingRepository", "refreshed (" + source + "): pro=" + pro + ", products="
                + (repository.products.getValue() == null ? 0 : repository.products.getValue().size()));
    }
}
