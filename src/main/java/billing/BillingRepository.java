package billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;

/** Play Billing connection of the app, one per process. */
public final class BillingRepository {
    private static BillingRepository instance;

    public final BillingClient billingClient;

    private BillingRepository(Context context) {
        billingClient = BillingClient.newBuilder(context)
                .setListener((result, purchases) -> { })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    public static synchronized BillingRepository getInstance(Context context) {
        if (instance == null) instance = new BillingRepository(context.getApplicationContext());
        return instance;
    }

    /** Connects to Play at start. */
    public static void initialize(Context context) {
        BillingRepository repository = getInstance(context);
        repository.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
