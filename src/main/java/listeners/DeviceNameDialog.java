package listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.bumptech.glide.e;
import com.sk.businesscardmaker.setting.SettingFragment;
import com.sk.businesscardmaker.sticker.BaseFragmentActivity;

/**
 * OK of the app language dialog (0): stores the chosen code where the locale helper reads it
 * and reopens Home and Settings so both show the new language.
 */
public final class DeviceNameDialog implements DialogInterface.OnClickListener {

    private final SettingFragment fragment;
    private final String[] codes;
    private final int[] selected;
    private final int which;

    public DeviceNameDialog(SettingFragment fragment, String[] codes, int[] selected, int which) {
        this.fragment = fragment;
        this.codes = codes;
        this.selected = selected;
        this.which = which;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        Activity host = fragment.hostActivity;
        if (which != 0 || host == null || host.isFinishing()) return;
        String code = codes[selected[0]];
        if (code.equals(e.appLanguage(host))) return;
        PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putString(e.KEY_APP_LANGUAGE, code).commit();
        // Home by name: it is the task's root screen under Settings
        Intent home = new Intent().setClassName(host, "com.sk.businesscardmaker.ui.main.HomeActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Intent settings = new Intent(host, BaseFragmentActivity.class)
                .putExtra("EXTRA_FRAGMENT_SIGNUP", 1);
        host.startActivities(new Intent[]{home, settings});
        host.finish();
    }
}
