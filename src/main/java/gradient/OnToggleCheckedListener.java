/*
 * Turns the selector's toggle group into a fill mode. Colour and Gradient set the fill type, turn
 * automatic off and show their panel. Auto turns automatic on and hides both panels, leaving the
 * fill type as it was. Every handled button then notifies the selector's listener.
 */
package gradient;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.view.UnifiedColorSelector;

/** UnifiedColorSelector's Color / Gradient / Auto switch. Checks made by the selector itself are ignored. */
public class OnToggleCheckedListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final UnifiedColorSelector selector;

    public OnToggleCheckedListener(UnifiedColorSelector selector) {
        this.selector = selector;
    }

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // The group also reports the button being unchecked, and those calls are skipped.
        // updatingCheck is set while the selector changes the check itself.
        if (!isChecked || selector.updatingCheck) return;
        if (checkedId == R.id.colorRadioButton) {
            selector.fillType = 1;
            selector.setIsAutomatic(false);
            selector.showPanel(1);
        } else if (checkedId == R.id.gradientRadioButton) {
            selector.fillType = 2;
            // Ensures a gradient exists before the gradient panel is shown and reported.
            if (selector.currGradient == null) selector.currGradient = new Gradient();
            selector.setIsAutomatic(false);
            selector.showPanel(2);
        } else if (checkedId == R.id.autoRadioButton) {
            selector.setIsAutomatic(true);
            selector.colorsPanel.setVisibility(android.view.View.GONE);
            selector.gradientsPanel.setVisibility(android.view.View.GONE);
        } else {
            // Any other button id returns without notifying.
            return;
        }
        selector.notifyColorChange();
    }
}
