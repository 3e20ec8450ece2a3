/*
 * Stores one settings switch's new state in SessionManager, with the setting picked by the index
 * given at construction; any other index does nothing.
 */
package listeners;

import android.widget.CompoundButton;

import com.sk.businesscardmaker.data.local.SessionManager;

/**
 * Settings switches stored straight in SessionManager: 0 grid lines, 1 haptic feedback,
 * 2 safe area.
 */
public final class DatabaseHelper implements CompoundButton.OnCheckedChangeListener {

    private final int which;

    public DatabaseHelper(int which) {
        this.which = which;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The SessionManager comes from the switch's own context, so no screen reference is kept.
        SessionManager sm = SessionManager.getInstance(buttonView.getContext());
        switch (which) {
            case 0:
                sm.setCanvasGridlinesEnabled(isChecked);
                break;
            case 1:
                sm.setHapticFeedbackEnabled(isChecked);
                break;
            case 2:
                sm.setSafeAreaEnabled(isChecked);
                break;
        }
    }
}
