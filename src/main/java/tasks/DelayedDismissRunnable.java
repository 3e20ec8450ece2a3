/*
 * Runs one of several task codes. Codes 13 and 14 show a ProgressDialog if the fragment is still
 * attached. Code 6 reads stored price texts on the calling thread, then posts to the main thread
 * to fill the paywall's price fields and views and to call selectPlan again. Any other code does
 * nothing. target and context are cast differently for each code, so the caller must pass the
 * matching types.
 */
package tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.sk.businesscardmaker.inapp.PaywallBottomSheetFragment;

import billing.ProductPriceUpdateTask;

/**
 * Background task 6 (the paywall, its app context): reads the price texts stored by
 * ProductPriceUpdateTask and shows them while the store has sent no products.
 */
public final class DelayedDismissRunnable implements Runnable {

    private final int task;
    private final Object target;
    private final Object context;

    public DelayedDismissRunnable(int task, Object target, Object context) {
        this.task = task;
        this.target = target;
        this.context = context;
    }

    @Override
    public void run() {
        // 13, 14: a background download still running after a moment shows its progress dialog.
        if (task == 13 || task == 14) {
            if (((androidx.fragment.app.Fragment) target).isAdded()) ((android.app.ProgressDialog) context).show();
            return;
        }
        if (task != 6) return;
        PaywallBottomSheetFragment f = (PaywallBottomSheetFragment) target;
        SharedPreferences prefs = ((Context) context)
                .getSharedPreferences(ProductPriceUpdateTask.PREFS, Context.MODE_PRIVATE);
        String yearlyPrice = prefs.getString("yearly_price", "");
        // If both the yearly and monthly texts are empty, nothing is posted and the sheet keeps
        // what it shows.
        if (yearlyPrice.isEmpty() && prefs.getString("monthly", "").isEmpty()) return;
        // The values are read here, off the main thread, and kept in locals for the posted block.
        String yearlyBilled = prefs.getString("yearly_billed", "");
        String yearlyEquivalent = prefs.getString("yearly_equivalent", "");
        String yearlyFinePrint = prefs.getString("yearly_fine_print", "");
        String monthly = prefs.getString("monthly", "");
        String threeMonth = prefs.getString("three_month", "");
        String sixMonth = prefs.getString("six_month", "");
        String lifetime = prefs.getString("lifetime", "");
        // Views may only be changed on the main thread, so the update is posted to its looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Store prices that arrived meanwhile win over the stored texts
            if (!f.isAdded() || f.getView() == null || !f.monthlyPriceText.isEmpty()
                    || !f.yearlyPriceText.isEmpty()) return;
            // By this point the sheet is attached, has a view, and has no store prices yet.
            f.yearlyPriceText = yearlyPrice;
            f.yearlyBilledText = yearlyBilled;
            f.yearlyEquivalentText = yearlyEquivalent;
            f.yearlyFinePrintText = yearlyFinePrint;
            f.monthlyPriceText = monthly;
            f.threeMonthPriceText = threeMonth;
            f.sixMonthPriceText = sixMonth;
            f.lifetimePriceText = lifetime;
            if (f.tvYearlyOriginalPrice != null) f.tvYearlyOriginalPrice.setText(yearlyPrice);
            if (f.tvYearlyPricePerWeek != null) f.tvYearlyPricePerWeek.setText(yearlyBilled);
            if (f.tvYearlyFullPrice != null) f.tvYearlyFullPrice.setText(yearlyEquivalent);
            if (f.tvMonthlyPrice != null) f.tvMonthlyPrice.setText(monthly);
            if (f.tvThreeMonthPrice != null) f.tvThreeMonthPrice.setText(threeMonth);
            if (f.tvSixMonthPrice != null) f.tvSixMonthPrice.setText(sixMonth);
            // The lifetime text is replaced only when a stored one exists; the other views may be
            // set to empty text.
            if (f.lifetimePrice != null && !lifetime.isEmpty()) f.lifetimePrice.setText(lifetime);
            // Called after every text is in place, so selectPlan works with the new values for the
            // plan already selected.
            f.selectPlan(f.selectedProductId);
        });
    }
}
