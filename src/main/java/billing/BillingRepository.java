/*
 * Wraps one BillingClient for the whole app, held by a double-checked singleton that keeps the
 * application context. Store work goes through whenConnected. It runs a task at once when the
 * client is ready, or queues it and starts a single connection whose setup callback drains the
 * queue. Product details and owned purchases come from chained async queries, subscriptions first,
 * then the in-app lifetime product. Results are posted to the main thread before they reach
 * LiveData or callbacks. Pro status is decided only from purchases whose ids are in SUBS_IDS or
 * LIFETIME_ID, and purchased ones are acknowledged.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.sk.businesscardmaker.data.local.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's store access over Play Billing: the pro products and their prices, the purchase
 * flow and the pro state. Every change of the pro state is written to
 * SessionManager.setAdFreePurchased, which the other screens read.
 */
public final class BillingRepository implements PurchasesUpdatedListener, BillingClientStateListener {

    private static final String TAG = "BillingRepository";

    /**
     * These ids are queried as SUBS products. Together with LIFETIME_ID they are the only ids
     * isProPurchase counts. An id the store does not know simply never appears in products.
     */
    public static final String[] SUBS_IDS = {
            "bcm_pro_yearly", "bcm_pro_monthly", "bcm_pro_three_month", "bcm_pro_six_month"};
    public static final String LIFETIME_ID = "bcm_pro_lifetime";

    public enum PurchaseState { IDLE, PENDING, PURCHASED, CANCELED, FAILED }

    /** Result of restorePurchases and refresh: the pro state, or an error message. */
    public interface Callback<T> {
        void onResult(T value);
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile BillingRepository instance;

    public final MutableLiveData<List<ProductDetails>> products = new MutableLiveData<>();
    // NewcomerOfferDialog reads the same list under this name
    public final LiveData<List<ProductDetails>> priceList = products;
    public final MutableLiveData<PurchaseState> purchaseState = new MutableLiveData<>(PurchaseState.IDLE);
    public final LiveData<PurchaseState> purchaseStatus = purchaseState;
    /**
     * Seeded from SessionManager in the constructor, so screens see the last stored state before
     * the store answers.
     */
    public final MutableLiveData<Boolean> premiumState = new MutableLiveData<>();

    /** Message of the last failed purchase attempt, shown by the screens that started it. */
    public String lastError = "";

    private final Context appContext;
    private final BillingClient billingClient;
    /**
     * The pending queue and the connecting flag are only touched from tasks this main-looper
     * handler runs. LiveData writes also reach the main thread through it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pendingOnConnect = new ArrayList<>();
    /**
     * Stops several callers from each starting a connection. It is cleared on the setup result and
     * on disconnect.
     */
    private boolean connecting = false;

    private BillingRepository(Context context) {
        // The application context is kept so the long-lived singleton holds no activity.
        appContext = context.getApplicationContext();
        SessionManager sm = SessionManager.getInstance(appContext);
        premiumState.setValue(sm.isAdFreePurchased());
        // The repository is its own purchase listener. Enabling pending one-time purchases lets
        // PENDING purchases reach onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(appContext)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    /**
     * The first caller's context builds the instance; contexts passed later are not used.
     */
    public static BillingRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (BillingRepository.class) {
                if (instance == null) {
                    instance = new BillingRepository(context);
                }
            }
        }
        return instance;
    }

    /** Called once from the application: connects and loads products and owned purchases. */
    public static void initialize(Context context) {
        BillingRepository repo = getInstance(context);
        // With null callbacks, the outcome only shows through products and premiumState.
        repo.refresh(null, null, 0);
    }

    public boolean isPro() {
        return Boolean.TRUE.equals(premiumState.getValue());
    }

    public ProductDetails getProductDetails(String productId) {
        List<ProductDetails> list = products.getValue();
        if (list == null) return null;
        for (ProductDetails pd : list) {
            if (pd.getProductId().equals(productId)) return pd;
        }
        return null;
    }

