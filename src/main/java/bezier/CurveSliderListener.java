/*
 * Passes a slider's raw progress, unchanged, to the label and to the fragment. It sets either the
 * stroke width or the rotation of the selected bezier.
 */
package bezier;

import com.sk.businesscardmaker.view.BezierTools;
import com.sk.businesscardmaker.view.OptionLabel;

import gradient.ProgressListener;

/** 1 stroke width; 0 rotation in degrees. */
public class CurveSliderListener implements ProgressListener {
    private final BezierTools tools;
    private final OptionLabel label;
    private final int index;

    public CurveSliderListener(BezierTools tools, OptionLabel label, int index) {
        this.tools = tools;
        this.label = label;
        this.index = index;
    }

    @Override
    public void onProgressChanged(int value, boolean fromUser) {
        label.setValue(value);
        BezierActionListener listener = (BezierActionListener) tools.fragment;
        // Any index other than 1 goes to rotateBezier, so progress is used directly as degrees.
        if (index == 1) listener.setStrokeWidth(value);
        else listener.rotateBezier(value);
    }
}
