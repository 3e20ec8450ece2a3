package com.sk.businesscardmaker.widgets;

import listener.ListUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import paths.CirclePath;
import paths.DotStroke;
import paths.EditablePath;
import paths.EraseMask;
import paths.MaskStack;
import paths.PathItem;
import paths.RectPath;
import paths.SmoothStroke;
import paths.StartPoint;

import erase.EditMode;
import erase.PreviewListener;
import erase.SelectionType;

import dialog.DialogHost;

public class ImageEraseView extends View {

	public MaskStack maskStack;

	public static float selectPreviewRadius;

	public SelectionType selectionType;
	public int touchState; // 1 while the finger is down, 2 after it is lifted
	public EditMode mode;

	// all paints we use to draw our stuff
	public Paint imagePaint;
	public Paint maskPaint, eraserCenterPaint, eraserOutlinePaint, backgroundPaint;
	public Paint selectionFillPaint, selectionPathPaint, selectStrokePaint;
	public Paint handleOuterPaint, handleInnerPaint, secondaryHandlePaint;
	public BitmapShader shader;

	// eraser and selectors
	public RectF selectionRect, imageArea;
	public float dotRadius, cornerHandleRadius, handleRadius;
	public float eraserRadius; // diameter of the circular eraser
	public EditablePath currSelectPath; // the path currently being selected or stroked
	public int handleIndex; // used for touch down and moving selection rect.
	public PointF dotCenter;

	public Rect viewBounds; // The bounds of the view where we can draw our image
	public float lastX, lastY, touchX, touchY, touchDeltaX, touchDeltaY;
	public boolean needsFit, strokeStart;
	public float minMoveDistance; // the minimum x, y move distance to consider an actual move.

	public Bitmap bitmap, processedBitmap;
	public boolean hasProcessed;
	public int strokeBlur;
	public PreviewListener previewListener;
	public PointF dragAnchor;

	public boolean secondaryDragActive;
	public float density;
	public float sizeUnderOffset; // distance of the secondary handle below the eraser, in px
	public DialogHost dialogHost;
	// set by the dialog, read by nothing here
	public float scale, offsetX, offsetY, startX, startY;
	public Bitmap maskBitmap;
	public Paint borderPaint;
	public boolean isInitialized, isTouching, isMoving;
	public int strokeMultiplier, activePointer;
	public PointF lastPoint;

	/**
	 * Return the y size of the secondary handle below the finger in px.
	 * 
	 * @return If the secondary handle is inactive, it returns 0. When active, it
	 *         returns the y distance below the primary handle.
	 */
	private float getSecondaryHandleOffset() {
		if (sizeUnderOffset > 0) {
			// Example: eraserRadius 40, handleRadius 10, sizeUnderOffset 30 puts the handle 20 +
			// 10 + 30 = 60 px below the eraser centre.
			return (eraserRadius * 0.5f) + handleRadius + sizeUnderOffset;
		} else {
			return 0;
		}
	}

	@Override
	public final void onSizeChanged(int newWidth, int height, int oldw, int oldh) {
		super.onSizeChanged(newWidth, height, oldw, oldh);
		Rect viewSize = new Rect(0, 0, newWidth, height);
		viewBounds = viewSize;
		// A 5% margin of the shorter side. Example: 1080x1920 insets 54 px each side, leaving
		// 972x1812.
		int contentInset = (int) (Math.min(viewBounds.width(), viewBounds.height()) * 0.05f);
		viewBounds.inset(contentInset, contentInset);
		needsFit = true;
	}

