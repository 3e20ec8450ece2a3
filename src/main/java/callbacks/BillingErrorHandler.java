package callbacks;

import android.util.Log;

import billing.BillingRepository;

/**
 * Error callback of BillingRepository.refresh (4, the paywall): the sheet keeps its cached
 * prices, so the message is only logged.
 */
public final class BillingErrorHandler implements BillingRepository.Callback<String> {

    private final int source;

    public BillingErrorHandler(int source) {
        this.source = source;
    }

    @Override
    public void onResult(String message) {
        Log.w("BillingRepository", "refresh failed (" + source + "): " + message);
    }
}
