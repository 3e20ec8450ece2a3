/*
 * A compound control that puts a Material Slider between a minus and a plus image button, inflated
 * from a layout, and keeps its own min, max and step fields alongside the slider's range. The
 * slider, both buttons and a vertical flag are configured once in initView from XML attributes.
 * Changes from the slider and the buttons go to listener objects built with this view; slider
 * value changes come back through notifyValueChange, which forwards them to the single stored
 * OnValueChangeListener. The setters afterwards keep the fields and the slider's range together
 * and clamp the current value into it.
 */
package com.sk.businesscardmaker.widgets;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;

import pe.SliderChangeListener;

import listeners.ButtonClickListener;
import listeners.CheckedChangeListener;


public class SeekBarWithControls extends LinearLayout {

    public Slider slider;
    public ImageView minusButton;
    public ImageView plusButton;

    public float min = 0;
    public float max = 100;
    public float step = 0;
    public boolean buttonsEnabled = true;

    public boolean vertical = false;

    public OnValueChangeListener valueChangeListener;

    public SeekBarWithControls(Context context) {
        super(context);
        initView(context, null);
    }

    public SeekBarWithControls(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SeekBarWithControls(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * The styled attributes are read twice: vertical first, because orientation must be set before
     * the layout is inflated into this view, then the range values once the slider exists. Without
     * attrs, the fields keep 0, 100 and 0 and the slider keeps whatever range the layout gives it.
     */
    public final void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SeekBarWithControls);
            try {
                vertical = ta.getBoolean(R.styleable.SeekBarWithControls_vertical, false);
            } finally {
                ta.recycle();
            }
        }

        setOrientation(vertical ? VERTICAL : HORIZONTAL);

        setGravity(Gravity.CENTER);

        int layout = vertical ? R.layout.view_seekbar_with_controls : R.layout.view_seekbar_with_controls;
        LayoutInflater.from(context).inflate(layout, this, true);

