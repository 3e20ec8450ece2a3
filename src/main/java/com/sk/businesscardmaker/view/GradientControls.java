/*
 * Toolbar for a gradient editor. It inflates its layout and wires six buttons to
 * ToolbarClickListener instances that all share this control and differ only by an index. It also
 * keeps a chip tinted to the colour of the slider's last selected handle, and it drops its weak
 * listener and callback references when detached.
 */
package com.sk.businesscardmaker.view;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import gradient.ToolbarClickListener;


public class GradientControls extends LinearLayout {
    public final View currentColorChip;

    public GradientSlider slider;
    public WeakReference listenerRef;
    public WeakReference callbackRef;

    public GradientControls(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.widget_gradient_controls, this);

        final ImageButton openPicker         = findViewById(R.id.gp_btnOpenColorPicker);
        final ImageButton selectLeft         = findViewById(R.id.gp_btnSelectLeft);
        final ImageButton selectRight        = findViewById(R.id.gp_btnSelectRight);
        final ImageButton addColor           = findViewById(R.id.gp_btnAddColor);
        final ImageButton removeColor        = findViewById(R.id.gp_btnRemoveColor);
        final ImageButton flipGradient       = findViewById(R.id.gp_btnFlipGradient);
        currentColorChip                     = findViewById(R.id.gp_current_color_chip);

        // Listeners
        openPicker.setOnClickListener(new ToolbarClickListener(this, 0));
        addColor.setOnClickListener(new ToolbarClickListener(this, 1));
        removeColor.setOnClickListener(new ToolbarClickListener(this, 2));
        selectLeft.setOnClickListener(new ToolbarClickListener(this, 3));
        selectRight.setOnClickListener(new ToolbarClickListener(this, 4));
        flipGradient.setOnClickListener(new ToolbarClickListener(this, 5));
    }

    /**
     * The chip falls back to light grey while slider is null or has no selected handle. Nothing in
     * this class calls this method, so it must be called again after the selection changes.
     */
    public final void updateCurrentColorChip() {
        if (currentColorChip == null) return;

        int col = Color.LTGRAY;
        if (slider != null && slider.getLastSelectedHandle() != null) {
            col = slider.getLastSelectedHandle().getColor();
        }
        currentColorChip.setBackgroundTintList(ColorStateList.valueOf(col));
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the weak references on detach leaves no listener or callback for a later
        // toolbar action to reach.
        listenerRef     = null;
        callbackRef     = null;
    }
}
