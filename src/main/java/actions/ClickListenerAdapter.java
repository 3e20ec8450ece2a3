package actions;

import android.view.View;

import com.sk.businesscardmaker.home_fragment.CategoryBrowserActivity;
import com.sk.businesscardmaker.home_fragment.HomeSearchFragment;
import com.sk.businesscardmaker.inapp.PaywallBottomSheetFragment;

/** Click listeners of several screens, by index. */
public class ClickListenerAdapter implements View.OnClickListener {
    public final Object host;
    public final int type;

    public ClickListenerAdapter(Object host, int type) {
        this.host = host;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 20:
                // poster-pack browser's Pro icon
                PaywallBottomSheetFragment.showIfAbsent(((CategoryBrowserActivity) host).getSupportFragmentManager(), "category_browser_pro");
                break;
            case 21: {
                // search tab error view: show its spinner and load the tags again
                HomeSearchFragment fragment = (HomeSearchFragment) host;
                if (fragment.errorProgressBar != null) fragment.errorProgressBar.setVisibility(View.VISIBLE);
                fragment.reloadFirstPage();
                break;
            }
        }
    }
}
