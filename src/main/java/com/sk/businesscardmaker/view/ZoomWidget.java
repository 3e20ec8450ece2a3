/*
 * A ZoomLayout subclass that adds no behavior; each constructor passes its arguments unchanged to
 * the matching ZoomLayout constructor.
 */
package com.sk.businesscardmaker.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ZoomWidget extends ZoomLayout {
    public ZoomWidget(@NonNull final Context context) {
        super(context);
    }

    public ZoomWidget(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomWidget(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
}
