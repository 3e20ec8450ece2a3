package common;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.setting.SettingFragment;

import utils.NetworkUtils;
import utils.ToastUtils;

/**
 * Restore result on the settings screen (5): tells the user what the store answered and
 * updates the pro card.
 */
public final class ColorChangeAdapter {

    private final SettingFragment fragment;
    private final int which;

    public ColorChangeAdapter(SettingFragment fragment, int which) {
        this.fragment = fragment;
        this.which = which;
    }

    public void onRestored(boolean pro) {
        if (which != 5 || !NetworkUtils.isActivityAlive(fragment.hostActivity) || !fragment.isAdded()) return;
        ToastUtils.showToast(fragment.hostActivity, 0,
                fragment.getString(pro ? R.string.settings_restore_done : R.string.settings_restore_nothing));
        fragment.refreshProState();
    }

    public void onRestoreFailed(String message) {
        if (which != 5 || !NetworkUtils.isActivityAlive(fragment.hostActivity) || !fragment.isAdded()) return;
        ToastUtils.showToast(fragment.hostActivity, 0,
                fragment.getString(R.string.settings_restore_failed, message));
    }
}
