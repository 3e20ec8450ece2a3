/*
 * A colour swatch image button that draws either a rounded rectangle or a circle, filled with a
 * flat colour or a gradient, over a checkered pattern when the colour has transparency, and with a
 * heavier accent outline when selected. It can also draw a number centred over the swatch; the
 * number is sized to a box that onSizeChanged insets 30% from each edge, and coloured dark or
 * light from the fill's luma. The full constructor fixes the shape once and loads the matching
 * checkered resource. The setters update the displayed state and call invalidate so that onDraw
 * repaints.
 */
package com.sk.businesscardmaker.view;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import gradient.OnColorChangeListener;
import gradient.Gradient;


public class ColorButton extends AppCompatImageButton {

    /**
     * Paint with a repeating bitmap shader, used only in circle mode to paint the checkered
     * pattern behind transparent colours.
     */
    public final Paint shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Text box set in onSizeChanged; it stays empty until the view is first sized, which makes the
     * number's text size 0 before then.
     */
    public final Rect bounds = new Rect();
    public Drawable checkeredDrawable;
    public Bitmap checkeredBitmap;
    /**
     * 1 means flat colour and 2 means gradient; any other value leaves the fill paint at its
     * default.
     */
    public int fillType = 1;
    public boolean drawableBackground = false;
    public boolean showNumber = false;
    public Gradient displayGradient;
    public int displayColor = Color.BLACK;
    public String numberText = "1";
    public boolean strokeEnabled = true;
    /**
     * One dp in pixels, computed once in the constructor. In rectangle mode it sets the outline
     * width, and twice its value is the inset of the fill area.
     */
    public final int strokeWidth;

    // ── Constructors ──────────────────────────────────────────────────────────

    /** Programmatic constructor. */
    public ColorButton(@NonNull Context context) {
        this(context, null);
    }

