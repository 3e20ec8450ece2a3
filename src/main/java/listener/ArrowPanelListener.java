package listener;

import com.sk.businesscardmaker.editor.fm.BackgroundColorFragment;

import gradient.Gradient;
import gradient.OnColorChangeListener;

/** Listeners of the editor's menus by index; 6: the background colour menu's colour or gradient. */
public class ArrowPanelListener implements OnColorChangeListener {

    private final Object target;
    private final int which;

    public ArrowPanelListener(Object target, int which) {
        this.target = target;
        this.which = which;
    }

    @Override
    public void onColorChanged(int fillType, int color, Gradient gradient) {
        if (which == 6) {
            BackgroundColorFragment f = (BackgroundColorFragment) target;
            f.ensureTransaction();
            if (fillType == 1) {
                BackgroundColorFragment.invokeApplyBackgroundColor(f, color);
            } else {
                BackgroundColorFragment.invokeApplyBackgroundGradient(f, gradient);
            }
        }
    }
}
