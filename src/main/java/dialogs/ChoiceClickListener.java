package dialogs;

import android.content.DialogInterface;

import com.sk.businesscardmaker.setting.SettingFragment;

/**
 * Settings dialog buttons: 1 remembers the tapped language row in the int[] holder, 2 opens the
 * privacy policy from the About dialog.
 */
public final class ChoiceClickListener implements DialogInterface.OnClickListener {

    private final Object target;
    private final int action;

    public ChoiceClickListener(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (action == 1) {
            ((int[]) target)[0] = which;
        } else if (action == 2) {
            ((SettingFragment) target).openPrivacyPolicy();
        }
    }
}
