package pe;

import android.animation.Animator;
import android.view.View;

import com.sk.businesscardmaker.view.ZoomButton;
import com.sk.businesscardmaker.view.ZoomLayout;

/** Animation end handlers of the zoom views, one per index. */
public class ThreeDSliderListener implements Animator.AnimatorListener {
    private final Object host;
    private final int index;

    public ThreeDSliderListener(Object host, int index) {
        this.host = host;
        this.index = index;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (index) {
            case 0:
                // ZoomButton closing: the faded bar leaves the layout
                ZoomButton button = (ZoomButton) host;
                button.zoomBar.setVisibility(View.GONE);
                button.zoomBar.setScaleX(1f);
                break;
            case 1:
                // ZoomLayout animateChild: pin the final transform and redraw the thumbs
                ((ZoomLayout) host).applyTransform();
                break;
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
