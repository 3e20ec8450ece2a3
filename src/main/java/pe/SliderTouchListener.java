/*
 * Passes a Material Slider's drag start and drag end unchanged to a ProgressListener, so it can
 * tell the first and last of a run of value changes. The slider argument is not passed on.
 */
package pe;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;

import gradient.ProgressListener;

/** Start and end of a drag on a SliderUI's slider. */
public class SliderTouchListener implements Slider.OnSliderTouchListener {
    public final ProgressListener listener;

    public SliderTouchListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStartTrackingTouch(@NonNull Slider slider) {
        listener.onStartTrackingTouch();
    }

    @Override
    public void onStopTrackingTouch(@NonNull Slider slider) {
        listener.onStopTrackingTouch();
    }
}
