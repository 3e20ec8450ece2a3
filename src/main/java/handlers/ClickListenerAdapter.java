/*
 * Handles the eraser dialog's confirm tap, for type 17 only. It takes the eraser view's processed
 * bitmap, or the current one when there is none, and copies it. Every mask path is cleared into
 * the copy. The result and the mask stack go to the dialog's callback, and then the dialog closes.
 */
package handlers;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import com.sk.businesscardmaker.widgets.EraseBitmapDialog;

import paths.EraseMask;
import utils.EraseResult;

/** 17: the eraser's OK; bakes every mask into a copy of the image and hands it to the callback. */
public class ClickListenerAdapter implements View.OnClickListener {
    public final Object target;
    public final int type;

    public ClickListenerAdapter(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        if (type != 17) return;
        EraseBitmapDialog dialog = (EraseBitmapDialog) target;
        // With no erase view there is nothing to bake, so the dialog just closes.
        if (dialog.eraseView == null) {
            dialog.dismiss();
            return;
        }
        Bitmap src = dialog.eraseView.getProcessedBitmap();
        if (src == null) src = dialog.eraseView.getCurrentBitmap();
        // The copy leaves the source untouched and gives a mutable bitmap that a Canvas can draw
        // into.
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR makes every pixel the paint covers fully transparent, so the masks cut holes
        // instead of adding colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        EraseResult masks = (EraseResult) dialog.eraseView.maskStack;
        for (EraseMask mask : masks.masks) {
            // mask paths are in view px of the image area they were drawn in
            RectF b = mask.bounds;
            // The scale maps each mask's drawing area onto the bitmap. For example, a 200 px wide
            // area on an 800 px image gives sx 4.
            float sx = result.getWidth() / b.width();
            float sy = result.getHeight() / b.height();
            paint.setStyle(mask.filled ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(mask.strokeWidth);
            paint.setMaskFilter(mask.blurRadius == 0 ? null
                    : new BlurMaskFilter(mask.blurRadius, BlurMaskFilter.Blur.NORMAL));
            // save and restore stop each mask's scale and translation from piling onto the next
            // mask.
            canvas.save();
            canvas.scale(sx, sy);
            // Translating after scaling works in mask coordinates, so the area's top-left corner
            // lands on the bitmap's origin.
            canvas.translate(-b.left, -b.top);
            canvas.drawPath(mask.editablePath.path, paint);
            canvas.restore();
        }
        if (dialog.callback != null) dialog.callback.onEraseComplete(result, masks);
        dialog.dismiss();
    }
}
