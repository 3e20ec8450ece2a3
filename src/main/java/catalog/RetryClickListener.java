package catalog;

import android.view.View;

import com.sk.businesscardmaker.home_fragment.HomeFragment;

/** Retry on the home tab's error view (0): the catalog loads again; its 🌐 button (1) opens the language picker. */
public class RetryClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final int type;

    public RetryClickListener(HomeFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        if (type == 0) fragment.loadPosters(fragment.ratio, fragment.imageType);
        else if (type == 1) fragment.showLanguagePicker();
    }
}
