/*
 * Forwards the start and stop of a drag on a SeekBarWithControls' slider to the bar's value
 * listener, if one is set, without changing the value.
 */
package listeners;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;
import com.sk.businesscardmaker.widgets.SeekBarWithControls;

/** Start and end of a drag on a SeekBarWithControls, told to its value listener. */
public class CheckedChangeListener implements Slider.OnSliderTouchListener {
    public final SeekBarWithControls seekBar;

    public CheckedChangeListener(SeekBarWithControls seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public void onStartTrackingTouch(@NonNull Slider slider) {
        // Read once into a local so both calls reach the same listener. onSeekbarWillChange comes
        // first, the same order the plus and minus buttons use.
        SeekBarWithControls.OnValueChangeListener l = seekBar.valueChangeListener;
        if (l != null) {
            l.onSeekbarWillChange();
            l.onStartTrackingTouch();
        }
    }

    @Override
    public void onStopTrackingTouch(@NonNull Slider slider) {
        // Stop gets no will-change call, and with no listener set, drags go unreported.
        if (seekBar.valueChangeListener != null) seekBar.valueChangeListener.onStopTrackingTouch();
    }
}
