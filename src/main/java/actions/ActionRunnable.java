/*
 * Forwards each colour pick, with its fill type and gradient, to the BezierTools' fragment as its
 * stroke.
 */
package actions;

import com.sk.businesscardmaker.view.BezierTools;

import bezier.BezierActionListener;
import gradient.Gradient;
import gradient.OnColorChangeListener;

/** BezierTools' stroke colour selector. */
public class ActionRunnable implements OnColorChangeListener {
    private final BezierTools tools;

    public ActionRunnable(BezierTools tools, int index) {
        this.tools = tools;
    }

    /**
     * The cast assumes tools.fragment implements BezierActionListener; otherwise a pick throws
     * ClassCastException.
     */
    @Override
    public void onColorChanged(int fillType, int color, Gradient gradient) {
        ((BezierActionListener) tools.fragment).setStroke(fillType, color, gradient);
    }
}
