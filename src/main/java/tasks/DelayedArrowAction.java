/*
 * Type 14 sets up a straight horizontal arrow on the panel, from 30% to 70% of its width at half
 * its height, then shows and redraws the panel. Any other type does nothing.
 */
package tasks;

import android.view.View;

import com.sk.businesscardmaker.view.ArrowPanel;

/** Posted steps, by index: 14 places a new arrow across the middle of the laid-out arrow panel. */
public class DelayedArrowAction implements Runnable {
    private final Object target;
    private final int type;

    public DelayedArrowAction(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void run() {
        if (type == 14) {
            ArrowPanel panel = (ArrowPanel) target;
            // The size is real only after layout. Before layout both values are 0, and both points
            // would sit at the origin.
            float w = panel.getWidth();
            float h = panel.getHeight();
            panel.startPoint.set(w * 0.3f, h / 2f);
            panel.endPoint.set(w * 0.7f, h / 2f);
            panel.curvePoint = gradient.ViewUtils.pointOnLine(panel.startPoint, 0.5f, panel.endPoint, 0);
            // All three flags are raised together because both end points moved.
            panel.lineDirty = panel.startHeadDirty = panel.endHeadDirty = true;
            panel.setVisibility(View.VISIBLE);
            panel.invalidate();
        }
    }
}
