/*
 * Positions an image inside the view by building its own image matrix from the chosen
 * ScalableType, switching on the type's ordinal. The matrix is rebuilt on each layout pass and
 * when setScalableType is called; until the view has a size and a drawable with a real intrinsic
 * size, nothing changes. The cases fall into groups: no scaling with an alignment, independent
 * stretch, uniform fit using the smaller ratio, uniform cover using the larger ratio with the
 * overflow cropped, and fit only when the image is too large.
 */
package com.sk.businesscardmaker.view;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import gradient.ScalableType;


public class ScalableImageView extends AppCompatImageView {

    public ScalableType scalableType = ScalableType.NONE;

    /**
     * Scale is applied before translation, so the offsets are in view pixels and are not
     * themselves scaled.
     */
    public static Matrix makeMatrix(float scaleX, float scaleY, float translateX,
                                     float translateY) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate(translateX, translateY);
        return matrix;
    }

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScalableImageView, 0, 0);
            if (array != null) {
                // The attribute is stored as an int and mapped through values(), so its values
                // must follow the enum's declaration order; without the attribute the current type
                // is kept. ImageView uses the image matrix only under the MATRIX scale type.
                int ordinal = array.getInt(R.styleable.ScalableImageView_scalableType, scalableType.ordinal());
                array.recycle();
                scalableType = ScalableType.values()[ordinal];
                setScaleType(ScaleType.MATRIX);
            }
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs once the view has its final size, which updateImageMatrix needs.
        updateImageMatrix();
    }

    public final void updateImageMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int bWidth = drawable.getIntrinsicWidth();
        int bHeight = drawable.getIntrinsicHeight();

        // Drawables without an intrinsic size report -1, such as a plain colour drawable, and
        // cannot be scaled against the view.
        if (bWidth <= 0 || bHeight <= 0) {
            return;
        }

        // Size of the content box inside the padding, which is zero before the first layout.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        Matrix matrix = null;

        // Cases follow the declaration order of ScalableType
        switch (scalableType.ordinal()) {
            // Ordinals 0 and 5 both leave the image unscaled at the top-left.
            case 0 -> matrix = makeMatrix(1, 1, 0, 0);
            case 1 ->
                // Scales width and height independently
                matrix = makeMatrix(viewWidth / (float) bWidth, viewHeight / (float) bHeight, 0, 0);
            case 2 -> {
                // Scales uniformly
                float scale = Math.min(viewWidth / (float) bWidth, viewHeight / (float) bHeight);
                matrix = makeMatrix(scale, scale, 0, 0);
            }
            // Fit, centred: for a 200x100 view and a 100x100 image the scale is min(2,1) = 1, so
            // dx = (200-100)/2 = 50 and dy = 0.
            case 3 -> {
                float scale = Math.min(viewWidth / (float) bWidth, viewHeight / (float) bHeight);
                float dx = (viewWidth - scale * bWidth) / 2;
                float dy = (viewHeight - scale * bHeight) / 2;
                matrix = makeMatrix(scale, scale, dx, dy);
            }
            // Fit, pushed to the right and bottom edges by the full leftover space.
            case 4 -> {
                float scale = Math.min(viewWidth / (float) bWidth, viewHeight / (float) bHeight);
                float dx = viewWidth - scale * bWidth;
                float dy = viewHeight - scale * bHeight;
                matrix = makeMatrix(scale, scale, dx, dy);
            }
            case 5 -> matrix = makeMatrix(1, 1, 0, 0);
            // Ordinals 6 to 13 keep the image at natural size and only align it; when the image is
            // larger than the view the offset turns negative and the overflow is cropped, so case
            // 9 with a 300-wide image in a 200-wide view gives dx = -50.
            case 6 -> matrix = makeMatrix(1, 1, 0, (viewHeight - bHeight) / 2f);
            case 7 -> matrix = makeMatrix(1, 1, 0, viewHeight - bHeight);
            case 8 -> matrix = makeMatrix(1, 1, (viewWidth - bWidth) / 2f, 0.0f);
            case 9 ->
                    matrix = makeMatrix(1, 1, (viewWidth - bWidth) / 2f, (viewHeight - bHeight) / 2f);
            case 10 ->
                    matrix = makeMatrix(1, 1, (viewWidth - bWidth) / 2f, viewHeight - bHeight);
            case 11 -> matrix = makeMatrix(1, 1, viewWidth - bWidth, 0);
            case 12 -> matrix = makeMatrix(1, 1, viewWidth - bWidth, (viewHeight - bHeight) / 2f);
            case 13 -> matrix = makeMatrix(1, 1, viewWidth - bWidth, viewHeight - bHeight);
            // Ordinals 14 to 22 cover the view using the larger ratio, then align to the left or
            // right edge, the top or bottom, or the centre. For the 200x100 view and 100x100 image
            // the scale is 2, and case 18 gives dx = 0 and dy = (100-200)/2 = -50, cropping 50
            // pixels top and bottom.
            case 14 -> {
                float scale = Math.max(viewWidth / (float) bWidth, viewHeight / (float) bHeight);
                matrix = makeMatrix(scale, scale, 0, 0);
            }
            case 15 -> {
                float scale = Math.max(viewWidth / (float) bWidth, viewHeight / (float) bHeight);
                float dy = (viewHeight - scale * bHeight) / 2;
                matrix = makeMatrix(scale, scale, 0, dy);
            }
            case 16 -> {
                float scale = Math.max(viewWidth / (float) bWidth, viewHeight / (float) bHeight);
                float dy = viewHeight - scale * bHeight;
                matrix = makeMatrix(scale, scale, 0, dy);
            }
            case 17 -> {
                float scale = Math.max(viewWidth / (float) bWidth, viewHeight / (float) bHeight);
                float dx = (viewWidth - scale * bWidth) / 2;
                matrix = makeMatrix(scale, scale, dx, 0);
            }
            case 18 -> {
                float scale = Math.max(viewWidth / (float) bWidth, viewHeight / (float) bHeight);
                float dx = (viewWidth - scale * bWidth) / 2;
                float dy = (viewHeight - scale * bHeight) / 2;
                matrix = makeMatrix(scale, scale, dx, dy);
            }
            case 19 -> {
                float scale = Math.max(viewWidth / (float) bWidth, viewHeight / (float) bHeight);
                float dx = (viewWidth - scale * bWidth) / 2;
                float dy = viewHeight - scale * bHeight;
                matrix = makeMatrix(scale, scale, dx, dy);
            }
            case 20 -> {
                float scale = Math.max(viewWidth / (float) bWidth, viewHeight / (float) bHeight);
                float dx = viewWidth - scale * bWidth;
                matrix = makeMatrix(scale, scale, dx, 0);
            }
            case 21 -> {
                float scale = Math.max(viewWidth / (float) bWidth, viewHeight / (float) bHeight);
                float dx = viewWidth - scale * bWidth;
                float dy = (viewHeight - scale * bHeight) / 2;
                matrix = makeMatrix(scale, scale, dx, dy);
            }
            case 22 -> {
                float scale = Math.max(viewWidth / (float) bWidth, viewHeight / (float) bHeight);
                float dx = viewWidth - scale * bWidth;
                float dy = viewHeight - scale * bHeight;
                matrix = makeMatrix(scale, scale, dx, dy);
            }
            case 23 -> {
                // Ordinals 23 to 25 keep natural size when the image already fits both ways and
                // otherwise fall back to fit, aligned at the start, centre or end, so a smaller
                // image is never enlarged.
                if (bWidth <= viewWidth && bHeight <= viewHeight) {
                    matrix = makeMatrix(1, 1, 0, 0);
                } else {
                    // Scales uniformly
                    float scale = Math.min(viewWidth / (float) bWidth, viewHeight / (float) bHeight);
                    matrix = makeMatrix(scale, scale, 0, 0);
                }
            }
            case 24 -> {
                if (bWidth <= viewWidth && bHeight <= viewHeight) {
                    matrix = makeMatrix(1, 1, (viewWidth - bWidth) / 2f, (viewHeight - bHeight) / 2f);
                } else {
                    float scale = Math.min(viewWidth / (float) bWidth, viewHeight / (float) bHeight);
                    float dx = (viewWidth - scale * bWidth) / 2;
                    float dy = (viewHeight - scale * bHeight) / 2;
                    matrix = makeMatrix(scale, scale, dx, dy);
                }
            }
            case 25 -> {
                if (bWidth <= viewWidth && bHeight <= viewHeight) {
                    matrix = makeMatrix(1, 1, viewWidth - bWidth, viewHeight - bHeight);
                } else {
                    float scale = Math.min(viewWidth / (float) bWidth, viewHeight / (float) bHeight);
                    float dx = viewWidth - scale * bWidth;
                    float dy = viewHeight - scale * bHeight;
                    matrix = makeMatrix(scale, scale, dx, dy);
                }
            }
        }

        // An ordinal past 25 leaves matrix null, so the previous image matrix stays.
        if (matrix != null) {
            super.setImageMatrix(matrix);
        }
    }

    public ScalableType getScalableType() {
        return scalableType;
    }

    public void setScalableType(ScalableType scalableType) {
        this.scalableType = scalableType;
        // The update runs at once; if the view is not laid out yet it returns early, and the next
        // onLayout applies the type.
        setScaleType(ScaleType.MATRIX);
        updateImageMatrix();
    }


}
