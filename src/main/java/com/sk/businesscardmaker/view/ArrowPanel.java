/*
 * A custom View that draws an editable arrow between startPoint and endPoint, lets the user drag
 * either end or the whole arrow, and can export a bitmap or a state Bundle. Drawing is lazy.
 * Setters, size changes and touch moves mark three paths dirty (body, start head, end head) and
 * call invalidate, and onDraw rebuilds only the dirty paths before painting them from arrowStyle
 * and the two opacities. Touches pick a handle on down, move it through the editor's grid
 * snapping, and clear the snap guides on release. arrowStyle must be assigned before the first
 * draw, saveState or setStrokeWidth, because all three read it without a null check.
 */
package com.sk.businesscardmaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.sk.businesscardmaker.editor.EditorActivity;
import com.sk.businesscardmaker.widgets.GridPanel;

import element.StickerElement;

import gradient.ArrowShape;
import gradient.DefaultArrowShape;
import gradient.LineArrowShape;
import gradient.StrokeStyle;
import gradient.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;

import listener.ArrowPanelListener;

@SuppressWarnings("UnnecessaryInterfaceModifier")
public class ArrowPanel extends View
{
	/**
	 * Converted from 7dp to pixels once, when the class loads.
	 */
	public static final int defaultArrowSize = (int) ViewUtils.dpToPx(7);

	/**
	 * Set by every ACTION_MOVE that moves a point; nothing here clears it.
	 */
	public boolean arrowDragged;
	public StrokeStyle arrowStyle;
	public ArrowPanelListener arrowListener;
	public final PointF startPoint = new PointF(), endPoint = new PointF();
	public PointF curvePoint = new PointF();
	public float arrowSize = defaultArrowSize;
	/**
	 * Head length factors for head shapes other than DefaultArrowShape, e.g. arrowSize 14 with
	 * multiplier 2 gives a 28 px head.
	 */
	public float beginMultiplier = 2, endMultiplier = 2;

	/**
	 * Touch hit radius is four times this value.
	 */
	public final float handleRadius = ViewUtils.dpToPx(6);
	public final Paint handleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint handleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Path startArrowPath = new Path();
	public final Path linePath = new Path();
	public final Path endArrowPath = new Path();
	public ArrowShape endArrowHead = new LineArrowShape();
	public ArrowShape startArrowHead = new DefaultArrowShape();

	public StickerElement arrowSticker = null;
	/**
	 * True only while renderToBitmap draws, so onDraw stops before the handles.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	public boolean exporting = false;

	public final PointF tempPoint = new PointF();
	public final PointF initialPoint = new PointF(100, 100);

	/**
	 * Each flag guards one path; onDraw rebuilds a path only while its flag is set, then clears
	 * all three.
	 */
	public boolean lineDirty = true, startHeadDirty = true, endHeadDirty = true;
	public PointF dragPoint = null;
	/**
	 * lastTouchX/Y hold the previous event position, so each move applies only the step since that
	 * event.
	 */
	public float dragDeltaY = 0, lastTouchX = 0, lastTouchY = 0;
	public final RectF bounds = new RectF();//for gradient calculations
	/**
	 * Percentages from 0 to 100, scaled to Paint's 0..255 alpha in onDraw.
	 */
	public int fillOpacity = 100, strokeOpacity = 50;

