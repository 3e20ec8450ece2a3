/*
 * Routes editor callbacks to one of two menu fragments, chosen by the index given at construction.
 * With 6, a colour change is applied to the background menu as a solid colour or as a gradient.
 * With 5, arrow-head changes move the arrow menu's start and end selectors to the matching entry.
 * The target is cast to the fragment type that the index implies, so any other index makes every
 * callback do nothing.
 */
package listener;

import com.sk.businesscardmaker.editor.fm.ArrowOptionFragment;
import com.sk.businesscardmaker.editor.fm.BackgroundColorFragment;

import gradient.ArrowShape;
import gradient.Gradient;
import gradient.OnColorChangeListener;

/**
 * Listeners of the editor's menus by index; 6: the background colour menu's colour or gradient;
 * 5: the arrow menu's head selectors follow the arrow panel's heads.
 */
public class ArrowPanelListener implements OnColorChangeListener {

    /**
     * Cast on each call: ArrowOptionFragment for index 5, BackgroundColorFragment for index 6.
     */
    private final Object target;
    private final int which;

    public ArrowPanelListener(Object target, int which) {
        this.target = target;
        this.which = which;
    }

    public void setStartShape(ArrowShape shape) {
        if (which == 5) ArrowOptionFragment.getStartHeadSelector((ArrowOptionFragment) target).setSelected(indexOf(shape));
    }

    public void setEndShape(ArrowShape shape) {
        if (which == 5) ArrowOptionFragment.getEndHeadSelector((ArrowOptionFragment) target).setSelected(indexOf(shape));
    }

    public void onStartArrowHeadChanged(ArrowShape shape) {
        setStartShape(shape);
    }

    public void onEndArrowHeadChanged(ArrowShape shape) {
        setEndShape(shape);
    }

    /** The head's place in ArrowShape.ARROW_TYPES, the selectors' order; 0 when not there. */
    private static int indexOf(ArrowShape shape) {
        // Matching uses the exact runtime class, so a subclass of a listed head type is not found
        // and gives 0; a null shape also gives 0.
        for (int i = 0; i < ArrowShape.ARROW_TYPES.length; i++) {
            if (shape != null && shape.getClass().equals(ArrowShape.ARROW_TYPES[i])) return i;
        }
        return 0;
    }

    @Override
    public void onColorChanged(int fillType, int color, Gradient gradient) {
        if (which == 6) {
            BackgroundColorFragment f = (BackgroundColorFragment) target;
            f.ensureTransaction();
            // fillType 1 takes the solid colour; every other value, unknown types included, passes
            // the gradient on as given.
            if (fillType == 1) {
                BackgroundColorFragment.invokeApplyBackgroundColor(f, color);
            } else {
                BackgroundColorFragment.invokeApplyBackgroundGradient(f, gradient);
            }
        }
    }
}
