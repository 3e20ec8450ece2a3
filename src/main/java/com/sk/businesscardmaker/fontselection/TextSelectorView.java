/*
 * A text view that lets the user mark a character range of its text with two draggable handles and
 * give typefaces to that range. The text is kept as a SpannableString: applyFontSpans rebuilds the
 * typeface spans from the fonts list, then applyHighlight rebuilds the single background span for
 * startOffset..endOffset. A touch either grabs a handle or moves the nearer bound, and
 * updateSelectionDrag turns later positions into offsets through the Layout, keeps start below
 * end, refreshes the highlight and handle points, and notifies the listener. onDraw paints handles
 * at the points from updateHandlePositions, shifted by padding, and layout or size changes post a
 * SelectorRunnable with code 1.
 */
package com.sk.businesscardmaker.fontselection;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatTextView;

import download.DownloadManager;


import java.io.File;
import java.util.ArrayList;


import textstyle.ColorStopList;
import textstyle.FontSpan;

import textselector.LayoutListener;
import textselector.OnSelectionChangedListener;
import textselector.SelectorRunnable;
import textselector.ShadowDrawable;
import textselector.TypefaceSpan;

public class TextSelectorView extends AppCompatTextView {

    public static final int DRAG_NONE = 0;

    /**
     * Default handle color; init replaces it with the theme's colorPrimary when that attribute
     * resolves, and selectionColor is always derived from it.
     */
    public int handleColor = Color.rgb(0x62, 0x00, 0xee);
    /**
     * Handle color with alpha 70 of 255, so the highlight behind the selected text stays
     * translucent and the text remains readable.
     */
    public int selectionColor;
    public float handleRadius;
    public float strokeWidth;

    public Paint fillPaint;
    public Paint strokePaint;
    public Paint shadowPaint;

    /**
     * Font ranges; applyFontSpans turns every entry into a typeface span, clamped to the current
     * text length.
     */
    public ColorStopList fonts;
    public String currentText = "Sample Text";
    public OnSelectionChangedListener selectionListener;

    /**
     * Selection bounds as character offsets with the end exclusive; the initial 0..1 covers the
     * first character only.
     */
    public int startOffset = 0;
    public int endOffset = 1;

    /**
     * Handle anchors in layout coordinates, without padding: x is the offset's horizontal position
     * and y the bottom of its line.
     */
    public final PointF startHandle = new PointF();
    public final PointF endHandle = new PointF();
    /**
     * Top of the line each handle sits on; drawHandle starts the vertical stroke here.
     */
    public float startLineTop;
    public float endLineTop;

    /**
     * 0 means no drag, 1 the start bound is moving, 2 the end bound; updateSelectionDrag swaps 1
     * and 2 when the handles cross.
     */
    public int dragMode = 0;
    /**
     * Knob radius multipliers: 1.2 while a handle is held, 1.0 otherwise.
     */
    public float startScale = 1.0f;
    public float endScale = 1.0f;

    public ScrollView parentScrollView = null;
    public boolean dragging = false;

    /**
     * Hit radius in pixels around each knob center, 22dp, much larger than the drawn knob so it is
     * easy to grab.
     */
    public int touchRadius;
    public int handleInset;

    public boolean showBackground = false;

    public TextSelectorView(Context context) {
        super(context);
        init(context);
    }

    public TextSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sets up sizes, colors and paints, then shows the default text as a spannable and posts a
     * SelectorRunnable with code 0 to the UI queue, so it runs after construction returns.
     */
    public final void init(Context context) {
        setGravity(Gravity.CENTER);
        handleRadius = dpToPxFloat(5f);
        strokeWidth = dpToPxFloat(1.5f);
        touchRadius = dpToPx(22);
        handleInset = dpToPx(4);

        TypedValue primaryColor = new TypedValue();
        try {
            // The AppCompat attribute is tried first; only if that lookup throws is the platform
            // colorPrimary tried, and a failure there keeps the default color.
            if (context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primaryColor, true)) {
                handleColor = primaryColor.data;
            }
        } catch (Exception e) {
            try {
                if (context.getTheme().resolveAttribute(android.R.attr.colorPrimary, primaryColor, true)) {
                    handleColor = primaryColor.data;
                }
            } catch (Exception e2) {
            }
        }
        selectionColor = Color.argb(70, Color.red(handleColor), Color.green(handleColor), Color.blue(handleColor));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(handleColor);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(handleColor);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(Color.argb(35, 0, 0, 0));
        shadowPaint.setMaskFilter(new BlurMaskFilter(dpToPxFloat(2.5f), BlurMaskFilter.Blur.NORMAL));

