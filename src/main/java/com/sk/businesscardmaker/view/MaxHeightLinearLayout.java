/*
 * A LinearLayout whose measured height is capped at maxHeight pixels, read from its first styled
 * attribute.
 */
package com.sk.businesscardmaker.view;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;

import utils.NetworkUtils;


public class MaxHeightLinearLayout extends LinearLayout {
    public int maxHeight;

    public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.MaxHeightLinearLayout,
                0, 0);

        try {
            // Index 0 is the first attribute of the MaxHeightLinearLayout styleable; the default 0
            // applies when it is absent.
            maxHeight = a.getInteger(0, 0);
        } finally {
            a.recycle();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // COMPLEX_UNIT_PX returns the value unchanged, so height equals maxHeight in pixels.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, maxHeight, Resources.getSystem().getDisplayMetrics());
        if (height == 0) {
            // Only reads the shared date format; the value is not used.
            SimpleDateFormat dateFormat = NetworkUtils.dateFormat;
        }
        // The parent's height spec is replaced by AT_MOST maxHeight, so a maxHeight of 0 measures
        // the layout at zero height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int maxHeight) {
        // requestLayout makes the new cap apply on the next measure pass.
        this.maxHeight = maxHeight;
        requestLayout();
    }
}
