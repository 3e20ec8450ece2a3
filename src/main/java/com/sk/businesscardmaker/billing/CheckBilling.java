package com.sk.businesscardmaker.billing;

import android.app.Activity;

import com.sk.businesscardmaker.pojoClass.OnEventListener;

import billing.BillingRepository;

/**
 * Asks the app's billing whether the user owns a purchase and tells the listener once. Without a
 * store the answer is the pro state already known.
 */
public class CheckBilling {
    private final BillingRepository repository;
    private OnEventListener listener;
    private boolean destroyed;

    public CheckBilling(Activity activity) {
        repository = BillingRepository.getInstance(activity);
    }

    public void onCreate() {
        repository.restorePurchases(this::report, error -> report(repository.isPro()), 0);
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    private void report(boolean isPurchased) {
        if (destroyed || listener == null) return;
        OnEventListener l = listener;
        listener = null;
        l.onEvent(isPurchased);
    }

    /** Stops any answer still on its way; safe to call more than once. */
    public void destroyed() {
        destroyed = true;
        listener = null;
    }
}
