/*
 * Draws a row or column of ImageItem thumbnails and lets the user pick one by tapping. Each item
 * draws itself; getItemRect gives the square slot for an index, and onMeasure sizes the view to
 * fit one square per item. A tap on ACTION_UP marks the hit item as the only selected one. The
 * selection goes to the ImageShowPick set as selectListener by posting a DeferredDraw, but only
 * while that picker has no bitmap.
 */
package com.sk.businesscardmaker.view;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.sk.businesscardmaker.editor.fm.DelayedAction;

import tasks.DeferredDraw;

import gradient.ImageItem;
import gradient.ImageSelectListener;

import se.DensityUtils;


public class ImportedImageList extends View {

    /**
     * Layout axis, read from the horizontal XML attribute and true by default.
     */
    public boolean horizontal = true;
    /**
     * Gap in pixels (8dp) inset on every side of each item slot.
     */
    public final float spacing;
    public final Drawable checkeredBackground;
    /**
     * Items hit-tested by their own rect in onTouchEvent; selectItem expects this array to be set.
     */
    public ImageItem[] items;
    public ImageSelectListener selectListener;

    public ImportedImageList(@NonNull Context context) {
        this(context, null);
    }

    public ImportedImageList(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImportedImageList(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.spacing = DensityUtils.dpToPx(context, 8);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImportedImageList);
            horizontal = typedArray.getBoolean(R.styleable.ImportedImageList_horizontal, true);
            typedArray.recycle();
        }
        this.checkeredBackground = ContextCompat.getDrawable(context, R.drawable.checkered_bg);
        // Runs a DelayedAction on the UI thread after construction has finished.
        post(new DelayedAction(this, 19));
    }

    /**
     * Slot i is a square with side height, shifted i sides along the axis and inset by spacing:
     * height 100, i=2, spacing 8 horizontally gives (208,8,292,92).
     */
    public final RectF getItemRect(float height, int i) {
        RectF rectF = new RectF(0, 0, height, height);
        float offset = i * height;
        rectF.offset(horizontal ? offset : 0, horizontal ? 0 : offset);
        rectF.inset(spacing, spacing);
        return rectF;
    }

    public final void selectItem(ImageItem itemToSelect) {
        // Clearing every flag first keeps exactly one item selected.
        for (ImageItem item : items) {
            item.selected = false;
        }
        itemToSelect.selected = true;
        if (selectListener != null) {
            ImageShowPick imageShowPick = ((ImageShowPick) selectListener);
            // A picker that already shows a bitmap is left alone; otherwise the selected item is
            // handed to it on its own message queue.
            if (imageShowPick.bitmap == null) {
                imageShowPick.post(new DeferredDraw(26, imageShowPick, itemToSelect));
            }
        }
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) return;
        if (items != null) {
            for (ImageItem item : items) {
                item.draw(canvas);
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each item is a square with the cross-axis size, so the main-axis length is that size
        // times the count: height 80 with 5 items gives width 400; with no items the length is
        // 1px.
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        int itemsWidth = viewWidth;
        int itemsHeight = viewHeight;
        if (items != null && items.length > 0) {
            if (horizontal) {
                itemsWidth = viewHeight * items.length;
            } else {
                itemsHeight = viewWidth * items.length;
            }
        } else {
            if (horizontal) {
                itemsWidth = 1;
            } else {
                itemsHeight = 1;
            }
        }
        setMeasuredDimension(itemsWidth, itemsHeight);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Selection happens on release only; returning true for every event keeps the view
        // receiving the gesture until ACTION_UP.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (items != null) {
                float pointX = event.getX();
                float pointY = event.getY();
                for (ImageItem item : items) {
                    // The first item whose rect contains the tap wins.
                    if (item.rect.contains(pointX, pointY)) {
                        selectItem(item);
                        return true;
                    }
                }
            }
        }
        return true;
    }

    // --- Public API ---
    public void setSelectListener(@Nullable ImageSelectListener listener) {
        this.selectListener = listener;
    }

}