    /**
     * Reloads products and owned purchases. onSuccess gets the pro state, onError the store's
     * message. flags: 0 = both callbacks given (callers pass 0).
     */
    public void refresh(Callback<Boolean> onSuccess, Callback<String> onError, int flags) {
        // Both queries run only once connected. queryProducts and queryOwned then proceed side by
        // side, each chaining its own async calls.
        whenConnected(() -> {
            queryProducts();
            queryOwned(onSuccess, onError);
        }, onError);
    }

    /** Asks the store for the purchases the account owns and sets the pro state from them. */
    public void restorePurchases(Callback<Boolean> onSuccess, Callback<String> onError, int flags) {
        whenConnected(() -> queryOwned(onSuccess, onError), onError);
    }

    /**
     * Starts the store's purchase flow for one product. Without a connection or the product's
     * details there is nothing to buy: purchaseState turns FAILED with the reason.
     */
    public void launchPurchase(Activity activity, String productId) {
        ProductDetails pd = getProductDetails(productId);
        // An unready client is reported before a missing product. A product is also missing when
        // its id has not yet arrived in products because the details query has not returned.
        if (!billingClient.isReady() || pd == null) {
            fail(billingClient.isReady() ? "Product not available: " + productId
                    : "Store not available");
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder params =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(pd);
        // A subscription needs an offer token, and the first offer is used. The lifetime product
        // has no subscription offers, so it goes without one.
        if (pd.getSubscriptionOfferDetails() != null && !pd.getSubscriptionOfferDetails().isEmpty()) {
            params.setOfferToken(pd.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        BillingFlowParams flow = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params.build()))
                .build();
        BillingResult result = billingClient.launchBillingFlow(activity, flow);
        // Only a failure to open the flow is reported here; the purchase result itself arrives in
        // onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            fail(result.getDebugMessage());
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        // An OK code with a null list fails this test and falls through to fail, so purchaseState
        // turns FAILED.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            boolean pro = false;
            boolean pending = false;
            for (Purchase p : purchases) {
                if (!isProPurchase(p)) continue;
                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    pro = true;
                    acknowledge(p);
                } else if (p.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    pending = true;
                }
            }
            // A purchased item wins over a pending one in the same batch. A batch with no pro
            // purchase in either state leaves purchaseState unchanged.
            if (pro) {
                setPro(true);
                setState(PurchaseState.PURCHASED);
            } else if (pending) {
                setState(PurchaseState.PENDING);
            }
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            setState(PurchaseState.CANCELED);
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The store reports the product as already owned, so owned purchases are re-read to
            // set the pro state. purchaseState is not changed on this path.
            restorePurchases(null, null, 0);
        } else {
            fail(result.getDebugMessage());
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult result) {
        connecting = false;
        // The queue is copied and emptied, and connecting cleared, before any task runs. A later
        // whenConnected call can then start a new connection after a failed setup.
        List<Runnable> waiting = new ArrayList<>(pendingOnConnect);
        pendingOnConnect.clear();
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Billing setup: " + result.getResponseCode() + " " + result.getDebugMessage());
        }
        // Each waiting call checks isReady itself and reports its own error
        for (Runnable r : waiting) r.run();
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only the flag is reset. The next whenConnected call that finds the client not ready
        // reconnects. Tasks already queued wait for a setup result.
        connecting = false;
    }

    private void whenConnected(Runnable task, Callback<String> onError) {
        // Posting to the main looper serializes access to pendingOnConnect and connecting, which
        // have no locking of their own.
        mainHandler.post(() -> {
            Runnable guarded = () -> {
                // isReady is checked again when the task runs, because queued tasks also run after
                // a failed setup.
                if (billingClient.isReady()) {
                    task.run();
                } else if (onError != null) {
                    onError.onResult("Store not available");
                }
            };
            if (billingClient.isReady()) {
                guarded.run();
                return;
            }
            pendingOnConnect.add(guarded);
            if (!connecting) {
                connecting = true;
                billingClient.startConnection(this);
            }
        });
    }

    /**
     * Each query adds its list only on OK, so a failed subscription query still lets the lifetime
     * product be published, and the reverse.
     */
    private void queryProducts() {
        List<QueryProductDetailsParams.Product> subs = new ArrayList<>();
        for (String id : SUBS_IDS) {
            subs.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id).setProductType(BillingClient.ProductType.SUBS).build());
        }
        // Synchronized because the query callbacks need not run on the main thread.
        final List<ProductDetails> found = Collections.synchronizedList(new ArrayList<>());
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(subs).build(),
                (subsResult, subsList) -> {
                    if (subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        found.addAll(subsList);
                    }
                    List<QueryProductDetailsParams.Product> inapp = Collections.singletonList(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(LIFETIME_ID).setProductType(BillingClient.ProductType.INAPP).build());
                    billingClient.queryProductDetailsAsync(
                            QueryProductDetailsParams.newBuilder().setProductList(inapp).build(),
                            (inappResult, inappList) -> {
                                if (inappResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    found.addAll(inappList);
                                }
                                // If both queries fail or return nothing, products keeps its
                                // previous value. A copy of the list is posted to the main thread
                                // for setValue.
                                if (!found.isEmpty()) post(() -> products.setValue(new ArrayList<>(found)));
                            });
                });
    }

    /**
     * Subscriptions and in-app purchases are both fetched before deciding, so either a
     * subscription alone or the lifetime product alone gives pro.
     */
    private void queryOwned(Callback<Boolean> onSuccess, Callback<String> onError) {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (subsResult, subsOwned) -> billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                        (inappResult, inappOwned) -> {
                            // One failed query aborts the whole check: the pro state is left as it
                            // was. onError gets the failing message, the subscription one taking
                            // precedence.
                            if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                                    || inappResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                String message = subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                                        ? subsResult.getDebugMessage() : inappResult.getDebugMessage();
                                if (onError != null) post(() -> onError.onResult(message));
                                return;
                            }
                            List<Purchase> owned = new ArrayList<>(subsOwned);
                            owned.addAll(inappOwned);
                            boolean pro = false;
                            for (Purchase p : owned) {
                                if (isProPurchase(p) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    pro = true;
                                    acknowledge(p);
                                }
                            }
                            // A successful answer with no purchased pro item sets pro to false, so
                            // the stored state can also be cleared here.
                            final boolean isPro = pro;
                            post(() -> {
                                setPro(isPro);
                                if (onSuccess != null) onSuccess.onResult(isPro);
                            });
                        }));
    }

    /**
     * A purchase counts as pro when any one of its product ids matches.
     */
    private boolean isProPurchase(Purchase p) {
        for (String id : p.getProducts()) {
            if (LIFETIME_ID.equals(id)) return true;
            for (String sub : SUBS_IDS) {
                if (sub.equals(id)) return true;
            }
        }
        return false;
    }

    private void acknowledge(Purchase p) {
        // Purchases already acknowledged are skipped. The result is only logged, so a failed
        // acknowledge does not change the pro state.
        if (p.isAcknowledged() || !billingClient.isReady()) return;
        billingClient.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build(),
                r -> Log.d(TAG, "acknowledge: " + r.getResponseCode()));
    }

    private void setPro(boolean pro) {
        // SessionManager is written at once on the calling thread; premiumState follows on the
        // main thread.
        SessionManager.getInstance(appContext).setAdFreePurchased(pro);
        post(() -> premiumState.setValue(pro));
    }

    private void fail(String message) {
        // null becomes empty so screens that append lastError to a message never show "null".
        lastError = message == null ? "" : message;
        setState(PurchaseState.FAILED);
    }

    private void setState(PurchaseState state) {
        post(() -> purchaseState.setValue(state));
    }

    /**
     * On the main thread the block runs inline. In queryOwned this means premiumState is already
     * set when onSuccess runs in the same posted block. From other threads the block is queued.
     */
    private void post(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
