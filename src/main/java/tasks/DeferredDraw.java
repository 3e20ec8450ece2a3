package tasks;

import android.graphics.Rect;

import com.sk.businesscardmaker.view.ImageShowPick;

import gradient.ImageItem;

/**
 * Posted steps, by index: 26 shows an item picked in ImportedImageList over the whole picker
 * (its own copy, so the list keeps its cell) with the marker in the middle, and samples it.
 */
public class DeferredDraw implements Runnable {
    private final int type;
    private final Object target;
    private final Object value;

    public DeferredDraw(int type, Object target, Object value) {
        this.type = type;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        if (type == 26) {
            ImageShowPick pick = (ImageShowPick) target;
            ImageItem item = (ImageItem) value;
            ImageItem shown = item.fillType == 2 ? new ImageItem(item.shaderSource) : new ImageItem(item.solidColor);
            shown.rect.set(pick.drawArea);
            shown.area = new Rect();
            pick.drawArea.round(shown.area);
            pick.sourceItem = shown;
            pick.touchPoint.set(shown.area.exactCenterX(), shown.area.exactCenterY());
            pick.sampleColor();
            pick.invalidate();
        }
    }
}
