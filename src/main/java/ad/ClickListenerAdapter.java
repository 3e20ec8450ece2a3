package ad;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.ui.main.HomeActivity;

import com.sk.businesscardmaker.splash.OnboardingActivity;
import com.sk.businesscardmaker.view.ZoomButton;

/** Click handlers of several screens, one per index. */
public class ClickListenerAdapter implements View.OnClickListener {
    private final Object host;
    private final int index;

    public ClickListenerAdapter(Object host, int index) {
        this.host = host;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 5:
                // an onboarding page's Skip ends onboarding
                ((OnboardingActivity) ((Fragment) host).requireActivity()).finishOnboarding();
                break;
            case 12:
                // the collage source sheet's Cancel
                ((BottomSheetDialog) host).dismiss();
                break;
            case 13: {
                // the collage size chooser's close: back to the Create tab it came from
                Fragment chooser = (Fragment) host;
                HomeActivity home = (HomeActivity) chooser.requireActivity();
                Fragment create = home.getSupportFragmentManager().findFragmentByTag("fragment_create");
                if (create != null) {
                    home.showFragment(create, "fragment_create", home.getString(R.string.nav_title_create));
                }
                home.getSupportFragmentManager().beginTransaction().remove(chooser).commitAllowingStateLoss();
                break;
            }
            case 15:
                // ZoomButton's bar moved: the button's listener applies the chosen level
                ZoomButton zoomButton = (ZoomButton) host;
                if (zoomButton.zoomListener != null) {
                    zoomButton.zoomListener.onZoomLevel(zoomButton.zoomBar.zoom);
                }
                break;
        }
    }
}
