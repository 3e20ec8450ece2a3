/*
 * Shared click listener for the home tab's template-language dialogs, where type selects whether
 * the click opens the picker or applies the tapped language.
 */
package catalog;

import android.content.DialogInterface;

import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.home_fragment.HomeFragment;

/** The template-language dialogs of the home tab: 0 opens the picker, 1 takes the chosen language. */
public class HomeDialogListener implements DialogInterface.OnClickListener {
    public final HomeFragment fragment;
    public final int type;

    public HomeDialogListener(HomeFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                fragment.showLanguagePicker();
                break;
            case 1:
                // which is the tapped row's index into languageItems, so the dialog must list
                // languages in that list's order.
                String code = fragment.languageItems.get(which).getCode();
                SessionManager.getInstance(fragment.requireContext()).setTemplateLocale(code);
                dialog.dismiss();
                // The new code is stored before the reload, and the catalog reloads with the
                // fragment's current ratio and image type.
                fragment.loadPosters(fragment.ratio, fragment.imageType);
                break;
        }
    }
}
