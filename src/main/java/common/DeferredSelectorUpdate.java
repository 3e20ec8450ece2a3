package common;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.setting.SettingFragment;

import utils.NetworkUtils;
import utils.ToastUtils;

/**
 * Brand kit saved from the settings screen (19): confirms it to the user.
 */
public final class DeferredSelectorUpdate implements Runnable {

    private final SettingFragment fragment;
    private final int which;

    public DeferredSelectorUpdate(SettingFragment fragment, int which) {
        this.fragment = fragment;
        this.which = which;
    }

    @Override
    public void run() {
        if (which == 19 && NetworkUtils.isActivityAlive(fragment.hostActivity) && fragment.isAdded()) {
            ToastUtils.showToast(fragment.hostActivity, 0, fragment.getString(R.string.brand_kit_saved));
        }
    }
}
