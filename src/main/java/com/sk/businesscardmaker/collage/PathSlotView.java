package com.sk.businesscardmaker.collage;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


/**
 * A slot in the collage: any shape given by a clip path.
 * This view clips its children to the slot path and draws a translucent outline.
 * Children:
 *   • adjustImage        – SlotAdjustImageView layer clipped to the slot path
 *   • placeholderImage   – centered gallery icon
 *   • changeLabel        – "Change Image" chip, hidden initially
 */
public class PathSlotView extends FrameLayout {

    /**
     * Local coordinates, (0,0) at the view's top-left; null turns off both the child clip and the
     * outline.
     */
    public Path clipPath;
    public final Paint fillPaint;
    public final Paint strokePaint;

    public final ImageView placeholderImage;
    /**
     * The bottom image layer.
     */
    public final SlotAdjustImageView adjustImage;
    public final TextView changeLabel;
    public boolean outlineHidden = false;

    public PathSlotView(@NonNull Context context) {
        this(context, null);
    }

    public PathSlotView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default, and the outline is drawn there.
        setWillNotDraw(false);
        setClipChildren(true);
        setClipToPadding(true);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x5A7E879D);   // semi-transparent tint

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2f);
        strokePaint.setColor(0x99C6D2FF); // semi-transparent stroke

        // ── Image layer (touch-enabled, covers full slot) ──────────────────
        adjustImage = new SlotAdjustImageView(context);
        adjustImage.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added first, so the placeholder and label added after it draw on top.
        adjustImage.setVisibility(GONE);
        addView(adjustImage);          // index 0 — behind placeholder & label

        // ── Placeholder icon (centered) ───────────────────────────────────
        placeholderImage = new ImageView(context);
        LayoutParams phLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        phLp.gravity = Gravity.CENTER;
        placeholderImage.setLayoutParams(phLp);
        placeholderImage.setImageResource(android.R.drawable.ic_menu_gallery);
        placeholderImage.setColorFilter(
                getResources().getColor(R.color.white));
        addView(placeholderImage);

        // ── "Change Image" chip (top-center) ──────────────────────────────
        changeLabel = new TextView(context);
        LayoutParams clLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        clLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // Margin, padding and text size are in raw pixels and sp, not dp, so the chip's spacing
        // varies with screen density.
        clLp.topMargin = 4;
        changeLabel.setLayoutParams(clLp);
        changeLabel.setPadding(8, 3, 8, 3);
        changeLabel.setText("Change Image");
        changeLabel.setTextSize(10);
        changeLabel.setTextColor(getResources().getColor(R.color.white));
        changeLabel.setBackgroundResource(R.drawable.bg_collage_ratio_chip);
        changeLabel.setVisibility(GONE);
        addView(changeLabel);
    }

    /**
     * Set the shape boundary.  Stored as a local-coordinate Path (0,0 = top-left).
     * Pass null to disable clipping and the outline.
     */
    public void setClipPath(Path path) {
        clipPath = path;
        invalidate();
    }

    /**
     * Returns a copy of the slot's clip path in local coordinates, or null.
     */
    public Path getClipPathCopy() {
        // A copy, so callers can transform the result without changing this slot's shape.
        return clipPath != null ? new Path(clipPath) : null;
    }

    /**
     * Returns the bounding rect of the slot clip path in local coordinates.
     */
    public RectF getSlotBounds() {
        RectF bounds = new RectF();
        if (clipPath != null) {
            // With no path the rect stays empty, all zeros.
            clipPath.computeBounds(bounds, true);
        }
        return bounds;
    }

    public SlotAdjustImageView getAdjustImage() {
        return adjustImage;
    }

    public TextView getChangeLabel() {
        return changeLabel;
    }

    /**
     * The clip covers every child, so the image never draws outside the shape; restoreToCount
     * keeps the clip from reaching later drawing.
     */
    @Override
    public final void dispatchDraw(Canvas canvas) {
        if (clipPath != null) {
            int saved = canvas.save();
            canvas.clipPath(clipPath);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(saved);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * onDraw runs before dispatchDraw, so the tint and stroke lie under the children and are not
     * clipped by the path.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Changing outlineHidden shows only after the next invalidate().
        if (!outlineHidden && clipPath != null) {
            canvas.drawPath(clipPath, fillPaint);
            canvas.drawPath(clipPath, strokePaint);
        }
    }

}
