/*
 * Applies each animation frame to a host chosen by index. Only 5 is handled, feeding the shimmer
 * position of an EditorSkeletonView.
 */
package listeners;

import android.animation.ValueAnimator;

import com.sk.businesscardmaker.view.EditorSkeletonView;

/** Animator update handlers, one per index. */
public class FillUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final Object host;
    private final int index;

    public FillUpdateListener(Object host, int index) {
        this.host = host;
        this.index = index;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        switch (index) {
            case 5:
                EditorSkeletonView skeleton = (EditorSkeletonView) host;
                // The animator must produce Float values for this cast to succeed; invalidate then
                // redraws with the new shimmer position.
                skeleton.shimmerProgress = (float) animation.getAnimatedValue();
                skeleton.invalidate();
                break;
        }
    }
}
