package controls;

import com.sk.businesscardmaker.editor.fm.ShapeMenuFragment;

import gradient.ProgressListener;

/** Slider listeners, by index: 8 the shape menu's stroke width. */
public class ArrowPanelListener implements ProgressListener {
    private final Object owner;
    private final int index;

    public ArrowPanelListener(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onProgressChanged(int value, boolean fromUser) {
        if (index == 8) {
            ShapeMenuFragment fragment = (ShapeMenuFragment) owner;
            ShapeMenuFragment.getShapeCreatorView(fragment).setStrokeWidth(value);
            ShapeMenuFragment.getStrokeWidthLabel(fragment).setValue(value);
        }
    }
}
