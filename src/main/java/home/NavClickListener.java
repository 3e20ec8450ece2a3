/*
 * Reacts to taps on Home's header buttons by the type given at construction; any type other than
 * 0, 1 or 2 does nothing.
 */
package home;

import android.content.Intent;
import android.view.View;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.inapp.PaywallBottomSheetFragment;
import com.sk.businesscardmaker.sticker.BaseFragmentActivity;
import com.sk.businesscardmaker.ui.main.HomeActivity;

/** Home's header buttons. 0: Settings, 1: Search tab, 2: Premium. */
public final class NavClickListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final int type;

    public NavClickListener(HomeActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                // Opens BaseFragmentActivity with EXTRA_FRAGMENT_SIGNUP set to 1, which that
                // activity reads to choose what it shows.
                activity.startActivity(new Intent(activity, BaseFragmentActivity.class)
                        .putExtra("EXTRA_FRAGMENT_SIGNUP", 1));
                break;
            case 1:
                activity.navigateTo(R.id.home_search);
                break;
            case 2:
                // The tag "home_premium" sets this paywall apart from the one shown at launch
                // under "home_launch".
                PaywallBottomSheetFragment.showIfAbsent(activity.getSupportFragmentManager(), "home_premium");
                break;
        }
    }
}
