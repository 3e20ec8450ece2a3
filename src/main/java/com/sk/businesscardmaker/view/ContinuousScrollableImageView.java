/*
 * Shows one image in two stacked ScalableImageView children and drives an endless linear
 * ValueAnimator whose updates go to a ScrollUpdateListener. The constructor reads imageSrc,
 * direction and scaleType from XML and turns direction into scrollSign and scrollMode through
 * applyDirection. It then inflates the layout and calls setupAnimation, which loads the image into
 * both children, applies the scale type, and builds and starts the animator. applyDirection must
 * run before setupAnimation because the animator's end value and listener variant come from the
 * fields it sets. The animator is cancelled on detach and restarted on attach.
 */
package com.sk.businesscardmaker.view;

import com.sk.businesscardmaker.R;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import images.ImageLoader;

import gradient.ScrollUpdateListener;


public class ContinuousScrollableImageView extends LinearLayout {
    public static final int DEFAULT_VALUE = 0;

    public final ImageLoader imageLoader;
    public ScalableImageView firstImage;
    public ScalableImageView secondImage;
    public ValueAnimator scrollAnimator;

    public int imageResId;
    public int direction;
    public int scrollMode;
    public int scrollSign = -1;
    public int scaleType;

    public boolean initialized = false;

    public ContinuousScrollableImageView(Context context, AttributeSet attrs) {
        super(context, attrs, DEFAULT_VALUE);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ContinuousScrollableImageView, DEFAULT_VALUE, DEFAULT_VALUE);
        // -1 is the value kept when imageSrc is absent; it is passed to the loader unchanged.
        imageResId = ta.getResourceId(R.styleable.ContinuousScrollableImageView_imageSrc, -1);
        // Both direction and scaleType default to 3: direction 3 takes applyDirection's default
        // branch (sign 1, mode 0), and scale type 3 maps to FIT_CENTER.
        direction = ta.getInt(R.styleable.ContinuousScrollableImageView_direction, 3);
        scaleType = ta.getInt(R.styleable.ContinuousScrollableImageView_scaleType, 3);
        ta.recycle();

        applyDirection(direction);

        imageLoader = new ImageLoader(context, null);
        inflate(context, R.layout.view_scrollable_image, this);
        setupAnimation();
    }

    /**
     * Maps the direction value to a sign and a listener variant: 0 gives sign 1 and mode 1, 1
     * gives -1 and 0, 2 gives -1 and 1, and any other value gives 1 and 0. The sign sets which way
     * the animated value runs, and the mode picks the ScrollUpdateListener variant.
     */
    public final void applyDirection(int directionMode) {
        switch (directionMode) {
            case 0 -> { scrollSign = 1; scrollMode = 1; }
            case 1 -> { scrollSign = -1; scrollMode = 0; }
            case 2 -> { scrollSign = -1; scrollMode = 1; }
            default -> { scrollSign = 1; scrollMode = 0; }
        }
    }

    public final void setupAnimation() {
        // The flag makes repeat calls no-ops; setDirection clears it first so the children, scale
        // type and animator are rebuilt.
        if (initialized) return;
        initialized = true;

        firstImage = findViewById(R.id.first_image);
        secondImage = findViewById(R.id.second_image);

        //Setting Image Resource
        if (imageLoader != null && firstImage != null && secondImage != null) {
            imageLoader.loadImage(firstImage, imageResId);
            imageLoader.loadImage(secondImage, imageResId);
        }

        //Scale to use
        int val = scaleType;
        if (firstImage != null && secondImage != null) {
            scaleType = val;

            // Values 0-4 and 6-7 map to the listed types; anything else, 5 included, falls to
            // CENTER.
            ImageView.ScaleType st = switch (scaleType) {
                case 0 -> ImageView.ScaleType.MATRIX;
                case 1 -> ImageView.ScaleType.FIT_XY;
                case 2 -> ImageView.ScaleType.FIT_START;
                case 3 -> ImageView.ScaleType.FIT_CENTER;
                case 4 -> ImageView.ScaleType.FIT_END;
                case 6 -> ImageView.ScaleType.CENTER_CROP;
                case 7 -> ImageView.ScaleType.CENTER_INSIDE;
                default -> ImageView.ScaleType.CENTER;
            };

            firstImage.setScaleType(st);
            secondImage.setScaleType(st);
        }

        // Cancelling and dropping the listeners stops a replaced animator from feeding further
        // updates to the old listener.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator.removeAllUpdateListeners();
        }

        //Value Animator.
        scrollAnimator = ValueAnimator.ofFloat(0f, -1f * scrollSign);
        scrollAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scrollAnimator.setInterpolator(new LinearInterpolator());
        scrollAnimator.setDuration(15000);

        if (scrollMode == 0) scrollAnimator.addUpdateListener(new ScrollUpdateListener(this, 0));
        else scrollAnimator.addUpdateListener(new ScrollUpdateListener(this, 1));
        scrollAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isStarted prevents restarting an animator that is already running, such as on first
        // attach right after the constructor started it.
        if (scrollAnimator != null && !scrollAnimator.isStarted()) scrollAnimator.start();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // onAttachedToWindow starts the animator again when the view is reattached.
        if (scrollAnimator != null) scrollAnimator.cancel();
    }

    public void setDirection(int dir) {
        direction = dir;
        initialized = false;
        applyDirection(direction);
        setupAnimation();
    }

    /**
     * Only swaps the image, and the animator keeps running. If the children were not found, the id
     * is stored but nothing is loaded.
     */
    public void setResourceId(int resId) {
        imageResId = resId;
        if (imageLoader != null && firstImage != null && secondImage != null) {
            imageLoader.loadImage(firstImage, imageResId);
            imageLoader.loadImage(secondImage, imageResId);
        }
    }
}
