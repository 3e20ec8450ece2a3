package listeners;

import android.widget.CompoundButton;

import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.setting.SettingFragment;

/**
 * Settings switches that need the screen: 0 notifications (stored under "3_day", the key the
 * screen reads back), 1 canvas snapping.
 */
public final class CompoundChangeListener implements CompoundButton.OnCheckedChangeListener {

    private final SettingFragment fragment;
    private final int which;

    public CompoundChangeListener(SettingFragment fragment, int which) {
        this.fragment = fragment;
        this.which = which;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SessionManager sm = SessionManager.getInstance(buttonView.getContext());
        if (which == 0) {
            sm.getTinyDB().putBoolean("3_day", isChecked);
        } else if (which == 1) {
            sm.setCanvasSnappingEnabled(isChecked);
        }
    }
}