	public ArrowPanel(Context ctx)
	{
		super(ctx);
		setLayerType(LAYER_TYPE_SOFTWARE, null);

		handleFillPaint.setColor(Color.WHITE);
		handleStrokePaint.setColor(Color.argb(160, 0, 0, 0));
		// FILL_AND_STROKE with a 2dp stroke reaches about 1dp past handleRadius, which leaves a
		// dark ring once the white fill is drawn at the same radius.
		handleStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		handleStrokePaint.setStrokeWidth(ViewUtils.dpToPx(2));
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Makes one instance of each of the first seven ARROW_TYPES through its no-arg constructor.
	 * Any type that fails to instantiate becomes a DefaultArrowShape, so the array has no nulls
	 * and its indices line up with the head indices saveState writes.
	 */
	public static ArrowShape[] getArrowInstances()
	{
		ArrowShape arrows[] = new ArrowShape[7];
		for(int i = 0; i < 7; i++)
		{
			try
			{
				arrows[i] = (ArrowShape) ArrowShape.ARROW_TYPES[i].newInstance();
			}
			catch (Exception ignored)
			{
				arrows[i] = new DefaultArrowShape();
			}
		}

		return arrows;
	}

	/**
	 * Draws at twice the view size, e.g. a 300x100 view gives a 600x200 bitmap; scale(2,2) lets
	 * onDraw keep using view coordinates, and the translate is zero because rect starts at the
	 * origin.
	 */
	public final Bitmap renderToBitmap()
	{
		Rect rect = new Rect(0,0, getWidth(), getHeight());
		Bitmap bitmap = Bitmap.createBitmap(rect.width()*2, rect.height()*2, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		c.scale(2,2);
		c.translate(rect.left*-1, rect.top*-1);
		//indicate exporting so that the handles are hidden
		exporting = true;
		draw(c);
		exporting = false;
		return bitmap;
	}

	public final Bundle saveState()
	{
		Bundle bundle = new Bundle();

		// Divisors are the editor canvas size, at least 1; with no canvas they fall back to 1, so
		// positions and size are then stored in raw pixels.
		int stickerW = EditorActivity.helperClass.canvasView == null ? 1 : Math.max(1, EditorActivity.helperClass.canvasView.getWidth());
		int stickerH = EditorActivity.helperClass.canvasView == null ? 1 : Math.max(1, EditorActivity.helperClass.canvasView.getHeight());

		//arrow style
		Bundle styleBundle = new Bundle();
		styleBundle.putInt("NyqG", arrowStyle.fillType);
		styleBundle.putInt("9vwh", arrowStyle.fillColor);
		styleBundle.putString("A67W", arrowStyle.fillGradient.serialize());
		styleBundle.putInt("JrtC", arrowStyle.strokeType);
		styleBundle.putInt("UJ3K", arrowStyle.strokeColor);
		styleBundle.putString("5CVh", arrowStyle.strokeGradient.serialize());
		styleBundle.putInt("vtf8", arrowStyle.strokeWidth);
		//cap: 0 = round, 1 = butt, 2 = other
		int capType;
		if (arrowStyle.cap == Paint.Cap.ROUND)
		{
			capType = 0;
		}
		else if (arrowStyle.cap == Paint.Cap.BUTT)
		{
			capType = 1;
		}
		else
		{
			capType = 2;
		}
		styleBundle.putInt("yMR4", capType);
		bundle.putBundle("amVtWE", styleBundle);

		//arrow pos
		ArrayList<String> relativeEnds = new ArrayList<>(Arrays.asList(
				String.valueOf(startPoint.x/stickerW), String.valueOf(startPoint.y/stickerH),
				String.valueOf(endPoint.x/stickerW), String.valueOf(endPoint.y/stickerH)
		));
		// Ends are stored as fractions of the canvas size in strings, e.g. startPoint.x 150 on a
		// 600-wide canvas gives "0.25".
		bundle.putStringArrayList("7fQv5", relativeEnds);

		//multipliers
		bundle.putInt("KIo9", (int)(endMultiplier*100));
		// Multipliers are stored as hundredths truncated to int, e.g. 1.755 becomes 175.
		bundle.putInt("eP5VGFx", (int)(beginMultiplier*100));

		//size ratio
		bundle.putString("Hhkf80", String.valueOf(arrowSize/stickerW));

		//head families, 0 when not found
		int endHead = 0;
		// Matches the exact class only, so a subclass or an unlisted type keeps index 0, the same
		// as ARROW_TYPES[0].
		if (endArrowHead != null)
		{
			for (int i = 0; i < 7; i++)
			{
				if (endArrowHead.getClass().equals(ArrowShape.ARROW_TYPES[i]))
				{
					endHead = i;
					break;
				}
			}
		}
		bundle.putInt("tZP1b", endHead);

		int startHead = 0;
		if (startArrowHead != null)
		{
			for (int i = 0; i < 7; i++)
			{
				if (startArrowHead.getClass().equals(ArrowShape.ARROW_TYPES[i]))
				{
					startHead = i;
					break;
				}
			}
		}
		bundle.putInt("OgjZ25L5", startHead);

		//opacities
		bundle.putInt("W1Ma0Tw", strokeOpacity);
		bundle.putInt("hXt84b", fillOpacity);

		return bundle;
	}

	@SuppressWarnings("all")
	@Override
	public final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Path path;

		// The body is the four computed points joined in order (start-side pair, then end-side
		// pair) and closed.
		if (lineDirty)
		{
			path = linePath;

			path.reset();
			//base points at arrowSize distance from each end
			PointF base1 = ViewUtils.pointOnLine(startPoint, 1f, endPoint, arrowSize);

			PointF base2 = ViewUtils.pointOnLine(endPoint, 1f, startPoint, arrowSize);

			//get arrowline points from base1 and base2, 90 deg to each side
			PointF arrow1LeftMid = ViewUtils.rotatePoint(base1, endPoint, 90);
			PointF arrow1RightMid = ViewUtils.rotatePoint(base1, endPoint, -90);

			PointF arrow2LeftMid = ViewUtils.rotatePoint(base2, startPoint, 90);
			PointF arrow2RightMid = ViewUtils.rotatePoint(base2, startPoint, -90);

			ViewUtils.translateAlongLine(arrow1LeftMid, startPoint, endPoint);
			ViewUtils.translateAlongLine(arrow1RightMid, startPoint, endPoint);

			ViewUtils.translateAlongLine(arrow2LeftMid, endPoint, startPoint);
			ViewUtils.translateAlongLine(arrow2RightMid, endPoint, startPoint);

			path.moveTo(arrow1LeftMid.x, arrow1LeftMid.y);

			path.lineTo(arrow1RightMid.x, arrow1RightMid.y);

			path.lineTo(arrow2LeftMid.x, arrow2LeftMid.y);

			path.lineTo(arrow2RightMid.x, arrow2RightMid.y);
			path.close();
		}

		if (endHeadDirty)
		{
			path = endArrowPath;

			// DefaultArrowShape heads use arrowSize alone; other shapes are scaled by their
			// multiplier. buildPath then shapes the head between the tip and the base point found
			// at that distance.
			float mult = (endArrowHead instanceof DefaultArrowShape) ? arrowSize : arrowSize * endMultiplier;
			PointF base2 = ViewUtils.pointOnLine(startPoint, 1f, endPoint, mult);
			endArrowHead.buildPath(path, endPoint, base2);
		}

		if (startHeadDirty)
		{
			path = startArrowPath;
			float mult = (startArrowHead instanceof DefaultArrowShape) ? arrowSize : arrowSize * beginMultiplier;
			PointF base1 = ViewUtils.pointOnLine(endPoint, 1f, startPoint, mult);
			startArrowHead.buildPath(path, startPoint, base1);
		}

		// Cleared together, so later frames reuse the cached paths until something marks them
		// dirty again.
		lineDirty = false;
		endHeadDirty = false;
		startHeadDirty = false;

		//gradient check
		if (arrowStyle.fillType == 2 || arrowStyle.strokeType == 2)
		{
			// fillType or strokeType 2 selects a gradient. Its shader spans the union of the
			// non-empty paths: the first such path sets bounds and the rest widen it.
			bounds.set(0,0,0,0);//reset
			Path bPaths[] = new Path[]{startArrowPath, linePath, endArrowPath};
			RectF rectF = new RectF();
			for (Path p : bPaths)
			{
				p.computeBounds(rectF, false);
				if (rectF.width() == 0 && rectF.height() == 0)
				{//exclude the 0 dimensions
					continue;
				}
				if (bounds.width() == 0 && bounds.height() == 0)
				{//initially set the bounds
					bounds.set(rectF);
				}
				else
				{//add/union from here and there
					bounds.set(Math.min(bounds.left, rectF.left), Math.min(bounds.top, rectF.top), Math.max(bounds.right, rectF.right), Math.max(bounds.bottom, rectF.bottom));
				}
			}
		}

		// In the non-gradient branch bounds keeps its previous value, but nothing reads it there.
		if (arrowStyle.fillType == 2)
		{
			fillPaint.setShader(arrowStyle.fillGradient.createShader(bounds));
		}
		else
		{
			fillPaint.setShader(null);
			fillPaint.setColor(arrowStyle.fillColor);
		}
		//convert & set opacity (0-255)
		fillPaint.setAlpha((int)(fillOpacity*2.55));

		if (arrowStyle.strokeType == 2)
		{
			strokePaint.setShader(arrowStyle.strokeGradient.createShader(bounds));
		}
		else
		{
			strokePaint.setShader(null);
			strokePaint.setColor(arrowStyle.strokeColor);
		}
		// setColor also replaces alpha, so opacity is applied after it, e.g. strokeOpacity 50
		// gives (int)127.5 = 127.
		strokePaint.setAlpha((int)(strokeOpacity*2.55));
		strokePaint.setStrokeWidth(arrowStyle.strokeWidth);

		// A stroke width of 0 would draw hairlines, so the stroke is skipped. Otherwise the stroke
		// is painted first and the fill covers its inner half.
		if (arrowStyle.strokeWidth > 0)
		{//draw stroke
			canvas.drawPath(startArrowPath, strokePaint);
			canvas.drawPath(linePath, strokePaint);
			canvas.drawPath(endArrowPath, strokePaint);
		}
		//draw fill
		canvas.drawPath(startArrowPath, fillPaint);
		canvas.drawPath(linePath, fillPaint);
		canvas.drawPath(endArrowPath, fillPaint);

		if(exporting) return;

		//drag handles
		canvas.drawCircle(startPoint.x, startPoint.y, handleRadius, handleStrokePaint);
		// Dark outlines go down before the white fills so the fills sit on top; curvePoint has no
		// handle drawn.
		canvas.drawCircle(endPoint.x, endPoint.y, handleRadius, handleStrokePaint);
		canvas.drawCircle(startPoint.x, startPoint.y, handleRadius, handleFillPaint);
		canvas.drawCircle(endPoint.x, endPoint.y, handleRadius, handleFillPaint);
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Paths depend on the point positions only, but they are rebuilt on resize so they match
		// the new layout.
		lineDirty = startHeadDirty = endHeadDirty = true;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		float y = event.getY();

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				if (getParent() != null)
				{
					// Keeps the parent from taking the gesture over, e.g. for scrolling, while the
					// arrow is being dragged.
					getParent().requestDisallowInterceptTouchEvent(true);
				}

				lastTouchX = x;
				lastTouchY = y;
				dragDeltaY = 0;

				// figure out which point is being dragged, the curve point when none is near
				PointF picked = curvePoint;
				float dx, dy;
				float dist;
				// Candidates are checked in the order start, end, curve, and the first within
				// range wins. If none is near, curvePoint is still chosen, so a touch anywhere
				// drags the whole arrow. For example, a 6dp handle gives a 24dp reach.
				float minimumDistance = handleRadius * 4;
				for (PointF candidate : new PointF[]{startPoint, endPoint, curvePoint})
				{
					dx = candidate.x - x;
					dy = candidate.y - y;
					dist = (float) Math.sqrt(dx * dx + dy * dy);
					if (dist < minimumDistance)
					{
						picked = candidate;
						break;
					}
				}

				dragPoint = picked;

				break;

			case MotionEvent.ACTION_MOVE:
				dx = x - lastTouchX;
				dragDeltaY = y - lastTouchY;
				lastTouchX = x;
				lastTouchY = y;

				if (dragPoint != null)
				{
					float dpX = dragPoint.x + dx;

					// let the grid panel adjust x
					GridPanel gridX = EditorActivity.helperClass.gridPanel;
					if (gridX != null)
					{
						// X and y are snapped separately, then dx/dy are recomputed from the
						// snapped position so the other points move by the distance actually
						// applied.
						dpX = gridX.snap(dpX, true);
					}

					float dpY = dragPoint.y + dragDeltaY;

					// let the grid panel adjust y
					GridPanel gridY = EditorActivity.helperClass.gridPanel;
					if (gridY != null)
					{
						dpY = gridY.snap(dpY, false);
					}

					dx = dpX - dragPoint.x;
					dy = dpY - dragPoint.y;

					dragPoint.set(dpX, dpY);


					// Dragging curvePoint shifts both ends by the same step. Dragging an end
					// replaces curvePoint with a new point from pointOnLine at fraction 0.5.
					if (dragPoint == curvePoint)
					{
						endPoint.offset(dx, dy);
						startPoint.offset(dx, dy);
					}
					else
					{
						curvePoint = ViewUtils.pointOnLine(startPoint, 0.5f, endPoint, 0);
					}

					lineDirty = true;
					startHeadDirty = true;
					endHeadDirty = true;
					arrowDragged = true;
					invalidate();
				}

				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (getParent() != null)
				{
					getParent().requestDisallowInterceptTouchEvent(false);
				}

				// Clears the grid panel's snap offsets and guide lines and redraws it; dragPoint
				// becomes null, so moves are ignored until the next down.
				if(EditorActivity.helperClass.gridPanel!=null)
				{
					EditorActivity.helperClass.gridPanel.snapX = 0;
					EditorActivity.helperClass.gridPanel.snapY = 0;
					EditorActivity.helperClass.gridPanel.snapLineX = null;
					EditorActivity.helperClass.gridPanel.snapLineY = null;
					EditorActivity.helperClass.gridPanel.invalidate();
				}
				dragPoint = null;

				break;
		}
		// Consuming every event, down included, keeps the move and up events coming to this view.
		return true;
	}


