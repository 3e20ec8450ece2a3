/*
 * Puts a saved shape back into a ShapeCreatorView when run with index 9. It reloads the shape
 * type, corner radius, optional bounds, fill, stroke and shadow from the Bundle, then asks the
 * view to redraw. The bounds are stored as percentages, so they scale by the view's current width
 * and height. If the view is not yet measured, both read 0 and the box collapses to a point. Other
 * indexes do nothing.
 */
package listener;

import android.graphics.Paint;
import android.os.Bundle;

import com.sk.businesscardmaker.view.ShapeCreatorView;

import element.ShapeType;
import gradient.Gradient;
import gradient.ShapeProperties;

/**
 * Posted restores, by index: 9 puts a saved shape (ShapeCreatorView.saveState) back into the
 * creator, its box from percentages of the creator's size.
 */
public class ResetClickListener implements Runnable {
    public final Object target;
    public final Bundle state;
    public final boolean isRestore;
    public final int type;

    public ResetClickListener(Object target, Bundle state, boolean isRestore, int type) {
        this.target = target;
        this.state = state;
        this.isRestore = isRestore;
        this.type = type;
    }

    @Override
    public void run() {
        switch (type) {
            case 9: {
                ShapeCreatorView view = (ShapeCreatorView) target;
                Bundle b = state;
                // A missing type falls back to rect, and an unknown name makes valueOf throw
                // IllegalArgumentException. Every field write below comes after this call, so
                // their values are the ones left in place.
                view.loadShape(ShapeType.valueOf(b.getString("shapeType", ShapeType.rect.name())), false, false);
                view.shape.cornerRadius = b.getInt("cornerRadius");
                // Without saved bounds the view keeps its current box.
                if (b.containsKey("boundsLeft")) {
                    // One percent of the view's size. For example, a 400 px wide view gives w = 4,
                    // so a saved boundsLeft of 25 becomes x = 100 px.
                    float w = view.getWidth() / 100f;
                    float h = view.getHeight() / 100f;
                    view.bounds = new android.graphics.RectF(
                            ShapeCreatorView.readFloat(b, "boundsLeft") * w, ShapeCreatorView.readFloat(b, "boundsTop") * h,
                            ShapeCreatorView.readFloat(b, "boundsRight") * w, ShapeCreatorView.readFloat(b, "boundsBottom") * h);
                }
                ShapeProperties p = view.properties;
                // Defaults when a key is absent: fill and stroke type 1, both alphas 255, cap
                // ROUND. Colours, widths, radius and blur read 0.
                p.fillType = b.getInt("fillType", 1);
                p.fillColor = b.getInt("fillColor");
                p.fillAlpha = b.getInt("fillAlpha", 255);
                // Rebuilt from the saved string form, which reads null when the key is absent and
                // is passed on as is.
                p.fillGradient = new Gradient(b.getString("fillGradient"));
                p.strokeType = b.getInt("strokeType", 1);
                p.strokeColor = b.getInt("strokeColor");
                p.strokeAlpha = b.getInt("strokeAlpha", 255);
                p.strokeWidth = b.getInt("strokeWidth");
                // An unknown cap name makes valueOf throw IllegalArgumentException.
                p.strokeCapStyle = Paint.Cap.valueOf(b.getString("strokeCap", Paint.Cap.ROUND.name()));
                p.strokeGradient = new Gradient(b.getString("strokeGradient"));
                p.shadowBlur = b.getInt("shadowBlur");
                view.invalidate();
                break;
            }
        }
    }
}
