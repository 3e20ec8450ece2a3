package controls;

import com.sk.businesscardmaker.editor.fm.ShapeMenuFragment;

import gradient.ProgressListener;

/** Slider listeners, by index: 6 the shape menu's stroke opacity. */
public class DialogHost implements ProgressListener {
    private final Object owner;
    private final int index;

    public DialogHost(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onProgressChanged(int value, boolean fromUser) {
        if (index == 6) {
            ShapeMenuFragment fragment = (ShapeMenuFragment) owner;
            ShapeMenuFragment.getShapeCreatorView(fragment).setStrokeOpacity(value);
            ShapeMenuFragment.getStrokeOpacityLabel(fragment).setValue(value);
        }
    }
}
