package callbacks;

import androidx.activity.OnBackPressedCallback;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.ui.main.HomeActivity;

/** 4: back on Home goes to the Explore tab first, and from there leaves the app. */
public final class BackPressCallback extends OnBackPressedCallback {
    public final Object target;
    public final int type;

    public BackPressCallback(Object target, int type) {
        super(true);
        this.target = target;
        this.type = type;
    }

    @Override
    public void handleOnBackPressed() {
        if (type != 4) return;
        HomeActivity activity = (HomeActivity) target;
        if (activity.currentNavItem != R.id.nav_home) {
            activity.navigateTo(R.id.nav_home);
        } else {
            activity.finish();
        }
    }
}
