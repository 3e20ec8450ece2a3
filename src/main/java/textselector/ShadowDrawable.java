/*
 * Draws a blurred, slightly lowered rounded rectangle, then a near-white one over it. Both are
 * inset from the bounds so the blur stays inside.
 */
package textselector;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.sk.businesscardmaker.fontselection.TextSelectorView;

/** The light rounded card with a soft shadow behind a TextSelectorView's sample text. */
public class ShadowDrawable extends Drawable {
    private final Paint card = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public ShadowDrawable(TextSelectorView view) {
        radius = view.dpToPx(8);
        card.setColor(Color.rgb(0xFA, 0xFA, 0xFA));
        shadow.setColor(Color.argb(60, 0, 0, 0));
        // The blur is half the corner radius, kept above zero because a blur mask needs a positive
        // radius.
        shadow.setMaskFilter(new BlurMaskFilter(Math.max(1f, radius / 2f), BlurMaskFilter.Blur.NORMAL));
    }

    @Override
    public void draw(Canvas canvas) {
        RectF r = new RectF(getBounds());
        // Example: 8dp at 3x density gives a radius of 24px. The card is then inset 12px, which
        // matches the blur's reach, and the shadow drops 6px.
        r.inset(radius / 2f, radius / 2f);
        RectF s = new RectF(r);
        s.offset(0, radius / 4f);
        canvas.drawRoundRect(s, radius, radius, shadow);
        canvas.drawRoundRect(r, radius, radius, card);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter reach only the card; the shadow keeps its own.
        card.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        card.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