	public ImageEraseView(Context context) {
		super(context);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// copy frequently used fields to the stack for speedup
		float dotR = dotRadius;
		Paint ssp = selectStrokePaint;
		Paint fillPaint = selectionFillPaint;
		float crs = handleRadius;
		Paint wbp = eraserCenterPaint;
		Paint cap = handleInnerPaint;
		Paint csp = handleOuterPaint;
		float density = this.density;
		float lx = lastX;
		float ly = lastY;
		EditablePath selectPath = currSelectPath;

		float cd = cornerHandleRadius;
		Paint handlePaint = secondaryHandlePaint;
		Paint cpl = eraserOutlinePaint;

		super.onDraw(canvas);

		// Nothing is drawn or fitted until both a bitmap and a size exist. imageArea stays null
		// until then, and touch handling checks for that.
		if (bitmap == null || viewBounds == null)
			return;

		// get or calculate the necessary data;
		RectF imageArea;

		if (this.needsFit) {

			float bitmapWidth = bitmap.getWidth();
			float bitmapHeight = bitmap.getHeight();

			// this will make the bitmap reach the maximum allowed size on the screen, but still fit.
			float screenScale = Math.min(viewBounds.width() / bitmapWidth, viewBounds.height() / bitmapHeight);

			// Example: a 2000x1000 bitmap in 972x1812 scales by min(0.486, 1.812), giving 972x486.
			float imageWidth = bitmapWidth * screenScale;
			float imageHeight = bitmapHeight * screenScale;

			// the dst size of the whole bitmap.
			imageArea = (this.imageArea = new RectF(0, 0, imageWidth, imageHeight));
			imageArea.offset(viewBounds.exactCenterX() - imageArea.centerX(), viewBounds.centerY() - imageArea.centerY());

			if (dialogHost != null) {
				Rect bounds = new Rect((int) Math.ceil(this.imageArea.left), (int) Math.ceil(this.imageArea.top),
						(int) Math.floor(this.imageArea.right), (int) Math.floor(this.imageArea.bottom));
			}

			needsFit = false;

		}

		imageArea = this.imageArea;

		if (this.backgroundPaint != null) {
			canvas.drawRect(imageArea, backgroundPaint);
		}
		// draw the base image
		canvas.drawBitmap(bitmap, null, imageArea, imagePaint);

		// Render our mask;
		Paint mp = this.maskPaint;

		canvas.save();
		canvas.clipRect(this.imageArea);
		canvas.translate(imageArea.left, imageArea.top);
		// basic render function.
		MaskStack masks = this.maskStack;
		RectF dimens = this.imageArea;
		BitmapShader bs = this.shader;
		final RectF prevBounds = new RectF();
		{

			canvas.save();
			for (EraseMask mask : masks.masks) {

				mp.setStrokeCap(Cap.ROUND);
				final boolean filled = mask.filled;
				final int blurRadius = mask.blurRadius;

				mp.setStyle(filled ? Style.FILL : Style.STROKE);
				mp.setStrokeWidth(mask.strokeWidth);

				if (bs != null) {

					mp.setShader(bs);
				} else {
					// Without a shader the paths clear pixels instead of painting them.
					mp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				}

				// A zero radius gets no blur filter at all.
				mp.setMaskFilter(
						blurRadius == 0 ? null : new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));

				// when the mask bounds change, rescale the canvas to them.
				final RectF curBounds = mask.bounds;
				// Mask paths keep the view coordinates they were recorded in, and bounds holds the
				// image area at that time. Scaling by current size over recorded size, then
				// shifting by the recorded origin, keeps old masks on the same pixels after a
				// refit. Example: recorded width 972 at left 54, now width 486, gives scale 0.5
				// and a shift of -54.
				if (curBounds.left != prevBounds.left || curBounds.top != prevBounds.top
						|| curBounds.right != prevBounds.right || curBounds.bottom != prevBounds.bottom) {

					prevBounds.set(curBounds);
					// Restoring before each new scale drops the previous mask's transform, so
					// scales never stack. This relies on the save just before the loop, and the
					// restore after the loop matches the last save here.
					canvas.restore();
					canvas.save();
					// scale up to fit the current mask bounds
					canvas.scale(dimens.width() / prevBounds.width(), dimens.height() / prevBounds.height());
					canvas.translate(-prevBounds.left, -prevBounds.top);

				}
				canvas.drawPath(mask.editablePath.path, mp);
			}
			canvas.restore();
		}
		canvas.translate(imageArea.left * -1, imageArea.top * -1);
		canvas.restore();