    /** XML-inflated constructor (called by layout inflater). */
    public ColorButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = dpToPx(1);
        setBackground(null);
        // Centre alignment is what lets onDraw pass the view's horizontal midpoint as the text x
        // coordinate.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Full constructor.
     *
     * @param fillType   1 = flat colour, 2 = gradient
     * @param color      initial display colour
     * @param context    owner context
     * @param gradient   initial gradient (may be null)
     * @param drawableBg true → rounded-rect drawable background; false → circle
     */
    public ColorButton(int fillType, int color, Context context, Gradient gradient, boolean drawableBg) {
        this(context, null);
        this.fillType = fillType;
        this.displayColor = color;
        // Stores a copy, so later changes to the caller's gradient do not affect this button.
        this.displayGradient = gradient != null ? gradient.copy() : null;
        this.drawableBackground = drawableBg;
        // The shape is fixed here: a rounded rectangle with a checkered drawable, or a circle with
        // a checkered bitmap tiled by the shader.
        if (drawableBg) {
            checkeredDrawable = ContextCompat.getDrawable(context, R.drawable.checkered_bg);
        } else {
            checkeredBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.checkered);
            if (checkeredBitmap != null) {
                shaderPaint.setFilterBitmap(true);
                shaderPaint.setDither(true);
                shaderPaint.setShader(new BitmapShader(checkeredBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }
        }
    }

    /** Simple flat-colour constructor without a Gradient. */
    public ColorButton(Context context, int color) {
        this(1, color, context, null, false);
    }

    public void setOnColorChangeListener(@Nullable OnColorChangeListener listener) {
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    public final int dpToPx(int dp) {
        // Truncates toward zero. For example, 7 dp at density 2.75 gives 19.25, which becomes 19
        // px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        );
    }

    /** Returns true if the current display colour or any gradient stop has transparency. */
    public final boolean hasTransparency() {
        // Flat colour counts as transparent when its alpha is below 255. A gradient counts when
        // any of its colours is, and exceptions or a null colour array count as opaque.
        if (fillType == 1) {
            return Color.alpha(displayColor) < 255;
        } else if (fillType == 2 && displayGradient != null) {
            try {
                int[] colors = displayGradient.getColors();
                if (colors != null) {
                    for (int color : colors) {
                        if (Color.alpha(color) < 255) {
                            return true;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    // ── Drawing ───────────────────────────────────────────────────────────────

    @Override
    public final void onDraw(Canvas canvas) {

        if (drawableBackground) {

            float width = getWidth();
            float height = getHeight();

            // Outer corner radius. The inner fill uses this radius minus the stroke width so that
            // its curve follows the outline.
            float cornerRadius = dpToPx(7);

            // OUTER stroke area
            RectF outerRect = new RectF(
                    0,
                    0,
                    width,
                    height
            );

            // INNER content area
            RectF innerRect = new RectF(
                    strokeWidth * 2f,
                    strokeWidth * 2f,
                    width - strokeWidth * 2f,
                    height - strokeWidth * 2f
            );

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // ── Stroke ─────────────────────────────────────────

            strokePaint.setStyle(Paint.Style.STROKE);

            // Slightly thicker when selected
            strokePaint.setStrokeWidth(
                    isSelected()
                            ? strokeWidth * 2.5f
                            : strokeWidth
            );

            // Selected buttons use the accent colour at full alpha; otherwise the outline uses a
            // fixed colour at alpha 80 out of 255.
            strokePaint.setColor(
                    isSelected()
                            ? ContextCompat.getColor(
                            getContext(),
                            R.color.colorAccent
                    )
                            : Color.parseColor("#26303B")
            );

            strokePaint.setAlpha(
                    isSelected()
                            ? 255
                            : 80
            );

            canvas.drawRoundRect(
                    outerRect,
                    cornerRadius,
                    cornerRadius,
                    strokePaint
            );

            // ── Inner white outline ─────────────────────────────

            if (isSelected()) {

                // Selected buttons get an extra white outline, twice the stroke width inside the
                // edge.
                Paint innerStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

                innerStrokePaint.setStyle(Paint.Style.STROKE);
                innerStrokePaint.setStrokeWidth(strokeWidth);
                innerStrokePaint.setColor(Color.WHITE);
                innerStrokePaint.setAlpha(210);

                RectF whiteInnerRect = new RectF(
                        outerRect.left + strokeWidth * 2f,
                        outerRect.top + strokeWidth * 2f,
                        outerRect.right - strokeWidth * 2f,
                        outerRect.bottom - strokeWidth * 2f
                );

                canvas.drawRoundRect(
                        whiteInnerRect,
                        cornerRadius - 2f,
                        cornerRadius - 2f,
                        innerStrokePaint
                );
            }

            // ── Fill color ──────────────────────────────────────

            if (fillType == 1) {

                // With a number shown, OR-ing in 0xFF000000 forces full alpha so the digits stay
                // readable. For example, 0x80FF0000 becomes 0xFFFF0000.
                paint.setColor(
                        showNumber
                                ? (0xFF000000 | displayColor)
                                : displayColor
                );

            } else if (fillType == 2 && displayGradient != null) {

                // The gradient spans the whole view, not just the inset fill area.
                Rect shaderBounds = new Rect(
                        0,
                        0,
                        (int) width,
                        (int) height
                );

                paint.setShader(
                        displayGradient.createShader(shaderBounds)
                );
            }

            // ── Clip inside rounded rectangle ──────────────────

            canvas.save();

            Path clipPath = new Path();

            clipPath.addRoundRect(
                    innerRect,
                    cornerRadius - strokeWidth,
                    cornerRadius - strokeWidth,
                    Path.Direction.CW
            );

            // Both the checkered layer and the fill are clipped to the inner rounded rectangle.
            canvas.clipPath(clipPath);

            // ── Transparency background ─────────────────────────

            if (checkeredDrawable != null && hasTransparency()) {

                checkeredDrawable.setBounds(
                        (int) innerRect.left,
                        (int) innerRect.top,
                        (int) innerRect.right,
                        (int) innerRect.bottom
                );

                checkeredDrawable.draw(canvas);
            }

            // ── Actual fill ────────────────────────────────────

            canvas.drawRoundRect(
                    innerRect,
                    cornerRadius - strokeWidth,
                    cornerRadius - strokeWidth,
                    paint
            );

            // Restoring removes the clip, so the number text drawn afterwards is not limited to
            // the fill area.
            canvas.restore();

        } else {

            // ── Circular ColorButton ───────────────────────────

            Rect localBounds = new Rect(
                    0,
                    0,
                    getWidth(),
                    getHeight()
            );

            // The centre comes from the full view size.
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;

            // The radius is half the width minus 2 dp, so it is set by the view's width alone.
            float radius =
                    localBounds.centerX()
                            - dpToPx(2);

            // FILL
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            paint.setAlpha(255);

            if (fillType == 1) {

                paint.setColor(
                        showNumber
                                ? (0xFF000000 | displayColor)
                                : displayColor
                );

            } else if (fillType == 2 && displayGradient != null) {

                paint.setShader(
                        displayGradient.createShader(localBounds)
                );
            }

            // CHECKERED BG
            if (checkeredBitmap != null
                    && strokeEnabled
                    && hasTransparency()) {

                // The checkered circle is 2 dp smaller than the fill circle. It is drawn only when
                // the stroke is enabled, so the button in BezierTools never shows it.
                canvas.drawCircle(
                        cx,
                        cy,
                        radius - dpToPx(2),
                        shaderPaint
                );
            }

            // OUTER STROKE
            if (strokeEnabled) {

                Paint strokePaint =
                        new Paint(Paint.ANTI_ALIAS_FLAG);

                strokePaint.setStyle(
                        Paint.Style.STROKE
                );

                // The outline is 3 dp when selected and 2 dp otherwise, centred on the fill
                // radius.
                strokePaint.setStrokeWidth(
                        dpToPx(
                                isSelected()
                                        ? 3
                                        : 2
                        )
                );

                strokePaint.setColor(
                        isSelected()
                                ? ContextCompat.getColor(
                                getContext(),
                                R.color.colorAccent
                        )
                                : ContextCompat.getColor(
                                getContext(),
                                R.color.white_color_50
                        )
                );

                strokePaint.setAlpha(
                        isSelected()
                                ? 255
                                : 190
                );

                canvas.drawCircle(
                        cx,
                        cy,
                        radius,
                        strokePaint
                );

                // INNER WHITE OUTLINE
                if (isSelected()) {

                    Paint innerPaint =
                            new Paint(Paint.ANTI_ALIAS_FLAG);

                    innerPaint.setStyle(
                            Paint.Style.STROKE
                    );

                    innerPaint.setStrokeWidth(
                            dpToPx(1)
                    );

                    innerPaint.setColor(
                            Color.WHITE
                    );

                    innerPaint.setAlpha(
                            210
                    );

                    canvas.drawCircle(
                            cx,
                            cy,
                            radius - dpToPx(3),
                            innerPaint
                    );
                }
            }

            // FILL DRAW
            canvas.drawCircle(
                    cx,
                    cy,
                    radius,
                    paint
            );
        }

        // NUMBER TEXT
        if (showNumber) {

            int color = displayColor;

            // Weights red, green and blue with the Rec. 601 luma coefficients to estimate
            // brightness. This uses displayColor even when a gradient is drawn.
            float russianScore =
                    Color.red(color) * 0.299f
                            + Color.green(color) * 0.587f
                            + Color.blue(color) * 0.114f;

            // Bright fills get dark text, others light. For example, white scores 255 and gets
            // dark text; pure red scores 76.2 and gets light text.
            int textColor =
                    (russianScore > 186)
                            ? Color.parseColor("#444444")
                            : Color.parseColor("#CCCCCC");

            textPaint.setColor(
                    textColor
            );

            String text = numberText;

            Rect textBounds =
                    null;

            // An empty string leaves textBounds null, so nothing is drawn.
            if (!text.isEmpty()) {

                textBounds = new Rect();

                float maxWidth =
                        bounds.width();

                float maxHeight =
                        bounds.height();

                // Starts at 80% of the box height. For example, a 100×100 view gives a 40×40 box
                // and a text size of 32.
                float scaledTextSize =
                        maxHeight * 0.8f;

                textPaint.setTextSize(
                        scaledTextSize
                );

                textPaint.getTextBounds(
                        text,
                        0,
                        text.length(),
                        textBounds
                );

                if (textBounds.width()
                        > maxWidth) {

                    // Shrinks the size in proportion so the text fits the box width. For example,
                    // text measured 50 wide in a 40-wide box at size 32 becomes 32*40/50 = 25.6.
                    scaledTextSize *=
                            maxWidth
                                    / textBounds.width();

                    textPaint.setTextSize(
                            scaledTextSize
                    );

                    textPaint.getTextBounds(
                            text,
                            0,
                            text.length(),
                            textBounds
                    );
                }
            }

            if (textBounds != null) {

                float textX =
                        getWidth() * 0.50f;

                // Text bounds are relative to the baseline, so subtracting their centre from the
                // box centre places the baseline where the glyphs appear vertically centred.
                float textY =
                        bounds.exactCenterY()
                                - textBounds.exactCenterY();

                canvas.drawText(
                        numberText,
                        textX,
                        textY,
                        textPaint
                );
            }
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);

        // Insets 30% on each side, leaving a box 40% of the view's width and height for the
        // number.
        int insetX = (int) (bounds.width() * 0.30f);
        int insetY = (int) (bounds.height() * 0.30f);

        bounds.inset(insetX, insetY);
    }

    // ── Public API ────────────────────────────────────────────────────────────

    public int getType() {
        return fillType;
    }

    public void setType(int type) {
        this.fillType = type;
        invalidate();
    }

    public int getDisplayColor() {
        return displayColor;
    }

    public void setDisplayColor(int color) {
        this.displayColor = color;
        invalidate();
    }

    @Nullable
    public Gradient getDisplayGradient() {
        return displayGradient;
    }

    /**
     * Stores a copy of the gradient, as the full constructor does.
     */
    public void setDisplayGradient(@Nullable Gradient gradient) {
        this.displayGradient = gradient != null ? gradient.copy() : null;
        invalidate();
    }

    /**
     * Stores the number as decimal text; onDraw fits and centres whatever text it produces.
     */
    public void setNumber(int number) {
        this.numberText = String.valueOf(number);
        invalidate();
    }

    public void setShowNumber(boolean show) {
        this.showNumber = show;
        invalidate();
    }

    public void setStrokeEnabled(boolean strokeEnabled) {
        this.strokeEnabled = strokeEnabled;
        invalidate();
    }
}