        minusButton = findViewById(R.id.btn_value_minus);
        slider = findViewById(R.id.slider);
        plusButton = findViewById(R.id.btn_value_plus);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SeekBarWithControls);
            try {
                min = ta.getFloat(R.styleable.SeekBarWithControls_min, 0);

                max = ta.getFloat(R.styleable.SeekBarWithControls_max, 100);
                step = ta.getFloat(R.styleable.SeekBarWithControls_step, 0);
                // The initial value defaults to min, so a missing value attribute starts the thumb
                // at the left end.
                float value = ta.getFloat(R.styleable.SeekBarWithControls_value, min);

                buttonsEnabled = ta.getBoolean(R.styleable.SeekBarWithControls_enableButtons, true);

                // Throws out of the constructor; the finally block still recycles the TypedArray.
                if (min >= max) {
                    throw new IllegalArgumentException("min must be less than max");
                }

                slider.setValueFrom(min);
                slider.setValueTo(max);
                slider.setStepSize(step);
                // Clamps the XML value into range, e.g. min 0, max 100, value 150 gives 100.
                slider.setValue(Math.max(min, Math.min(max, value)));

            } finally {
                ta.recycle();
            }
        }

        slider.addOnChangeListener(new SliderChangeListener(this, 1));
        slider.addOnSliderTouchListener(new CheckedChangeListener(this));

        minusButton.setOnClickListener(new ButtonClickListener(this, 0));
        plusButton.setOnClickListener(new ButtonClickListener(this, 1));

        // Called after the buttons are looked up, so the enableButtons attribute can hide them at
        // once.
        updateButtonState(buttonsEnabled);
    }

    /**
     * Sets both bounds together and rejects an empty or inverted range. A value left outside is
     * pulled to the nearer bound, e.g. value 80 with setRange(0, 50) becomes 50.
     */
    public final void setRange(float min, float max) {
        if (min >= max) {
            throw new IllegalArgumentException("min must be less than max");
        }

        this.min = min;
        this.max = max;

        slider.setValueFrom(min);
        slider.setValueTo(max);

        float current = slider.getValue();
        if (current < min || current > max) {
            slider.setValue(Math.max(min, Math.min(max, current)));
        }
    }

    public final void setZeroBasedRange(int max) {
        setRange(0, max);
    }

    public void setButtonsEnabled(boolean enabled) {
        this.buttonsEnabled = enabled;
        updateButtonState(enabled);
    }

    public void setIndicatorEnabled(boolean enabled) {
        if (slider != null) {
            // LABEL_FLOATING shows the value bubble while dragging; LABEL_GONE removes it.
            slider.setLabelBehavior(enabled ? LabelFormatter.LABEL_FLOATING : LabelFormatter.LABEL_GONE);
        }
    }


    /**
     * Hides and disables both buttons together; it does nothing while either button is null.
     */
    public final void updateButtonState(boolean enabled) {
        if (minusButton != null && plusButton != null) {
            int visibility = enabled ? VISIBLE : GONE;
            minusButton.setVisibility(visibility);
            plusButton.setVisibility(visibility);
            minusButton.setEnabled(enabled);
            plusButton.setEnabled(enabled);
        }
    }

    /**
     * Only one listener is kept; each overload replaces whatever was set before.
     */
    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.valueChangeListener = listener;
    }

    /**
     * Only onValueChange is forwarded, with the rounded int value widened to float.
     */
    public void setOnValueChangeListener(OnUserValueListener listener) {
        this.valueChangeListener = new OnValueChangeListener() {
            @Override
            public void onValueChange(SeekBarWithControls seekBar, int value, boolean fromUser) {
                listener.onValueChange(value, fromUser);
            }
        };
    }

    /**
     * The wrapped listener is reached only through onValueChanged, so it hears user changes only.
     */
    public void setOnValueChangeListener(OnValueListener listener) {
        this.valueChangeListener = new OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                listener.onValueChanged(value);
            }
        };
    }

    /**
     * The slider's value moved (pe.SliderChangeListener index 1): the listener hears the rounded
     * value; onValueChanged only for the user's own changes.
     */
    public void notifyValueChange(float value, boolean fromUser) {
        if (valueChangeListener == null) return;
        // Rounds half up, e.g. 42.5 becomes 43, so listeners always get whole numbers.
        int v = Math.round(value);
        valueChangeListener.onValueChange(this, v, fromUser);
        if (fromUser) valueChangeListener.onValueChanged(v);
    }

    /** Listener of the value and of the start and end of a drag; every method is optional. */
    public interface OnValueChangeListener {
        default void onValueChanged(int value) {
        }

        default void onValueChange(SeekBarWithControls seekBar, int value, boolean fromUser) {
        }

        default void onSeekbarWillChange() {
        }

        default void onStartTrackingTouch() {
        }

        default void onStopTrackingTouch() {
        }
    }

    public interface OnUserValueListener {
        void onValueChange(float value, boolean fromUser);
    }

    public interface OnValueListener {
        void onValueChanged(int value);
    }

    /**
     * Moves only the upper bound and does not compare it with min; a value above the new max is
     * lowered to it.
     */
    public void setMax(float max) {
        this.max = max;
        slider.setValueTo(max);
        if (slider.getValue() > max) {
            slider.setValue(max);
        }
    }

    public void setMax(int max) {
        setMax((float) max);
    }

    public void setProgress(float progress) {
        // Clamps to the stored fields, not to the slider's own range, e.g. with 0 and 100, -5
        // becomes 0.
        slider.setValue(Math.max(min, Math.min(max, progress)));
    }

    public void setProgress(int progress) {
        setProgress((float) progress);
    }

    public void setStep(float step) {
        // A step of 0 is allowed; the Material Slider then moves continuously.
        if (step < 0) {
            throw new IllegalArgumentException("step must be >= 0");
        }
        this.step = step;
        slider.setStepSize(step);
    }

    public void setStep(int step) {
        setStep((float) step);
    }

    /**
     * Rounded the same way as notifyValueChange, so it matches the values listeners receive.
     */
    public int getProgress() {
        return Math.round(slider.getValue());
    }

    public float getProgressFloat() {
        return slider.getValue();
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public float getStep() {
        return step;
    }

    public ImageView getMinusButton() {
        return minusButton;
    }

    public ImageView getPlusButton() {
        return plusButton;
    }

    /**
     * Moves only the lower bound; a value below it is raised to the new min.
     */
    public void setValueFrom(float min) {
        this.min = min;
        slider.setValueFrom(min);
        if (slider.getValue() < min) {
            slider.setValue(min);
        }
    }

    public void setValueTo(float max) {
        this.max = max;
        slider.setValueTo(max);
        if (slider.getValue() > max) {
            slider.setValue(max);
        }
    }

    public void setStepSize(float step) {
        setStep(step);
    }

    public void setValue(float value) {
        setProgress(value);
    }

    public Slider getSlider() {
        return slider;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is dropped on detach, so a view that is attached again must have its
        // listener set again.
        valueChangeListener = null;
    }
}
