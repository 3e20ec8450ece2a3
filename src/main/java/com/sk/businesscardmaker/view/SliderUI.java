/*
 * Wraps a Material Slider with plus and minus buttons into an integer-valued control: values go in
 * as ints, are clamped to the slider's current range and stored as floats, and come back out
 * rounded. Every setNotifyValueChange overload ends in the ProgressListener version. That version
 * remembers the listener and registers change and touch listeners on the slider, and
 * setProgressAsIfTheUserHadDoneSo reuses the remembered listener. initViews must run before any
 * other method, since it is what looks up the slider and buttons.
 */
package com.sk.businesscardmaker.view;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;

import pe.SliderChangeListener;
import pe.ValueButtonClickListener;
import pe.SliderTouchListener;
import com.sk.businesscardmaker.editor.fm.SliderListener;

import gradient.ProgressListener;


public class SliderUI extends LinearLayout {

    public Slider slider;
    public ImageButton plusButton, minusButton;

    public static final int DEFAULT_INDEX = 0;

    public ProgressListener progressListener;

    public boolean notifyButtonAsStopTrack = false;

    public int step = 1;

    public SliderUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Sets the range before the value and clamps the value first, so the slider is never given a
     * value outside from..to; e.g. min 1, max 17, value 30 gives 17.
     */
    public SliderUI(Context context, int min, int max, int value) {
        super(context);
        initViews();
        slider.setValueFrom(min);
        slider.setValueTo(max);
        int clamped = Math.max(min, Math.min(max, value));
        slider.setValue(clamped);
    }

    public final void initViews() {
        // Inflates the layout into this view itself, so the findViewById lookups below search its
        // own children.
        View.inflate(getContext(), R.layout.slider_ui, this);
        plusButton = findViewById(R.id.value_plus);
        minusButton = findViewById(R.id.value_minus);
        slider = findViewById(R.id.seekbar_value);

        plusButton.setOnClickListener(new ValueButtonClickListener(this, 0));
        minusButton.setOnClickListener(new ValueButtonClickListener(this, 1));

        // The floating value label starts hidden; callers turn it on with setBubbleEnabled(true).
        setBubbleEnabled(false);
    }

    public int getBarValue() {
        // Math.round rounds halves up, so a slider sitting at 4.5 reports 5.
        return Math.round(slider.getValue());
    }

    public int getMax() {
        return Math.round(slider.getValueTo());
    }

    public int getMin() {
        return Math.round(slider.getValueFrom());
    }

    public void setBarMax(int max) {
        float current = slider.getValue();

        float maxFloat = (float) max;
        slider.setValueTo(maxFloat);

        // Pulls the value down only when it now lies above the new maximum, e.g. value 15 with
        // setBarMax(10) becomes 10; a value already inside the new range is left alone.
        if (current > maxFloat) {
            slider.setValue(maxFloat);
        }
    }

    public void setBarMin(int min) {
        float current = slider.getValue();

        float minFloat = (float) min;
        slider.setValueFrom(minFloat);

        // Mirror of setBarMax: a value below the new minimum is raised to that minimum.
        if (current < minFloat) {
            slider.setValue(minFloat);
        }
    }

    public void setBarValue(int value) {
        float from = slider.getValueFrom();
        float to = slider.getValueTo();

        float val = Math.max(from, Math.min(to, (float) value));
        slider.setValue(val);
    }

    public void setBubbleEnabled(boolean enabled) {
        int behavior = enabled ? LabelFormatter.LABEL_FLOATING : LabelFormatter.LABEL_GONE;
        slider.setLabelBehavior(behavior);
    }

    public void setNotifyButtonAsStopTrack(boolean enabled) {
        notifyButtonAsStopTrack = enabled;
    }

    public void setNotifyValueChange(ProgressListener progressListener) {
        this.progressListener = progressListener;

        // These calls add to, rather than replace, the slider's listeners, so each call registers
        // another pair while the progressListener field keeps only the latest one.
        slider.addOnChangeListener(new SliderChangeListener(progressListener, 0));

        slider.addOnSliderTouchListener(new SliderTouchListener(progressListener));
    }

    public void setNotifyValueChange(SliderListener.ValueChangeNotifier notifier) {
        setNotifyValueChange(new SliderListener(notifier));
    }

    /** A listener of the whole gesture (the remove-colour menu's sliders). */
    public void setNotifyValueChange(com.sk.businesscardmaker.editor.fm.WidgetChangeListener listener) {
        setNotifyValueChange(new ProgressListener() {
            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                // Programmatic changes are filtered out here; only user-driven moves reach
                // onChange.
                if (fromUser) listener.onChange();
            }

            @Override
            public void onStartTrackingTouch() {
                listener.onStart();
            }

            @Override
            public void onStopTrackingTouch() {
                // On release the listener hears onReleaseSlider before onStop, in that order.
                listener.onReleaseSlider();
                listener.onStop();
            }
        });
    }

    /** A listener of the user's values only. */
    public void setNotifyValueChange(ValueListener listener) {
        // The lambda form compiles because onProgressChanged is the single abstract method of
        // ProgressListener; the touch callbacks fall back to their non-abstract versions.
        setNotifyValueChange((progress, fromUser) -> {
            if (fromUser) listener.onValueChanged(progress);
        });
    }

    public interface ValueListener {
        void onValueChanged(int value);
    }

    /**
     * This sets position of slider but also notifies listener and
     * sends "fromUser==true" as if user did that action.
     * Useful for code when you want to set state and get notified.
     */
    public void setProgressAsIfTheUserHadDoneSo(int value) {
        float from = slider.getValueFrom();
        float to = slider.getValueTo();
        float val = Math.max(from, Math.min(to, (float) value));

        slider.setValue(val);
        // Only the most recently registered ProgressListener is told, and only if one was set; it
        // gets the clamped value rounded, e.g. range 1 to 17 with value 30 reports 17.
        if (progressListener != null) {
            int iVal = Math.round(val);
            progressListener.onProgressChanged(iVal, true);
        }
    }

    public void setStep(int step) {
        this.step = step;
    }

} // class