		if (mode == EditMode.erase) {

			if (sizeUnderOffset > 0) {

				// The secondary handle, used when sizeunder option is used.
				float handleX = lx;
				float handleY = ly + getSecondaryHandleOffset();

				handlePaint.setStyle(Style.STROKE);
				handlePaint.setColor(0x75000000);
				canvas.drawLine(handleX, ly, handleX, handleY, handlePaint);
				canvas.drawCircle(handleX, handleY, crs, handlePaint);
				handlePaint.setStyle(Style.FILL);
				handlePaint.setColor(0xffffffff);
				canvas.drawLine(handleX, ly, handleX, handleY, handlePaint);
				canvas.drawCircle(handleX, handleY, crs, handlePaint);

			}

			// Draw the main transparent outline of the next finger press rendered size
			{
				// eraserRadius is used as the diameter here. The dark wide ring under a narrower
				// white ring stays visible on both light and dark images.
				float radius = 0.5f * eraserRadius;
				cpl.setStyle(Style.STROKE);
				cpl.setStrokeWidth(2.5f * density);
				cpl.setColor(0x60000000);
				canvas.drawCircle(lx, ly, radius, cpl);
				cpl.setStrokeWidth(1.5f * density);
				cpl.setColor(0xDDFFFFFF);
				canvas.drawCircle(lx, ly, radius, cpl);
				
				radius = 1.5f * density;
				cpl.setStyle(Style.FILL);
				cpl.setColor(0xCCFFFFFF);
				canvas.drawCircle(lx, ly, radius, cpl);
				
				wbp.setColor(0x80000000);
				canvas.drawCircle(lx, ly, density * 2, wbp);
				// The shared paint is set back to opaque black after the centre dot.
				wbp.setColor(0xff000000);

			}

		} else if (mode == EditMode.select) {
			// We paint the selection rectangle and main paths.

			Path selectPa = selectPath.path;
			Path selectDone = selectPath.path;

			canvas.drawPath(selectPa, this.selectionPathPaint);

			if ((selectionType == SelectionType.free || selectionType == SelectionType.square)) {
				canvas.drawPath(selectDone, fillPaint);
				canvas.drawPath(selectDone, ssp);

			} else if (selectionType == SelectionType.circle) {
				// A circle selection shows its bounding rect, not its path.
				canvas.drawRect(selectionRect, fillPaint);
				canvas.drawRect(selectionRect, ssp);

			}

			if (!selectPath.items.isEmpty()) {

				if (this.selectionType == SelectionType.free) {

					final boolean fingerLifted = touchState == 2;
					// Draw the end dot of the free selection once the finger is lifted
					if (fingerLifted) {

						// set center if any
						PointF dotCenter = new PointF();
						// If the last item is neither a start point nor a stroke, the dot stays at
						// (0,0).
						this.dotCenter = dotCenter;
						if (selectPath.items.size() > 0) {
							// Get the last item of the path
							PathItem item = (PathItem) ListUtils.getFromEnd(1, selectPath.items);
							if (item instanceof StartPoint) {
								StartPoint spathat = (StartPoint) item;
								dotCenter.set(spathat.x, spathat.y);

							} else if (item instanceof SmoothStroke) {
								SmoothStroke stow = (SmoothStroke) item;
								dotCenter.set(stow.endX, stow.endY);

							}

						}

						// Example: dotRadius 14 draws a 10 px dot.
						float dotSize = (dotR / 1.4f);

						canvas.drawCircle(dotCenter.x, dotCenter.y, dotSize, csp);
						canvas.drawCircle(dotCenter.x, dotCenter.y, dotSize, cap);

					}

				} else if (this.selectionType == SelectionType.circle || selectionType == SelectionType.square) {

					RectF sr = selectionRect;

					// draw the 3 corner handles
					canvas.drawCircle(sr.centerX(), sr.top, cd, csp);
					canvas.drawCircle(sr.left, sr.centerY(), cd, csp);
					canvas.drawCircle(sr.right, sr.bottom, cd, csp);

					canvas.drawCircle(sr.centerX(), sr.top, cd, cap);
					canvas.drawCircle(sr.left, sr.centerY(), cd, cap);
					canvas.drawCircle(sr.right, sr.bottom, cd, cap);

				}

			}

		}

	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {

		// copy frequently used fields to the stack
		PointF anchor = dragAnchor;

		RectF img = this.imageArea;

		// Before the first fitted draw, touches are consumed and ignored.
		if (img == null)
			return true;

		float imgX = img.left;
		float imgY = img.top;
		float imgRight = img.right;
		float imgBottom = img.bottom;

		// Touches are clamped to the image area widened to whole pixels. Example: left 54.4 clamps
		// at 54.
		float eventX = Math.max((float) Math.floor(imgX), Math.min(event.getX(), (float) Math.ceil(imgRight)));
		float eventY = Math.max((float) Math.floor(imgY), Math.min(event.getY(), (float) Math.ceil(imgBottom)));

		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {

			if (mode == EditMode.erase) {
				if (this.sizeUnderOffset > 0) {
					boolean restrictHold = false;

					// Only allow the secondary drag if the finger is outside of the eraser circle
					float dx = event.getX() - lastX;
					float dy = event.getY() - lastY;
					float dist = (float) Math.sqrt(dy * dy + dx * dx);
					float boundsSize = eraserRadius * 0.5f;
					if (dist > boundsSize) {
						// Check if the finger is on the secondary handle.
						// The draw postion of the handle
						float x = lastX;
						float y = (lastY) + this.getSecondaryHandleOffset();
						float hx = event.getX() - x;
						float hy = event.getY() - y;
						// The handle accepts touches within 1.5 times its radius.
						if ((float) Math.sqrt(hy * hy + hx * hx) <= handleRadius * 1.5f) {
							restrictHold = true;
						}
					}

					secondaryDragActive = restrictHold;

					// A touch off the handle only moves the eraser; no mask is started. Later
					// moves then just follow the finger.
					if (!restrictHold) {
						// the eraser jumps to the touch position
						lastX = eventX;
						lastY = eventY;
						invalidate();
					} else {
						// The anchor is the finger's offset from the handle centre, so the handle
						// does not jump under the finger. The stroke starts at the eraser, not at
						// the finger.
						anchor.set(event.getX() - lastX, event.getY() - (lastY + this.getSecondaryHandleOffset()));
						this.beginStroke(lastX, lastY);
					}

				} else {
					beginStroke(eventX, eventY);

				}

			} else if (mode == EditMode.select) {

				if (selectionType == SelectionType.free) {
					beginStroke(eventX, eventY);
				} else {
					// Determine which handle is touched.
					PointF mPoint = new PointF(event.getX(), event.getY()); // point of actual touch event
					RectF handleRect = selectionRect; // bounds for the rectangle handle
					float r = cornerHandleRadius;
					float width = handleRect.width();
					int zoneX = 0, zoneY = 0;
					{ // larger rectangles get larger handle areas
						// Handle zones are half-sizes in px, truncated to int. Example: r 12 and
						// width 100 gives 24, but width 30 gives only 12, so a small rect keeps an
						// interior to grab.
						zoneX = (int) (width > r * 3 ? r * 2 : r);
						zoneY = (int) (handleRect.height() > r * 3 ? r * 2 : r);
					}

					RectF bubbleRect = new RectF();
					bubbleRect.set(handleRect.left + zoneX, handleRect.top + zoneY, handleRect.right - zoneX,
							handleRect.bottom - zoneY);

					int index;
					// Order matters. The interior, shrunk by the handle size, means move (-1).
					// Then the whole left border (0), the top border (1) and the bottom-right
					// corner (2) are tested. Where the left and top zones overlap, left wins.
					// Anything else is -2 and is ignored on move.
					if (bubbleRect.contains(mPoint.x, mPoint.y)) {
						index = -1;
					} else {
						// adjust rect to represent the left border
						bubbleRect.set(handleRect.left - zoneX, handleRect.top, handleRect.left + zoneX, handleRect.bottom);
						if (bubbleRect.contains(mPoint.x, mPoint.y)) {
							index = 0;
						} else {

							// adjust rect to represent the top border
							bubbleRect.set(handleRect.left, handleRect.top - zoneY, handleRect.right, handleRect.top + zoneY);
							if (bubbleRect.contains(mPoint.x, mPoint.y)) {
								index = 1;
							} else {

								// adjust rect to represent the bottom right handle
								bubbleRect.set(handleRect.right - zoneX, handleRect.bottom - zoneY, handleRect.right + zoneX,
										handleRect.bottom + zoneY);
								if (bubbleRect.contains(mPoint.x, mPoint.y)) {
									index = 2;
								} else {
									// Bounds check failed
									index = -2;
								}
							}

						}

					}

					this.handleIndex = index;
				}

			}

			touchX = event.getX();
			touchY = event.getY();

			// Deltas don't change for now
			touchDeltaX = 0;
			touchDeltaY = 0;

			this.touchState = 1;

		} else if (action == MotionEvent.ACTION_MOVE) {

			touchDeltaX = event.getX() - this.touchX;
			touchDeltaY = event.getY() - this.touchY;

			touchX = event.getX();
			touchY = event.getY();

			if (mode == EditMode.select && selectionType != SelectionType.free) {

				RectF curImgArea = this.imageArea;
				// The shared image area is grown by 1 px on each side so the selection can reach
				// the very edge. It must be shrunk back afterwards, because onDraw reads the same
				// object.
				curImgArea.inset(-1, -1);

				int id = this.handleIndex;
				RectF curPathRect = this.selectionRect;

				if (id == -1) {
					// move the rectangle into the desired place, without moving outside the image
					// bounds.
					curPathRect.offset(
							Math.min(curImgArea.right - curPathRect.right,
									Math.max(curImgArea.left - curPathRect.left, touchDeltaX)),
							Math.min(curImgArea.bottom - curPathRect.bottom,
									Math.max(curImgArea.top - curPathRect.top, touchDeltaY)));
				} else if (id == 0) {

					// Clamping to the right edge keeps the width from going negative; it can reach
					// zero.
					curPathRect.left = Math.max(curImgArea.left,
							Math.min(curPathRect.right, curPathRect.left + touchDeltaX));
				} else if (id == 1) {

					curPathRect.top = Math.max(curImgArea.top,
							Math.min(curPathRect.bottom, curPathRect.top + touchDeltaY));
				} else if (id == 2) {

					// The bottom-right handle scales uniformly and keeps the aspect ratio, with at
					// least 2 px of drag. Example: a 100x100 rect at (50,50) with the finger at
					// (250,200): moveX 200 and moveY 150 give scales 2 and 1.5, so the smaller one
					// makes it 150x150.
					float currentMinSize = 2;
					float moveX = Math.min(curImgArea.right - this.selectionRect.left,
							Math.max(currentMinSize, event.getX() - this.selectionRect.left));
					float moveY = Math.min(curImgArea.bottom - this.selectionRect.top,
							Math.max(currentMinSize, event.getY() - this.selectionRect.top));

					// scale the rectangle's bottom and right, relative to it's top and left.

					float width = selectionRect.width();
					float height = selectionRect.height();

					float byWidth = moveX / width;
					float byHeight = moveY / height;

					float scale = Math.min(byWidth, byHeight);

					selectionRect.right = selectionRect.left + width * scale;
					selectionRect.bottom = selectionRect.top + height * scale;

				}

				if (this.handleIndex != -2) {
					this.addShapeSelection();
					this.invalidate();
				}

				curImgArea.inset(1, 1);

			} else {

				if (mode == EditMode.erase) {

					if (sizeUnderOffset > 0 && !secondaryDragActive) {

						// the eraser only follows the main finger without erasing
						lastX = eventX;
						lastY = eventY;

						invalidate();

					} else if (sizeUnderOffset > 0) {
						// The secondary handle is dragged; erase at the handle's position.

						float eventus = img.left;
						// The erase point is the finger minus the anchor, lifted back up by the
						// handle offset and clamped to the image. Example: finger y 600, anchor y
						// 4, offset 60 gives y 536.
						float currV = event.getX() - anchor.x;
						eventus = Math.max(eventus, Math.min(img.right, currV));

						float movedX = eventus;

						float v = event.getY() - anchor.y;
						v -= this.getSecondaryHandleOffset();

						eventus = img.top;
						eventus = Math.max(eventus, Math.min(img.bottom, v));

						this.extendStroke(movedX, eventus);

					} else if (sizeUnderOffset == 0) {
						this.extendStroke(eventX, eventY); // extend stroke
					}

				} else {
					this.extendStroke(eventX, eventY); // extend stroke
				}

				// add listener to update the preview paints
				final PreviewListener listener = previewListener;
				if (listener != null) {

					Bitmap src = this.getCurrentBitmap();
					boolean isErase = this.mode == EditMode.erase;
					PointF point = new PointF(lastX, lastY);
					float radius = isErase ? this.getCurrentEraserRadius() : selectPreviewRadius;
					RectF imageArea = this.imageArea;

					// Any listener set here must be an ImageErasePreviewer, since it is cast
					// without a check.
					ImageErasePreviewer impl = (ImageErasePreviewer) listener;
					impl.bitmap = src;
					impl.imageArea = imageArea;
					// The focus is in image-local px, clamped to 0..width and 0..height.
					impl.focusX = Math.max(Math.min(point.x - imageArea.left, imageArea.width()), 0);
					impl.focusY = Math.max(Math.min(point.y - imageArea.top, imageArea.height()), 0);

					impl.radius = radius;
					impl.invalidate();

				}

			}

			touchState = 1;

		} else if (action == MotionEvent.ACTION_UP ||

				action == MotionEvent.ACTION_CANCEL) {

			// remove the image from the preview
			final PreviewListener listener = previewListener;
			if (listener != null) {

				((ImageErasePreviewer) listener).bitmap = null;
				((ImageErasePreviewer) listener).imageArea = null;
				((ImageErasePreviewer) listener).invalidate();

			}

			// Reset so a stray move without a down changes nothing.
			handleIndex = -2;

			// A tap that never passed minMoveDistance leaves erasing false. Adding a filled dot
			// makes a single tap still erase. This applies only without the secondary handle.
			if (mode == EditMode.erase && this.sizeUnderOffset == 0) {
				EraseMask currMask = maskStack.currentMask();
				// has not moved yet, so we add a dot to the mask's path at the touch
				// position;
				if (currMask != null && !currMask.erasing) {

					EditablePath erasePath = currMask.editablePath;
					float half = currMask.strokeWidth * 0.5F;
					DotStroke dot = new DotStroke(erasePath, eventX, eventY, half);

					erasePath.items.add(dot);
					erasePath.update(true);
					currMask.filled = true;

				}
			}

			this.secondaryDragActive = false;

			touchState = 2;

			invalidate();

		}

		return true;
	}