	/**
	 * Size affects the body and both heads, so all three paths are rebuilt.
	 */
	public void setArrowSize(int arrowSize)
	{
		this.arrowSize = arrowSize;
		lineDirty = endHeadDirty = startHeadDirty = true;
		invalidate();
	}

	/**
	 * Only the start head's length depends on this multiplier, so only that path is rebuilt.
	 */
	public void setBeginArrowMultiplier(float beginArrowMultiplier)
	{
		this.beginMultiplier = beginArrowMultiplier;
		startHeadDirty = true;
		invalidate();
	}

	/**
	 * The listener runs before the field changes, so during the callback endArrowHead still holds
	 * the old shape.
	 */
	public void setEndArrowHead(ArrowShape endArrowHeadFamily)
	{
		if (arrowListener!=null)
		{
			arrowListener.onEndArrowHeadChanged(endArrowHeadFamily);
		}

		this.endArrowHead = endArrowHeadFamily;
		endHeadDirty = true;
		invalidate();
	}

	public void setEndArrowMultiplier(float endArrowMultiplier)
	{
		this.endMultiplier = endArrowMultiplier;
		endHeadDirty = true;
		invalidate();
	}

	/**
	 * Opacity changes only paint alpha, so no path is marked dirty.
	 */
	public void setFillOpacity(int opacity)
	{
		fillOpacity = opacity;
		invalidate();
	}

	public void setStartArrowHead(ArrowShape startArrowHeadFamily)
	{
		if (arrowListener!=null)
		{
			arrowListener.onStartArrowHeadChanged(startArrowHeadFamily);
		}

		this.startArrowHead = startArrowHeadFamily;
		startHeadDirty = true;
		invalidate();
	}

	public void setStrokeOpacity(int opacity)
	{
		strokeOpacity = opacity;
		invalidate();
	}

	/**
	 * Writes straight into the shared arrowStyle; width is applied to the paint on the next draw,
	 * with no path rebuild.
	 */
	public void setStrokeWidth(int strokeWidth)
	{
		arrowStyle.strokeWidth = strokeWidth;
		invalidate();
	}
}
