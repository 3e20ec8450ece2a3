/*
 * A view that starts hidden and holds shape-creation state: a ShapeProperties object, a
 * ShapeRenderer for the chosen type, and a list of normalized anchor points derived from that
 * type's edges. setShapeType builds the renderer and fills the points; until it runs, getShapeType
 * returns null, getCornerRadius returns 0 and setBorderRadius does nothing. The wrapper setters
 * such as setStrokeColor delegate to the matching setStroke_* method. Among the property setters,
 * only setStroke_width (reached through setStrokeWidth) and setBorderRadius store a value; each of
 * the others requests a redraw.
 */
package com.sk.businesscardmaker.editor.fm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import element.EdgeAnchors;
import element.ShapeRenderer;
import element.ShapeType;
import geometry.AnchorPoints;
import gradient.Gradient;
import util.ViewUtils;

/**
 * Holds the shape type, its anchor points and properties while a shape is being created.
 * Drawing and touch handling are no-ops.
 */
public class ShapeCreatorView extends View {
	/**
	 * Alpha out of 255 applied to the dashed border paint.
	 */
	private static final int BORDER_ALPHA = 200;

	// --- State & Configuration ---
	public final ShapeProperties properties;
	/**
	 * Filled by AnchorPoints.addAnchor in setShapeType and cleared each time the type changes.
	 */
	public final ArrayList points = new ArrayList<>();
	public final Paint paint;
	public ShapeRenderer shape;

	public ShapeCreatorView(Context context) {
		super(context);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		ViewUtils.dpToPx(18);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		// The border is dashed with 10dp on and 10dp off segments, 2dp wide, in dark gray.
		paint.setPathEffect(new DashPathEffect(new float[]{ViewUtils.dpToPx(10), ViewUtils.dpToPx(10)}, 0));
		paint.setStrokeWidth(ViewUtils.dpToPx(2));
		paint.setColor(Color.DKGRAY);
		paint.setAlpha(BORDER_ALPHA);
		Paint transparency = new Paint(Paint.ANTI_ALIAS_FLAG);
		transparency.setColor(Color.DKGRAY);
		ShapeProperties shapeProperties = new ShapeProperties();
		new Gradient();
		// New shapes start with no stroke until setStroke_width changes this value.
		shapeProperties.strokeWidth = 0;
		Paint.Cap cap = Paint.Cap.ROUND;
		new Gradient();
		properties = shapeProperties;
		setVisibility(GONE);
	}

	@Override
	public final void onDraw(Canvas canvas) {
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	public Rect getBoundingBox() {
		return null;
	}

	public element.StickerElement getEditShapeReference() {
		return null;
	}

	public void setIsRendering(boolean rendering) {
	}

	public ShapeType getShapeType() {
		// Null until setShapeType has created a renderer.
		return shape != null ? shape.type : null;
	}

	public ShapeProperties getProperties() {
		return properties;
	}

	public int getCornerRadius() {
		return shape != null ? shape.cornerRadius : 0;
	}

	public void setStrokeColor(int color) {
		setStroke_colorFill(color);
	}

	public void setStrokeOpacity(int opacity) {
		setStroke_alpha(opacity);
	}

	public void setStrokeCap(Paint.Cap cap) {
		cap.name();
		int strokeWidth = properties.strokeWidth;
		invalidate();
	}

	public void setShadowBlur(int blur) {
		setStroke_blur(blur);
	}

	public void setFillColor(int color) {
		properties.getClass();
		invalidate();
	}

	public void setFillOpacity(int opacity) {
		setOpacity(opacity);
	}

	public void setFillGradient(Gradient gradient) {
		properties.getClass();
		invalidate();
	}

	public void setBorderRadius(int radius) {
		if (shape != null) {
			shape.cornerRadius = radius;
			invalidate();
		}
	}

	public void setOpacity(int opacity) {
		// Converts a percent to a 0–255 value rounded up: 50 gives ceil(127.5) = 128, and 100
		// gives 255.
		int alpha = (int) Math.ceil((opacity / 100.0f) * 255.0f);
		properties.getClass();
		invalidate();
	}

	public void setStrokeWidth(int width) {
		setStroke_width(width);
	}

	public void setStrokeGradient(Gradient gradient) {
		setStroke_gradientFill(gradient);
	}

	public void setShapeType(ShapeType type) {
		shape = new ShapeRenderer(type, false);
		// Clearing first keeps only the anchors of the current type.
		points.clear();
		EdgeAnchors edges = shape.edges;
		// Anchors are fractions of the shape's box: side midpoints first (top, right, bottom,
		// left), then corners clockwise from top-left. For example, a type with only top and
		// bottom edges yields (0.5, 0) and (0.5, 1).
		if (edges.top) {
			AnchorPoints.addAnchor(0.5f, 0f, points);
		}
		if (edges.right) {
			AnchorPoints.addAnchor(1f, 0.5f, points);
		}
		if (edges.bottom) {
			AnchorPoints.addAnchor(0.5f, 1f, points);
		}
		if (edges.left) {
			AnchorPoints.addAnchor(0f, 0.5f, points);
		}
		if (edges.topLeft) {
			AnchorPoints.addAnchor(0f, 0f, points);
		}
		if (edges.topRight) {
			AnchorPoints.addAnchor(1f, 0f, points);
		}
		if (edges.bottomRight) {
			AnchorPoints.addAnchor(1f, 1f, points);
		}
		if (edges.bottomLeft) {
			AnchorPoints.addAnchor(0f, 1f, points);
		}
	}

	public void setStroke_colorFill(int color) {
		properties.getClass();
		invalidate();
	}

	public void setStroke_alpha(int opacity) {
		// Same percent-to-alpha rounding as setOpacity, so 80 percent gives ceil(204.0) = 204.
		int alpha = (int) Math.ceil((opacity / 100.0f) * 255.0f);
		properties.getClass();
		invalidate();
	}

	public void setStroke_gradientFill(Gradient gradient) {
		properties.getClass();
		invalidate();
	}

	public void setStroke_blur(int blur) {
		properties.getClass();
		invalidate();
	}

	public void setStroke_width(int width) {
		// Stored directly with no range check and read back by setStrokeCap.
		properties.strokeWidth = width;
		invalidate();
	}
}
