/*
 * Draws a square shape preview with a downward triangle to its right, inside a clickable view.
 * onSizeChanged lays out three areas from the current size: the preview square with its
 * radial-gradient fill, a smaller inner rectangle for the shape, and the strip on the right that
 * holds the triangle. onDraw paints the square, then the triangle, then asks the renderer for a
 * path fitted to the inner rectangle. setCurrShape swaps the renderer's shape type and redraws,
 * while the listener set through setChangeListener is only stored here.
 */
package com.sk.businesscardmaker.editor.model;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.View;

import element.ShapeChangeListener;
import element.ShapeClickListener;
import element.ShapeRenderer;
import element.ShapeType;
import element.EdgeAnchors;


/**
 * ShapeChoice – shows a preview of the current ShapeType with a dropdown tail.
 */
public class ShapeChoiceId extends View {

    /**
     * Created in the constructor with ShapeType.rect, so a rectangle is previewed until
     * setCurrShape is called.
     */
    public final ShapeRenderer shapeRenderer;

    // Inset
    public final float insetPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

    // Drawing primitives
    public final RectF bounds = new RectF();
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * An alpha of 190 out of 255 keeps the highlight shape partly see-through over the gradient.
     */
    public final Paint highlightPaint;

    public ShapeChangeListener changeListener;

    public final Path tailPath;

    public ShapeChoiceId(Context context) {
        super(context);

        strokePaint.setColor(Color.parseColor("#575757"));

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.parseColor("#4a8eab"));
        highlightPaint.setAlpha(190);

        tailPath = new Path();

        this.shapeRenderer = new ShapeRenderer(ShapeType.rect, true);

        setClickable(true);
        setBackgroundResource(R.drawable.shape_choice_bg);

        // Thiết lập sự kiện click
        setOnClickListener(new ShapeClickListener(0, this, context));
    }

    /**
     * Field initializers run before the constructor body, so these exist at construction but stay
     * empty until the first onSizeChanged sizes them.
     */
    public final RectF innerBounds = new RectF();
    public final RectF tailBounds = new RectF();

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The preview area is a square based on the view height; the rest on the right is the tail
        float areaWidth = getHeight()*1f;
        // The preview is a square whose side equals the view height; for a 300x100 view with
        // insetPx 4, bounds becomes (4,4,96,96).
        float areaHeight = getHeight()*1f;

        float left = 0f;
        float top = 0f;
        float right = left + areaWidth;
        float bottom = top + areaHeight;
        bounds.set(left, top, right, bottom);
        bounds.inset(insetPx, insetPx);

        float cx = bounds.centerX();
        float cy = bounds.centerY();
        // Measured from the centre to the un-inset corner (0,0), so with bounds (4,4,96,96) the
        // radius is sqrt(50²+50²) ≈ 70.7, slightly beyond the bounds corners; CLAMP keeps the
        // outer colour past that distance.
        float radius = (float) Math.sqrt(
                (bounds.centerX() - left) * (bounds.centerX() - left)
                        + (bounds.centerY() - top) * (bounds.centerY() - top));

        int[] colors = new int[] {
                Color.parseColor("#f0f0f0"), Color.parseColor("#d2d2d2")
        };

        RadialGradient radialGradient =
                new RadialGradient(cx, cy, radius, colors[0], colors[1], Shader.TileMode.CLAMP);

        // Draw radial gradient as background
        fillPaint.setShader(radialGradient);

        innerBounds.set(bounds);
        // The shape sits further in than the square, three insets on the sides and two on top and
        // bottom, e.g. (4,4,96,96) becomes (16,12,84,88) when insetPx is 4.
        innerBounds.inset(3 * insetPx, 2 * insetPx);

        float areaLeft = bounds.right;
        float areaTop = 0f;
        float areaRight = getWidth()*1f;
        float areaBottom = getHeight() * 1f;
        // The tail area runs from the preview's inset right edge to the view's right edge; when
        // the view is no wider than bounds.right this width is zero or negative and onDraw skips
        // the tail.
        tailBounds.set(areaLeft, areaTop, areaRight, areaBottom);

        // Downward-pointing triangle tail

        tailPath.reset();
        // The triangle takes three fifths of the strip width, with height three quarters of that:
        // a 204 px strip gives 122.4 wide by 91.8 high.
        float tailWidth = tailBounds.width() / 5 * 3;
        float tailHeight = tailWidth / 4 * 3;
        tailPath.moveTo(0, 0);
        tailPath.lineTo(tailWidth, 0);
        tailPath.lineTo(tailWidth / 2, tailHeight);
        tailPath.close();

        // Đưa tam giác về tâm của bounds
        float dx = tailBounds.centerX() - (tailWidth / 2);
        float dy = tailBounds.centerY() - (tailHeight / 2);
        // The triangle is built at the origin and then moved so its box is centred in the strip;
        // for strip (96,0,300,100) that is dx = 198 - 61.2 = 136.8 and dy = 50 - 45.9 = 4.1.
        tailPath.offset(dx, dy);
    }


    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw outer background
        if (bounds != null) canvas.drawRect(bounds, fillPaint);

        // Draw tail
        if (tailBounds != null && tailBounds.width() > 0)
            canvas.drawPath(tailPath, strokePaint);

        // Draw inner highlight path
        canvas.drawPath(shapeRenderer.buildPath(innerBounds), highlightPaint);
    }

    /*──────── Public API ───────*/

    public void setCurrShape(ShapeType shape) {
        // The anchors are turned on after rebuild() and before refresh(), and the renderer's
        // stored path is cleared last; invalidate() then schedules onDraw, which asks buildPath
        // for a new path.
        shapeRenderer.shapeType = shape;

        shapeRenderer.rebuild();
        EdgeAnchors edgeAnchors = shapeRenderer.edgeAnchors;
        edgeAnchors.top = true;
        edgeAnchors.bottom = true;
        edgeAnchors.left = true;
        edgeAnchors.right = true;
        edgeAnchors.topLeft = true;
        edgeAnchors.topRight = true;
        edgeAnchors.bottomLeft = true;
        edgeAnchors.bottomRight = true;

        shapeRenderer.refresh();
        shapeRenderer.path.reset();
        invalidate();
    }

    public void setChangeListener(ShapeChangeListener l) {
        this.changeListener = l;
    }

}