	/**
	 * Push selection path into the mask stack.
	 * 
	 * @param invert invert the selection path when creating the maskPath.
	 */
	public final void pushSelectionMask(boolean invert) {

		EditablePath maskPath = currSelectPath;

		final MaskStack mStack = maskStack;

		if (invert) {

			// inverts the current selection by copying it and adding a rect around the
			// image with the even-odd fill type.

			RectF imgArea = imageArea;
			EditablePath inv = new EditablePath();
			// The even-odd rect 3 px outside the image makes the fill cover everything except the
			// selection.
			inv.kind = 1;

			final Path iPath = inv.path;
			iPath.setFillType(Path.FillType.EVEN_ODD);

			inv.items = currSelectPath.getItems();
			inv.update(false);

			final float ZOOM_RECT_PADDED = 3;

			inv.items.add(
					new RectPath(inv, imgArea.left - ZOOM_RECT_PADDED, imgArea.top - ZOOM_RECT_PADDED, imgArea.right + ZOOM_RECT_PADDED, imgArea.bottom + ZOOM_RECT_PADDED, Path.Direction.CCW));
			inv.update(true);

			maskPath = inv;

		}

		float draw_off = 0;

		RectF img = imageArea;
		int blur = 0;

		EraseMask mask = new EraseMask();
		mask.erasing = false;
		mask.editablePath = new EditablePath();
		mask.editablePath.copyFrom(maskPath);
		mask.strokeWidth = draw_off;
		mask.filled = true; // for select mode, fill it up with the same path before we try to stroke.
		mask.blurRadius = blur;
		// Bounds are a copy of the current image area, so the mask rescales on later refits.
		mask.bounds = new RectF(img);

		mStack.masks.add(mask);

		// clear the current selection path afterwards
		if (this.selectionType == SelectionType.free) {
			currSelectPath.reset();
		}
		invalidate();

		if (dialogHost != null)
			dialogHost.onMaskCountChanged(maskStack.masks.size());

	}

