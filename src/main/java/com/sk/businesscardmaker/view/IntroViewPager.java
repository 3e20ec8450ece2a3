/*
 * A ViewPager that drops out of a gesture once the finger has moved more than 20 pixels
 * horizontally from its down position. After that, it neither intercepts nor handles the rest of
 * the gesture.
 */
package com.sk.businesscardmaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class IntroViewPager extends ViewPager {

    public float touchDownX;
    public boolean isSwiping = false;

    public IntroViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownX = ev.getX();
            // Each new gesture starts not swiping, so the pager handles it again.
            isSwiping = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            float deltaX = Math.abs(ev.getX() - touchDownX);
            // The threshold is in raw pixels and measured from the down point, not from the
            // previous event.
            if (deltaX > 20) { // horizontal drag beyond the threshold: do not intercept
                isSwiping = true;
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent ev) {
        // An IllegalArgumentException from the pager is swallowed and the event reported as
        // unhandled.
        try {
            if (!isSwiping) {
                return super.onTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
        }
        return false;
    }

}
