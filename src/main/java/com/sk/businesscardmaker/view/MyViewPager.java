/*
 * A ViewPager that refuses touches while it has no children on the first page, and recovers from
 * IllegalArgumentException thrown by the standard touch handling.
 */
package com.sk.businesscardmaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
        // Only the empty pager on page 0 is excluded; with any child the normal handling applies.
        if (getCurrentItem() == 0) {
            int childCount = getChildCount();
            if (childCount == 0) {
                return false;
            }
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Intercepting after the exception keeps the gesture away from children for the rest
            // of it.
            return true;
        }
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent ev) {
        try {
            if (getCurrentItem() == 0) {
                int childCount = getChildCount();
                if (childCount == 0) {
                    return false;
                }
            }
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The failed event is reported as unhandled.
            return false;
        }
    }

}
