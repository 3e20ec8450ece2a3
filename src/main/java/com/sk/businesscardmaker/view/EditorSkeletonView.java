/*
 * Draws a mock editor screen in flat grey, then sweeps a translucent highlight band across the
 * whole view. The mock has a top bar with back button, title and three action buttons, a centred
 * image with logo and tagline blocks, a right sidebar with five items, and a bottom bar with six
 * buttons. An endless ValueAnimator is created in initPaints, started on attach and cancelled on
 * detach, and its updates go to a FillUpdateListener. onDraw reads shimmerProgress to place the
 * band, and every size is given in dp and converted through dpToPx.
 */
package com.sk.businesscardmaker.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import listeners.FillUpdateListener;

/**
 * A custom overlay that provides a polished shimmer skeleton layout for the editor.
 */
public class EditorSkeletonView extends View {
    public static final int DEFAULT_VALUE = 0;

    public final int placeholderColor;
    public final int shimmerColor;

    public Paint placeholderPaint;
    public Paint shimmerPaint;
    public ValueAnimator shimmerAnimator;

    public float shimmerProgress = 0f;

    public EditorSkeletonView(Context c) {
        super(c);

        // Both constructors set the final colours before initPaints, which reads placeholderColor.
        placeholderColor = Color.parseColor("#E0E0E0");
        shimmerColor = Color.parseColor("#F5F5F5");

        initPaints();
    }

    public EditorSkeletonView(Context c, AttributeSet s) {
        super(c, s);

        placeholderColor = Color.parseColor("#E0E0E0");
        shimmerColor = Color.parseColor("#F5F5F5");

        initPaints();
    }

    /**
     * Multiplies by screen density: 8 dp at density 2.0 is 16 px.
     */
    public final float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    public final void initPaints() {
        placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        placeholderPaint.setColor(placeholderColor);
        shimmerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        //Inits the value animator.
        shimmerAnimator = ValueAnimator.ofFloat(-1f, 2f);
        shimmerAnimator.setDuration(1500);
        shimmerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        shimmerAnimator.setInterpolator(new LinearInterpolator());
        // Updates go to FillUpdateListener with variant 5; onDraw reads shimmerProgress on every
        // frame.
        shimmerAnimator.addUpdateListener(new FillUpdateListener(this, 5));
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        shimmerAnimator.start();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        shimmerAnimator.cancel();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth();
        final int height = getHeight();

        // Before layout the size is 0, and nothing is drawn.
        if (width == DEFAULT_VALUE || height == DEFAULT_VALUE) return;
        //drawing content.
        final float cornerRadius = dpToPx(8f);
        final float topBarHeight = dpToPx(56f);
        canvas.drawRect(new RectF(0, 0, width, topBarHeight), placeholderPaint);

        //back button
        final RectF backButton = new RectF(dpToPx(16), dpToPx(14), dpToPx(56), dpToPx(42));
        canvas.drawRoundRect(backButton, dpToPx(4), dpToPx(4), placeholderPaint);

        //title placeholder
        final RectF title = new RectF(dpToPx(72), dpToPx(20), dpToPx(200), dpToPx(36));
        canvas.drawRoundRect(title, dpToPx(4), dpToPx(4), placeholderPaint);


        //action button placeholders
        for (int i = 0; i < 3; i++) {
            // Buttons are 40 dp wide and step 48 dp leftward from the right edge: i 0 spans
            // width-56dp..width-16dp, and i 1 spans width-104dp..width-64dp.
            final float buttonLeft = width - dpToPx(56 + (i * 48));
            final float buttonRight = width - dpToPx(16 + (i * 48));
            final RectF button = new RectF(buttonLeft, dpToPx(14), buttonRight, dpToPx(42));
            canvas.drawRoundRect(button, dpToPx(4), dpToPx(4), placeholderPaint);
        }

        //Image Placeholder.
        final float imageSize = Math.min(width * .5f, height * .5f);
        final float centerX = width / 2f;
        final float centerY = height / 2f;
        final float halfSize = imageSize / 2f;

        final RectF imageRect = new RectF(centerX - halfSize, centerY - halfSize, centerX + halfSize, halfSize + centerY);
        canvas.drawRoundRect(imageRect, cornerRadius, cornerRadius, placeholderPaint);

        //Logo and tagline placeholder.
        final RectF logoRect = new RectF(centerX - dpToPx(80), centerY - dpToPx(100), dpToPx(80) + centerX, centerY - dpToPx(60));
        canvas.drawRoundRect(logoRect, dpToPx(4), dpToPx(4), placeholderPaint);

        final RectF taglineRect = new RectF(centerX - dpToPx(60), centerY - dpToPx(40), dpToPx(60) + centerX, dpToPx(40) + centerY);
        canvas.drawRoundRect(taglineRect, dpToPx(4), dpToPx(4), placeholderPaint);

        //Sidebar placeholder
        final float sidebarWidth = dpToPx(240);
        // The sidebar is a fixed 240 dp wide at the right edge, running from the top bar's bottom
        // to the bottom bar's top.
        final float sidebarLeft = width - sidebarWidth;
        final RectF sidebar = new RectF(sidebarLeft, dpToPx(56), width, height - dpToPx(64));
        canvas.drawRect(sidebar, placeholderPaint);

        //list item placeholders in sidebar
        for (int i = 0; i < 5; i++) {
            // Items are 48 dp tall on a 64 dp pitch starting at 72 dp, so the fifth ends at 376
            // dp; they are not clipped to the sidebar.
            final float tmp = dpToPx(72 + (i * 64));
            final RectF item = new RectF(sidebarLeft + dpToPx(12), tmp, width - dpToPx(12), tmp + dpToPx(48));
            canvas.drawRoundRect(item, dpToPx(4), dpToPx(4), placeholderPaint);
        }

        //bottom action bar
        final float bottomEnd = height - dpToPx(64);
        final RectF bottomBar = new RectF(0, bottomEnd, width, height);
        canvas.drawRect(bottomBar, placeholderPaint);

        for (int i = 0; i < 6; i++) {
            // Six 40 dp buttons with 16 dp gaps, spanning from 16 dp to 336 dp.
            final float buttonLeft = dpToPx(16 + (i * 56));
            final float buttonRight = dpToPx(56 + (i * 56));
            final RectF button = new RectF(buttonLeft, height - dpToPx(52), buttonRight, height - dpToPx(12));
            canvas.drawRoundRect(button, dpToPx(8f), dpToPx(8f), placeholderPaint);
        }

        //shimmer effect
        final float shimmerStart = shimmerProgress * width;
        final float shimmerWidth = width * .3f;

        //Creates shimmer gradient.
        final int[] colors = {
                Color.TRANSPARENT,
                Color.argb(
                        Math.round(Color.alpha(shimmerColor) * 0.5f),
                        Color.red(shimmerColor),
                        Color.green(shimmerColor),
                        Color.blue(shimmerColor)
                ),
                Color.TRANSPARENT
        };

        final float[] positions = {0f, 0.5f, 1f};
        LinearGradient gradient = new LinearGradient(shimmerStart - (shimmerWidth / 2), 0,
                shimmerStart + (shimmerWidth / 2), 0, colors, positions, Shader.TileMode.CLAMP);

        shimmerPaint.setShader(gradient);
        canvas.drawRect(0, 0, width, height, shimmerPaint);
    }
}
