package drawing;

import android.view.View;

import com.sk.businesscardmaker.view.ArrowPanel;

import java.util.ArrayList;

import tasks.DelayedArrowAction;

/**
 * Puts a saved arrow's ends back into the panel once it is laid out: the saved points are
 * fractions of the given size. Without saved points the arrow takes its default place.
 */
public class RestoreArrowTask implements Runnable {
    private final ArrowPanel panel;
    private final int width;
    private final int height;
    private final ArrayList<String> points;

    public RestoreArrowTask(ArrowPanel panel, int width, int height, ArrayList<String> points) {
        this.panel = panel;
        this.width = width;
        this.height = height;
        this.points = points;
    }

    @Override
    public void run() {
        if (points == null || points.size() < 4) {
            new DelayedArrowAction(panel, 14).run();
            return;
        }
        panel.startPoint.set(Float.parseFloat(points.get(0)) * width, Float.parseFloat(points.get(1)) * height);
        panel.endPoint.set(Float.parseFloat(points.get(2)) * width, Float.parseFloat(points.get(3)) * height);
        panel.curvePoint = gradient.ViewUtils.pointOnLine(panel.startPoint, 0.5f, panel.endPoint, 0);
        panel.lineDirty = panel.startHeadDirty = panel.endHeadDirty = true;
        panel.setVisibility(View.VISIBLE);
        panel.invalidate();
    }
}