	/**
	 * Extend stroke to the given location according to current consideration and parameters.
	 * 
	 * @param eventX
	 *            X position to draw to
	 * @param eventY
	 *            Y position to draw to
	 */
	public final void extendStroke(float eventX, float eventY) {
		float displacedX = Math.abs(eventX - lastX);
		float displacedY = Math.abs(eventY - lastY);

		float moveDistance = this.minMoveDistance;
		// lastX and lastY only advance when a segment is added, so many small moves add up until
		// one axis reaches minMoveDistance.
		if (displacedX >= moveDistance || displacedY >= moveDistance) {

			EditablePath pdObserver = currSelectPath;
			// erase mode, extend the current mask stroke;
			if (mode == EditMode.erase) {
				EraseMask mask = maskStack.currentMask();
				// important to avoid filling this guy.
				mask.erasing = true;
				pdObserver = mask.editablePath;
			}
			// get the parameters for the next segment.

			// note that the bendPoint is a middle point between the last and the new point.
			float endPointX = eventX;
			float endPointY = eventY;
			// The segment curves to the midpoint of the old and new points. Example: (10,10) to
			// (20,30) bends at (15,20).
			float bendPointX = (lastX + endPointX) / 2;
			float bendPointY = (lastY + endPointY) / 2;

			boolean pushStart = strokeStart;
			SmoothStroke stroke = new SmoothStroke(pdObserver, lastX, lastY, bendPointX, bendPointY, pushStart);
			// push the stroke into the path observer
			pdObserver.items.add(stroke);
			pdObserver.update(true); // rebuild the path
			strokeStart = false;

			lastX = endPointX;
			lastY = endPointY;

		}
		invalidate();

	}

