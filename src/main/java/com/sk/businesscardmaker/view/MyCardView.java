/*
 * A FrameLayout that keeps its content area at a fixed width-to-height ratio of 1, so it measures
 * square. It takes the offered width, shrinks it when the offered height is too small for that
 * ratio, and derives the height from the final width. Padding is excluded from the ratio.
 */
package com.sk.businesscardmaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MyCardView extends FrameLayout {

    /**
     * Always 1.0 here, so the zero check in onMeasure never takes the plain path.
     */
    public final double aspectRatio;

    public MyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        aspectRatio = 1.0;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // An unspecified size of zero falls back to 0, giving a zero-sized card.
        if (measuredWidth == 0 || measuredHeight == 0) {
            int width = (int) 0.0f;
            int widthMode = MeasureSpec.AT_MOST;
            int widthSpec = MeasureSpec.makeMeasureSpec(width, widthMode);

            int height = (int) 0.0f;
            int heightMode = MeasureSpec.AT_MOST;
            int heightSpec = MeasureSpec.makeMeasureSpec(height, heightMode);

            measuredWidth = MeasureSpec.getSize(widthSpec);
            measuredHeight = MeasureSpec.getSize(heightSpec);
        }

        int paddingWidth = getPaddingRight() + getPaddingLeft();
        int paddingHeight = getPaddingBottom() + getPaddingTop();
        int widthWithoutPadding = measuredWidth - paddingWidth;
        int heightWithoutPadding = measuredHeight - paddingHeight;
        int width = widthWithoutPadding;
        // Worked example, no padding: offered 1000x600 is wider than 600*1, so the width becomes
        // 600; the height below is then 600/1=600, giving 600x600.
        if (heightWithoutPadding > 0 && widthWithoutPadding > heightWithoutPadding * aspectRatio) {
            // Too wide: limit the width by the height, measure, then continue with the limited width.
            width = (int) (heightWithoutPadding * aspectRatio + 0.5);
            measuredWidth = width + paddingWidth;
            measuredHeight = heightWithoutPadding + paddingHeight;
            setMeasuredDimension(measuredWidth, measuredHeight);
            super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        }
        // Rounding to the nearest pixel; a width of 0 gives height 0.
        int height = (int) (width / aspectRatio + 0.5);
        measuredWidth = width + paddingWidth;
        measuredHeight = height + paddingHeight;
        setMeasuredDimension(measuredWidth, measuredHeight);

        // Exact specs make the children lay out inside the computed size.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
