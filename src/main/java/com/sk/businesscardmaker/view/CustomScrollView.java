/*
 * A ScrollView whose scrolling can be switched off: while scrollingEnabled is false it neither
 * intercepts nor handles touches, so children receive the whole gesture.
 */
package com.sk.businesscardmaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    public boolean scrollingEnabled = true;

    public CustomScrollView(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so while disabled the superclass never sees the event.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    public void setEnableScrolling(boolean enable) { scrollingEnabled = enable; }
}
