/*
 * Turns a selected segment index into a Paint stroke cap and passes it to the fragment of
 * BezierTools. That fragment must implement BezierActionListener, or the cast fails.
 */
package selection;

import android.graphics.Paint;

import com.sk.businesscardmaker.view.BezierTools;

import bezier.BezierActionListener;
import gradient.DelayedAction;

/** BezierTools' stroke cap selector: 0 round, 1 butt, else square. */
public class DialogHost implements DelayedAction {
    private final BezierTools tools;

    public DialogHost(BezierTools tools, int index) {
        this.tools = tools;
    }

    @Override
    public void onSegmentSelected(int index) {
        // Any index other than 0 or 1, negatives included, gives SQUARE.
        Paint.Cap cap = index == 0 ? Paint.Cap.ROUND : index == 1 ? Paint.Cap.BUTT : Paint.Cap.SQUARE;
        ((BezierActionListener) tools.fragment).setStrokeCap(cap);
    }
}
