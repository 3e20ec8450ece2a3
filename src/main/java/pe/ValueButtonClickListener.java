/*
 * Moves a SliderUI one step per click, clamped to its range, and can report the change to the
 * listener as if it were a drag.
 */
package pe;

import android.view.View;

import com.sk.businesscardmaker.view.SliderUI;

/** SliderUI's plus (0) and minus (1) buttons: one step up or down, reported as the user's change. */
public class ValueButtonClickListener implements View.OnClickListener {
    public final SliderUI sliderUI;
    public final int type;

    public ValueButtonClickListener(SliderUI sliderUI, int type) {
        this.sliderUI = sliderUI;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        int value = sliderUI.getBarValue() + (type == 0 ? sliderUI.step : -sliderUI.step);
        value = Math.max(sliderUI.getMin(), Math.min(sliderUI.getMax(), value));
        // At a bound the clamped value equals the current one, so nothing is set and no callback
        // runs.
        if (value == sliderUI.getBarValue()) return;
        // With notifyButtonAsStopTrack, the listener gets start, the change, then stop, the same
        // sequence as a whole drag.
        if (sliderUI.progressListener != null && sliderUI.notifyButtonAsStopTrack) {
            sliderUI.progressListener.onStartTrackingTouch();
        }
        sliderUI.setProgressAsIfTheUserHadDoneSo(value);
        if (sliderUI.progressListener != null && sliderUI.notifyButtonAsStopTrack) {
            sliderUI.progressListener.onStopTrackingTouch();
        }
    }
}
