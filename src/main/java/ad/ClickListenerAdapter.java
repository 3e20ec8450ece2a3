package ad;

import android.view.View;

import androidx.fragment.app.Fragment;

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
