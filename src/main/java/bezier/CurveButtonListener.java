/*
 * Turns slider progress into a fill opacity or a scale. It writes the shown value to the label
 * first, then reports it to the fragment.
 */
package bezier;

import com.sk.businesscardmaker.view.BezierTools;
import com.sk.businesscardmaker.view.OptionLabel;

import gradient.ProgressListener;

/** 1 fill opacity; 0 scale on the logarithmic slider (45 is 100%, every 15 steps doubles). */
public class CurveButtonListener implements ProgressListener {
    private final BezierTools tools;
    private final OptionLabel label;
    private final int index;

    public CurveButtonListener(BezierTools tools, OptionLabel label, int index) {
        this.tools = tools;
        this.label = label;
        this.index = index;
    }

    @Override
    public void onProgressChanged(int value, boolean fromUser) {
        // The cast requires the tools' fragment to implement BezierActionListener. Otherwise it
        // throws ClassCastException.
        BezierActionListener listener = (BezierActionListener) tools.fragment;
        if (index == 1) {
            label.setValue(value);
            listener.setFillOpacity(value);
        } else {
            // Worked: value 45 gives 100*2^0 = 100, 60 gives 200 and 30 gives 50. Value 0 gives
            // round(100*0.125) = 13.
            int pct = (int) Math.round(100 * Math.pow(2, (value - 45) / 15d));
            label.setValue(pct);
            listener.scaleBezier(pct);
        }
    }
}