        // shadowPaint uses a BlurMaskFilter, which is drawn here with a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        fonts = new ColorStopList();

        // BufferType.SPANNABLE makes getText return an editable-span string, so the span methods
        // below can change it in place.
        setText(currentText, BufferType.SPANNABLE);
        if (showBackground) {
            setBackground(new ShadowDrawable(this));
        }
        post(new SelectorRunnable(this, 0));
    }

    // ==================================================================================
    // PUBLIC API
    // ==================================================================================

    public final void setSampleText(String text) {
        // Null or empty input falls back to the default text, so the view never holds empty text
        // here.
        if (text == null || text.isEmpty()) {
            text = "Sample Text";
        }
        this.currentText = text;

        // Padding is set before the text so the next layout already leaves room for the knobs.
        updatePadding();

        setText(text, BufferType.SPANNABLE);

        if (showBackground) {
            setBackground(new ShadowDrawable(this));
        }
        // The new selection spans the whole text, e.g. "Hi" gives 0..2; the fonts list is left as
        // it is.
        startOffset = 0;
        endOffset = text.length();
        dragging = false;

        // A fresh LayoutListener is registered on each call.
        getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
    }

    public void setShowBackground(boolean show) {
        this.showBackground = show;
        if (show) {
            setBackground(new ShadowDrawable(this));
        }
    }

    public void setParentTouchInterceptor(ScrollView scrollView) {
        this.parentScrollView = scrollView;
    }

    public void setHandleColor(int color) {
        this.handleColor = color;
        // Same alpha 70 as in init; the highlight is reapplied so the new tint shows at once.
        this.selectionColor = Color.argb(70, Color.red(color), Color.green(color), Color.blue(color));
        if (fillPaint != null) fillPaint.setColor(color);
        if (strokePaint != null) strokePaint.setColor(color);
        applyHighlight();
        invalidate();
    }

    public void setFonts(ColorStopList fonts) {
        // Null becomes an empty list so applyFontSpans can always read its spans.
        if (fonts == null) fonts = new ColorStopList();
        this.fonts = fonts;
        post(new SelectorRunnable(this, 2));
    }

    public void setFontToSelected(String fontPath) {
        // Does nothing without a non-empty selection.
        if (!hasSelection()) return;

        try {
            Typeface typeface = loadTypeface(fontPath);
            // loadTypeface returns Typeface.DEFAULT for empty names and on errors, so that value
            // is taken as "not loaded" and no span is added.
            if (typeface != null && typeface != Typeface.DEFAULT) {
                DownloadManager font = new DownloadManager(fontPath, typeface, false);
                FontSpan span = new FontSpan(startOffset, endOffset, font);
                // Entries are appended, so later ones are added after earlier ones when the spans
                // are rebuilt.
                fonts.add(span);
                applyFontSpans();
            }
        } catch (Exception e) {
        }
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }


    @Override
    public final boolean hasSelection() {
        // E.g. 0..1 is a selection, while 3..3 or a negative start is not.
        return endOffset > startOffset && startOffset >= 0;
    }

    @Override
    public int getSelectionStart() {
        return startOffset;
    }

    @Override
    public int getSelectionEnd() {
        return endOffset;
    }

    public ColorStopList getFontsIds() {
        return fonts;
    }

    public String getCurrentText() {
        return currentText != null ? currentText : "";
    }

    // ==================================================================================
    // FONT SPAN APPLICATION
    // ==================================================================================

    public final void applyFontSpans() {
        CharSequence currentText = getText();
        if (currentText == null || currentText.length() == 0) return;

        SpannableString spannable;
        // An existing SpannableString is edited in place; any other text is wrapped and set so
        // later calls find a SpannableString.
        if (currentText instanceof SpannableString) {
            spannable = (SpannableString) currentText;
        } else {
            spannable = new SpannableString(currentText);
            setText(spannable, BufferType.SPANNABLE);
        }

        // All typeface spans are removed first, so repeated calls rebuild from fonts instead of
        // stacking duplicates.
        TypefaceSpan[] fontSpans = spannable.getSpans(0, spannable.length(), TypefaceSpan.class);
        for (TypefaceSpan span : fontSpans) {
            spannable.removeSpan(span);
        }

        ArrayList spans = fonts.spans;
        int size = spans.size();
        for (int index = 0; index < size; index++) {
            FontSpan span = (FontSpan) spans.get(index);
            // Offsets are clamped to the text: a range 2..10 on a 5-character text becomes 2..5,
            // and a range that collapses is skipped.
            int start = clamp(span.range.start, spannable.length());
            int end = clamp(span.range.end, spannable.length());
            if (start < end && span.font != null && span.font.typeface != null) {
                spannable.setSpan(new TypefaceSpan(span.font.typeface), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Highlight is redone last, after the typeface spans.
        applyHighlight();
    }

    public final void applyHighlight() {
        CharSequence currentText = getText();
        if (currentText == null || currentText.length() == 0) return;

        SpannableString spannable;
        if (currentText instanceof SpannableString) {
            spannable = (SpannableString) currentText;
        } else {
            spannable = new SpannableString(currentText);
            setText(spannable, BufferType.SPANNABLE);
        }

        // Remove existing highlight
        BackgroundColorSpan[] bgSpans = spannable.getSpans(0, spannable.length(), BackgroundColorSpan.class);
        // Removing every background span first keeps at most one highlight.
        for (BackgroundColorSpan bgSpan : bgSpans) spannable.removeSpan(bgSpan);

        int len = spannable.length();
        int start = clamp(startOffset, len);
        int end = clamp(endOffset, len);
        // Reversed bounds are swapped, e.g. start 5 and end 2 highlight 2..5; equal bounds add no
        // span.
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }

        if (start < end) {
            spannable.setSpan(new BackgroundColorSpan(selectionColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    // ==================================================================================
    // RENDERING
    // ==================================================================================

    @Override
    public final void onDraw(Canvas canvas) {
        // Text is drawn first so the handles appear on top of it.
        super.onDraw(canvas);
        CharSequence currentText = getText();
        if (currentText == null || currentText.length() == 0) return;

        canvas.save();
        // Handle points are in layout coordinates, so the canvas is moved by the padding to line
        // them up with the drawn text.
        canvas.translate(getPaddingLeft(), getPaddingTop());

        drawHandle(canvas, startHandle.x, startHandle.y, startLineTop, startScale);
        drawHandle(canvas, endHandle.x, endHandle.y, endLineTop, endScale);

        canvas.restore();
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Posted so the handle update runs after this layout pass has finished.
        post(new SelectorRunnable(this, 1));
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new SelectorRunnable(this, 1));
    }

    public final void drawHandle(Canvas canvas, float hx, float hy, float lineTopY, float scale) {
        // E.g. a 5dp radius grows to 6dp while held at scale 1.2.
        float r = handleRadius * scale;
        float strokeW = strokeWidth;

        float drawX = hx;
        // The knob sits one dp below the line bottom
        float circleCenter = hy + r + dpToPxFloat(1f);
        float offset = dpToPxFloat(1f);
        float shadowOffsetX = offset;
        float shadowOffsetY = offset;
        float shadowSpread = dpToPxFloat(0.5f);

        // Shadow is drawn first, 1dp right and down and 0.5dp larger, so the knob covers most of
        // it.
        canvas.drawCircle(drawX + shadowOffsetX, circleCenter + shadowOffsetY, r + shadowSpread, shadowPaint);

        // Vertical stroke from the line top to the line bottom marks the caret position.
        RectF stroke = new RectF(drawX - strokeW / 2, lineTopY, drawX + strokeW / 2, hy);
        canvas.drawRoundRect(stroke, strokeW / 2, strokeW / 2, strokePaint);

        // Bar from the line bottom to the knob center, hidden under the knob's upper half.
        RectF connect = new RectF(drawX - strokeW / 2, hy, drawX + strokeW / 2, circleCenter);
        canvas.drawRect(connect, strokePaint);

        canvas.drawCircle(drawX, circleCenter, r, fillPaint);

        // A faint inner ring is added only while the handle is held.
        if (scale > 1f) {
            Paint highlight = new Paint(Paint.ANTI_ALIAS_FLAG);
            highlight.setStyle(Paint.Style.STROKE);
            highlight.setStrokeWidth(dpToPxFloat(1f));
            highlight.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawCircle(drawX, circleCenter, r * 0.6f, highlight);
        }
    }

    // ==================================================================================
    // TOUCH HANDLING
    // ==================================================================================

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        CharSequence currentText = getText();
        // Without text or layout there is nothing to hit, so default handling applies.
        if (currentText == null || currentText.length() == 0 || getLayout() == null) {
            return super.onTouchEvent(event);
        }

        // Touch coordinates are shifted into layout coordinates to match the handle points.
        float tx = event.getX() - getPaddingLeft();
        float ty = event.getY() - getPaddingTop();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float touchRadius = this.touchRadius;

                // Knob centers use the unscaled radius, the same formula drawHandle uses at scale
                // 1.
                float startHandleCenter = startHandle.y + handleRadius + dpToPxFloat(1f);
                float endHandleCenter = endHandle.y + handleRadius + dpToPxFloat(1f);

                float dxStart = tx - startHandle.x;
                float dyStart = ty - startHandleCenter;
                float distStart = (float) Math.sqrt(dxStart * dxStart + dyStart * dyStart);

                // The start knob is tested first, so when both knobs lie within the hit radius the
                // start handle wins.
                if (distStart < touchRadius) {
                    startScale = 1.2f;
                    dragMode = 1;
                    dragging = true;
                    if (parentScrollView != null) parentScrollView.requestDisallowInterceptTouchEvent(true);
                    // Every ancestor is told not to intercept, so scrolling parents do not steal
                    // the drag.
                    ViewParent p = getParent(); while (p != null) { p.requestDisallowInterceptTouchEvent(true); p = p.getParent(); }
                    invalidate();
                    return true;
                }

                float dxEnd = tx - endHandle.x;
                float dyEnd = ty - endHandleCenter;
                float distEnd = (float) Math.sqrt(dxEnd * dxEnd + dyEnd * dyEnd);
                if (distEnd < touchRadius) {
                    endScale = 1.2f;
                    dragMode = 2;
                    dragging = true;
                    if (parentScrollView != null) parentScrollView.requestDisallowInterceptTouchEvent(true);
                    ViewParent p = getParent(); while (p != null) { p.requestDisallowInterceptTouchEvent(true); p = p.getParent(); }
                    invalidate();
                    return true;
                }

                // Tap on the text: move the nearer selection bound to the tapped offset
                int tappedOffset = getOffsetForPosition(tx, ty);
                // Layout is non-null here, so getOffsetForPosition returns a clamped offset of at
                // least 0.
                if (tappedOffset >= 0) {
                    int distToStart = Math.abs(tappedOffset - startOffset);
                    int distToEnd = Math.abs(tappedOffset - endOffset);
                    // Ties go to the start bound: with 2..6, a tap at 4 moves the start to 4.
                    if (distToStart <= distToEnd) {
                        startOffset = tappedOffset;
                        // A start at or past the end is pulled to one character before the end,
                        // keeping the selection non-empty.
                        if (startOffset >= endOffset) {
                            startOffset = Math.max(0, endOffset - 1);
                        }
                        startScale = 1.2f;
                        dragMode = 1;
                        dragging = true;
                        if (parentScrollView != null) parentScrollView.requestDisallowInterceptTouchEvent(true);
                        ViewParent p = getParent(); while (p != null) { p.requestDisallowInterceptTouchEvent(true); p = p.getParent(); }
                    } else {
                        endOffset = tappedOffset;
                        if (endOffset <= startOffset) {
                            // An end at or before the start becomes one past the start, limited by
                            // the text length.
                            endOffset = Math.min(getText().length(), startOffset + 1);
                        }
                        endScale = 1.2f;
                        dragMode = 2;
                        dragging = true;
                        if (parentScrollView != null) parentScrollView.requestDisallowInterceptTouchEvent(true);
                        ViewParent p = getParent(); while (p != null) { p.requestDisallowInterceptTouchEvent(true); p = p.getParent(); }
                    }
                    applyHighlight();
                    updateHandlePositions();
                    if (selectionListener != null) selectionListener.onSelectionChanged(startOffset, endOffset);
                    return true;
                }
                return false;

            case MotionEvent.ACTION_MOVE:
                // Moves only matter when the down event started a drag.
                if (dragMode != 0) {
                    updateSelectionDrag(tx, ty);
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragMode != 0) {
                    // The final position is applied before the drag state is cleared.
                    updateSelectionDrag(tx, ty);
                    dragMode = 0;
                    startScale = 1.0f;
                    endScale = 1.0f;
                    invalidate();
                    if (parentScrollView != null) parentScrollView.requestDisallowInterceptTouchEvent(false);
                    ViewParent p = getParent(); while (p != null) { p.requestDisallowInterceptTouchEvent(false); p = p.getParent(); }
                    return true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (dragMode != 0) {
                    // Unlike ACTION_UP, a cancel keeps the last applied selection and only resets
                    // the drag state.
                    dragMode = 0;
                    startScale = 1.0f;
                    endScale = 1.0f;
                    invalidate();
                    if (parentScrollView != null) parentScrollView.requestDisallowInterceptTouchEvent(false);
                    ViewParent p = getParent(); while (p != null) { p.requestDisallowInterceptTouchEvent(false); p = p.getParent(); }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public final void updatePadding() {
        // Left and right get twice the handle radius plus 6dp, and the bottom gets 8dp plus twice
        // the radius so knobs below the last line fit, e.g. 16dp sides and 18dp bottom at a 5dp
        // radius.
        int extraTop = (int) (handleRadius * 2);
        int extraBottom = extraTop;
        int sideMargin = dpToPx(6);

        setPadding(extraTop + sideMargin, dpToPx(4), extraBottom + sideMargin, dpToPx(8) + extraTop);
    }

    @Override
    public final int getOffsetForPosition(float tx, float ty) {
        Layout layout = getLayout();
        if (layout == null) return -1;
        // y is clamped to the layout height and x to the line's extent, so touches above, below or
        // past a line map to its nearest offset.
        float layoutY = Math.max(0, Math.min(layout.getHeight(), ty));
        int line = layout.getLineForVertical((int) layoutY);
        float lineLeft = layout.getLineLeft(line);
        float lineRight = layout.getLineRight(line);
        float layoutX = Math.max(lineLeft, Math.min(lineRight, tx));
        int offset = layout.getOffsetForHorizontal(line, layoutX);
        // The result is always within 0..text length.
        return clamp(offset, getText() != null ? getText().length() : 0);
    }

    public final void updateSelectionDrag(float tx, float ty) {
        if (getLayout() == null) return;
        int newOffset = getOffsetForPosition(tx, ty);
        if (newOffset < 0) return;

        // When the start is dragged to or past the end, the old end becomes the start and dragMode
        // flips to 2, e.g. 2..5 dragged to 7 gives 5..7 with the end handle held.
        if (dragMode == 1) {
            if (newOffset < endOffset) {
                startOffset = newOffset;
            } else {
                startOffset = endOffset;
                endOffset = newOffset;
                dragMode = 2;
                startScale = 1.0f;
                endScale = 1.2f;
            }
        } else if (dragMode == 2) {
            // Mirror case: the end dragged to or before the start gives 7..5 dragged to 3 as 3..7
            // with the start handle held.
            if (newOffset > startOffset) {
                endOffset = newOffset;
            } else {
                endOffset = startOffset;
                startOffset = newOffset;
                dragMode = 1;
                endScale = 1.0f;
                startScale = 1.2f;
            }
        }

        // A collapsed selection is widened by one character, forward if room remains, else
        // backward: length 5 with both at 5 gives 4..5.
        if (startOffset == endOffset) {
            if (endOffset < getText().length()) {
                endOffset = endOffset + 1;
            } else if (startOffset > 0) {
                startOffset = startOffset - 1;
            }
        }

        applyHighlight();
        updateHandlePositions();

        if (selectionListener != null) {
            selectionListener.onSelectionChanged(startOffset, endOffset);
        }
    }

    public final void updateHandlePositions() {
        Layout layout = getLayout();
        CharSequence currentText = getText();
        if (layout == null || currentText == null || currentText.length() == 0) return;

        int len = currentText.length();
        int s = clamp(startOffset, len);
        int e = clamp(endOffset, len);

        // x is the caret position before the offset and y the bottom of its line, where the knob
        // hangs.
        int line = layout.getLineForOffset(s);
        float x = layout.getPrimaryHorizontal(s);
        float baseY = layout.getLineBottom(line);
        startLineTop = layout.getLineTop(line);
        startHandle.set(x, baseY);

        line = layout.getLineForOffset(e);
        x = layout.getPrimaryHorizontal(e);
        baseY = layout.getLineBottom(line);
        endLineTop = layout.getLineTop(line);
        endHandle.set(x, baseY);

        invalidate();
    }

    // ==================================================================================
    // UTILITIES
    // ==================================================================================

    public final Typeface loadTypeface(String fontName) {
        // Lookup order: an existing file path, then the name as an asset, prefixed with "fonts/"
        // when it lacks it; any exception yields Typeface.DEFAULT.
        if (fontName == null || fontName.isEmpty()) return Typeface.DEFAULT;
        try {
            File file = new File(fontName);
            if (file.exists() && file.isFile()) {
                return Typeface.createFromFile(file);
            }
            if (fontName.startsWith("fonts/")) {
                return Typeface.createFromAsset(getContext().getAssets(), fontName);
            }
            return Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    public static int clamp(int value, int max) {
        // Limits to 0..max, e.g. clamp(-3, 10) is 0 and clamp(12, 10) is 10.
        return Math.max(0, Math.min(max, value));
    }

    public final int dpToPx(int dp) {
        // The cast truncates, e.g. 22dp at density 2.625 is 57.75 and becomes 57 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public final float dpToPxFloat(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