	public final void beginStroke(float startX, float startY) {
		EditablePath pdObserver = currSelectPath;
		// trigger start painting.
		strokeStart = true;
		if (mode == EditMode.erase) {
			MaskStack ms = maskStack;
			EditablePath pd = pdObserver;

			// Begin the maskStack by creating a new mask containing the current erase
			// attributes:
			EraseMask mask = new EraseMask(eraserRadius, false, strokeBlur, imageArea);
			ms.masks.add(mask);

			EditablePath maskPathItem = maskStack.currentMask().editablePath;
			maskPathItem.reset();
			EditablePath acc = maskStack.currentMask().editablePath;
			// The last argument depends on whether the selection path is empty, even in erase
			// mode.
			StartPoint startItem = new StartPoint(acc, startX, startY, pd.items.isEmpty());
			acc.items.add(startItem);
			acc.update(true);
			if (dialogHost != null) {

				dialogHost.onMaskCountChanged(maskStack.masks.size());

			}

		} else if (mode == EditMode.select) {
			EditablePath pd = pdObserver;
			PathItem pathItem = new StartPoint(pd, startX, startY, pd.items.isEmpty());
			pd.items.add(pathItem); // add new pathitem
			pd.update(true);
			invalidate();
		}

		lastX = startX;
		lastY = startY;

	}

