/*
 * When run, writes eight paywall price strings into the "paywall_prices" preferences so that a
 * later paywall can fill its labels before the store answers. The task code must be 0, because any
 * other code makes run do nothing.
 */
package billing;

import android.content.Context;

/**
 * Stores the paywall's price texts (0) so the next paywall shows them before the store answers.
 */
public final class ProductPriceUpdateTask implements Runnable {

    /**
     * Preference file name; code that reads the stored prices must open the same name.
     */
    public static final String PREFS = "paywall_prices";

    private final Context context;
    private final String yearlyPrice, yearlyBilled, yearlyEquivalent, yearlyFinePrint;
    private final String monthly, threeMonth, sixMonth, lifetime;
    /**
     * run acts only on 0.
     */
    private final int task;

    public ProductPriceUpdateTask(Context context, String yearlyPrice, String yearlyBilled,
                                  String yearlyEquivalent, String yearlyFinePrint, String monthly,
                                  String threeMonth, String sixMonth, String lifetime, int task) {
        this.context = context;
        this.yearlyPrice = yearlyPrice;
        this.yearlyBilled = yearlyBilled;
        this.yearlyEquivalent = yearlyEquivalent;
        this.yearlyFinePrint = yearlyFinePrint;
        this.monthly = monthly;
        this.threeMonth = threeMonth;
        this.sixMonth = sixMonth;
        this.lifetime = lifetime;
        this.task = task;
    }

    @Override
    public void run() {
        if (task != 0) return;
        // apply writes asynchronously, so run returns before the values reach disk. A null price
        // passed in removes its key rather than storing text.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("yearly_price", yearlyPrice)
                .putString("yearly_billed", yearlyBilled)
                .putString("yearly_equivalent", yearlyEquivalent)
                .putString("yearly_fine_print", yearlyFinePrint)
                .putString("monthly", monthly)
                .putString("three_month", threeMonth)
                .putString("six_month", sixMonth)
                .putString("lifetime", lifetime)
                .apply();
    }
}
