package home;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationBarView;
import com.sk.businesscardmaker.ui.main.HomeActivity;

/** A tap on the bottom bar shows its tab; selections made by the code itself are let through. */
public final class BottomNavListener implements NavigationBarView.OnItemSelectedListener {
    public final HomeActivity activity;

    public BottomNavListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (!activity.ignoreNavSelection) activity.navigateTo(item.getItemId());
        return true;
    }
}
