/*
 * Moves a SeekBarWithControls one step down or up when its minus or plus button is tapped. The new
 * value is clamped to the bar's range and reported as a user change.
 */
package listeners;

import android.view.View;

import com.sk.businesscardmaker.widgets.SeekBarWithControls;

/** SeekBarWithControls' minus (0) and plus (1) buttons: one step (at least 1), as the user's change. */
public class ButtonClickListener implements View.OnClickListener {
    public final SeekBarWithControls seekBar;
    public final int type;

    public ButtonClickListener(SeekBarWithControls seekBar, int type) {
        this.seekBar = seekBar;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // A zero or negative step falls back to 1.
        float step = seekBar.getStep() > 0 ? seekBar.getStep() : 1f;
        float before = seekBar.getProgressFloat();
        // Any type other than 0 adds the step. For example, with min 0 and step 5, pressing minus
        // at 3 gives max(0, -2) = 0.
        float value = Math.max(seekBar.getMin(), Math.min(seekBar.getMax(), before + (type == 0 ? -step : step)));
        // At a bound the value does not change, so no listener hears anything.
        if (value == before) return;
        SeekBarWithControls.OnValueChangeListener l = seekBar.valueChangeListener;
        // Warned before the value moves, the same order a slider drag uses.
        if (l != null) l.onSeekbarWillChange();
        seekBar.setProgress(value);
        seekBar.notifyValueChange(value, true);
    }
}