	/**
	 * Rebuild the selection path from the selection rect for the circle and square
	 * selection types.
	 */
	public final void addShapeSelection() {

		EditablePath pdObserver = currSelectPath;

		if (selectionType == SelectionType.circle) {
			pdObserver.reset();
			pdObserver.items.add(new CirclePath(pdObserver, selectionRect));
			pdObserver.update(true);
		} else if (selectionType == SelectionType.square) {

			pdObserver.reset();

			pdObserver.items.add(new RectPath(pdObserver, selectionRect.left, selectionRect.top, selectionRect.right,
					selectionRect.bottom, pdObserver.direction));
			pdObserver.update(true);

		}

	}

	/**
	 * Sets the image to edit and refits it to the view.
	 * 
	 * @param bitmap
	 */
	public void setNewBitmap(Bitmap bitmap) {
		// Null or recycled bitmaps are ignored; otherwise the next draw refits.
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		this.bitmap = bitmap;
		this.processedBitmap = bitmap;
		this.hasProcessed = true;
		this.needsFit = true;

		invalidate();

	}

	/**
	 * Returns the processed bitmap to public.
	 * 
	 * @return
	 */
	public Bitmap getProcessedBitmap() {
		return hasProcessed ? processedBitmap : null;

	}

	/**
	 * Returns the current stock bitmap rendered.
	 * 
	 * @return
	 */
	public Bitmap getCurrentBitmap() {
		return bitmap;
	}

