/*
 * Draws a rounded track to the right of the owner's button, with a thumb labelled with the zoom
 * level, and turns touches on it into a level from 1x to 5x. Each down, move and up sets zoom from
 * the touch x and then calls the listener with this view, so the listener can read zoom.
 */
package pe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.sk.businesscardmaker.view.ZoomButton;

/**
 * Zoom bar of ZoomButton: a track with a thumb for the levels 1x to 5x. Dragging it stores the
 * level in zoom and tells the listener.
 */
@SuppressLint("ViewConstructor")
public class ToggleListener2 extends View {
    public static final float MIN_ZOOM = 1f;
    public static final float MAX_ZOOM = 5f;

    public final ZoomButton owner;
    public final View.OnClickListener listener;
    public float zoom = MIN_ZOOM;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ToggleListener2(ZoomButton owner, Context context, View.OnClickListener listener) {
        super(context);
        this.owner = owner;
        this.listener = listener;
        trackPaint.setColor(Color.parseColor("#66222222"));
        thumbPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * context.getResources().getDisplayMetrics().density);
    }

    public void setZoom(float zoom) {
        this.zoom = Math.max(MIN_ZOOM, Math.min(zoom, MAX_ZOOM));
        invalidate();
    }

    /**
     * The track starts half the bar height past the owner's button, so the thumb, a circle of that
     * height, never overlaps the button.
     */
    private float trackLeft() {
        return owner.button.getWidth() + getHeight() / 2f;
    }

    private float trackRight() {
        return getWidth() - getHeight() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float left = trackLeft();
        float right = trackRight();
        // When the view is too narrow for a track, nothing is drawn; onTouchEvent also declines
        // touches in that case.
        if (right <= left) return;
        canvas.drawRoundRect(left - h / 2f, 0, right + h / 2f, h, h / 2f, h / 2f, trackPaint);
        // The thumb moves linearly with the level: zoom 3 gives (3-1)/4, half way between left and
        // right.
        float x = left + (zoom - MIN_ZOOM) / (MAX_ZOOM - MIN_ZOOM) * (right - left);
        canvas.drawCircle(x, h / 2f, h / 2f, thumbPaint);
        // Shifting the baseline by half of descent plus ascent centres the label vertically on the
        // thumb.
        canvas.drawText(String.format(java.util.Locale.US, "%.1fx", zoom), x,
                h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float left = trackLeft();
        float right = trackRight();
        if (right <= left) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // t is clamped to 0..1, so a touch left of the track gives 1x and one right of it
                // gives 5x; t 0.25 gives 2x.
                float t = (event.getX() - left) / (right - left);
                setZoom(MIN_ZOOM + Math.max(0f, Math.min(1f, t)) * (MAX_ZOOM - MIN_ZOOM));
                if (listener != null) listener.onClick(this);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
