package gradient;

import android.animation.ValueAnimator;

import com.sk.businesscardmaker.view.ContinuousScrollableImageView;

/**
 * Moves the two images of a ContinuousScrollableImageView by the animator's progress: index 0
 * along x, index 1 along y. The second image follows one image length behind the first.
 */
public class ScrollUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final ContinuousScrollableImageView view;
    private final int index;

    public ScrollUpdateListener(ContinuousScrollableImageView view, int index) {
        this.view = view;
        this.index = index;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        float progress = (float) animator.getAnimatedValue();
        if (index == 0) {
            float width = view.firstImage.getWidth();
            float tx = width * progress;
            view.firstImage.setTranslationX(tx);
            view.secondImage.setTranslationX(tx + view.scrollSign * width);
        } else {
            float height = view.firstImage.getHeight();
            float ty = height * progress;
            view.firstImage.setTranslationY(ty);
            view.secondImage.setTranslationY(ty + view.scrollSign * height);
        }
    }
}