	public float getCurrentEraserRadius() {
		return this.eraserRadius;
	}

	public void setPreviewListener(PreviewListener impl) {
		this.previewListener = impl;
	}

	public RectF getImageArea() {
		return imageArea;
	}

	/**
	 * Set the edit mode for future touches. The active selection path will be reset.
	 * 
	 * @param mode
	 *            The mode to set.
	 */
	public void setMode(EditMode mode) {

		// Switching mode drops back to free selection with an empty path; setting the same mode
		// does nothing.
		if (mode != this.mode) {
			this.selectionType = SelectionType.free;
			this.currSelectPath.reset();
			this.mode = mode;
			invalidate();
		}

	}

	public void setSizeUnder(int maginifier) {
		// Converts dp to px. Example: 20 at density 2.625 gives 52.5 px. Zero turns the secondary
		// handle off.
		this.sizeUnderOffset = maginifier * density;
		this.invalidate();
	}

	/**
	 * Set the eraser size.
	 * 
	 * @param width
	 *            The new stroke width
	 */
	public void setCurrentEraserRadius(int width) {

		eraserRadius = width;
		invalidate();
	}

	public void setMasks(MaskStack erasePath) {
		// A null stack keeps the current one.
		this.maskStack = erasePath == null ? maskStack : erasePath;
		this.invalidate();

	}

	public void setSelectionType(SelectionType type) {
		SelectionType circle = SelectionType.circle;
		SelectionType square = SelectionType.square;
		// The dialog buttons are updated even when the type is unchanged.
		if (this.dialogHost != null) {
			// update the dialog
			EraseBitmapDialog db = (EraseBitmapDialog) this.dialogHost.owner;

			EraseBitmapDialog.setButtonSelected(db.typeFreeButton, type == SelectionType.free);
			EraseBitmapDialog.setButtonSelected(db.typeSquareButton, type == square);
			EraseBitmapDialog.setButtonSelected(db.typeCircleButton, type == circle);

			db.freeDeleteButton.setVisibility(View.GONE);

			if(type == square || type == circle) {

				db.removeSelectionButton.setVisibility(View.VISIBLE);
				db.removeInvertButton.setVisibility(View.VISIBLE);
				
			} else {
				
				db.removeSelectionButton.setVisibility(View.GONE);
				db.removeInvertButton.setVisibility(View.GONE);
				
			}

		}

		if (this.selectionType != type) {

			selectionType = type;
			if (type == square || type == circle) {

				// Initialize a new bounds for the rect.

				final float margin = 0.85f;
				float size = Math.min(imageArea.width(), imageArea.height()) * margin;

				selectionRect = new RectF(0, 0, size, size);

				selectionRect.offset(imageArea.centerX() - selectionRect.centerX(),
						imageArea.centerY() - selectionRect.centerY());

			}

			currSelectPath.reset();
			// For a free selection this adds nothing, leaving the path empty.
			addShapeSelection();
			invalidate();
		}

	}

	public void setCurrStrokeBlur(int selectStrokeBlur) {
		this.strokeBlur = selectStrokeBlur;
	}

}
