/*
 * A zoom toggle made of a round image button centered over a zoom bar that stays GONE until zoom
 * is turned on. A click flips the state through setZoomOn. That method updates the button's
 * selected look and tells the ZoomButtonListener. It then animates the button to the left edge
 * while the bar fades in, or back to the center while the bar fades out. ZoomLayout calls the same
 * method from setZoomed and passes each new zoom factor to zoomBar.
 */
package com.sk.businesscardmaker.view;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import pe.ThreeDSliderListener;
import pe.ZoomButtonListener;
import pe.ToggleListener2;

import se.DensityUtils;

import ad.ClickListenerAdapter;


public class ZoomButton extends FrameLayout implements View.OnClickListener {
    /**
     * Built with this button as its owner; ZoomLayout.notifyZoomChanged calls its setZoom with
     * each new zoom factor.
     */
    public final ToggleListener2 zoomBar;
    public final ImageButton button;
    public boolean zoomOn = false;
    public final int size;
    public ZoomButtonListener zoomListener;

    public ZoomButton(@NonNull final Context context) {
        this(context, null);
    }

    @Override
    public final void onClick(final View view) {
        final var newZoomOn = !zoomOn;
        setZoomOn(newZoomOn);
    }

    public void setZoomListener(@Nullable final ZoomButtonListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    public void setZoomOn(final boolean zoomOn) {
        // A call with the current state returns here, so the listener is not told twice and
        // running animations are not restarted.
        if (this.zoomOn == zoomOn) return;
        this.zoomOn = zoomOn;
        button.setSelected(this.zoomOn);
        if (zoomListener != null) zoomListener.onZoomToggle(this.zoomOn);
        if (this.zoomOn) {
            // Slide the button to the left and fade in the zoom bar
            final var animDuration = 100L;
            button.animate().x(0).setDuration(animDuration).start();
            // Alpha is set to 0 before the bar becomes visible so it does not flash opaque.
            // setListener(null) drops the listener that the hide animation attached, because a
            // ViewPropertyAnimator keeps its listener across animations.
            zoomBar.setAlpha(0);
            zoomBar.setVisibility(View.VISIBLE);
            zoomBar.animate().alpha(1).scaleX(1).setDuration(150).setListener(null).start();
        } else {
            // Reverse animation
            final float x = getWidth() / 2f - button.getWidth() / 2f;
            final int duration = 100;
            // The target x centers the button; for example, a 300 px layout and a 100 px button
            // give x = 100.
            button.animate().x(x).setDuration(duration).start();
            // Visibility is not changed here; the bar ends at alpha 0 and scaleX 0.6, and the show
            // branch restores both.
            zoomBar.animate().alpha(0).scaleX(0.6f).setDuration(150).setListener(new ThreeDSliderListener(this, 0)).start();
        }
    }

    public ZoomButton(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomButton(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        size = DensityUtils.dpToPx(context, 76);
        // Zoom Button

        button = new ImageButton(getContext());
        button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.top_bar_button1));
        button.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.hp_zoom));
        Drawable d = button.getDrawable();
        if (d instanceof BitmapDrawable) {
            ((BitmapDrawable) d).setAntiAlias(true);
        }
        int dSize = DensityUtils.dpToPx(getContext(), 38);
        final var buttonParams = new FrameLayout.LayoutParams(dSize, dSize);
        buttonParams.gravity = Gravity.CENTER;
        button.setOnClickListener(this);

        // Zoom bar
        zoomBar = new ToggleListener2(this, getContext(), new ClickListenerAdapter(this, 15));
        final var barHeight = DensityUtils.dpToPx(getContext(), 30);
        final var barParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight);
        barParams.gravity = Gravity.CENTER;
        zoomBar.setVisibility(View.GONE);

        // The bar is added first so the button is drawn above it.
        addView(zoomBar, barParams);
        addView(button, buttonParams);
    }
}
