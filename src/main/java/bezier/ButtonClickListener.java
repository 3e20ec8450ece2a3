/*
 * Closes the rotate or scale sub-panel. It commits or resets the pending transform through the
 * listener, hides the three secondary control groups, shows the main controls and scrolls back to
 * them.
 */
package bezier;

import android.view.View;

import com.sk.businesscardmaker.view.BezierTools;

/** Rotate/scale sub-panel buttons: 0 applies the transform, 1 cancels it; both go back to the tools. */
public class ButtonClickListener implements View.OnClickListener {
    private final BezierTools tools;
    private final BezierActionListener listener;
    private final int index;

    public ButtonClickListener(BezierTools tools, BezierActionListener listener, int index) {
        this.tools = tools;
        this.listener = listener;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // index 1 gives reset=true, which throws the transform away. Any other index keeps it.
        listener.commitTransform(index == 1);
        tools.rotateControls.setVisibility(View.GONE);
        tools.scaleControls.setVisibility(View.GONE);
        tools.secondControls.setVisibility(View.GONE);
        tools.mainControls.setVisibility(View.VISIBLE);
        BezierTools.scrollToTools(tools);
    }
}
