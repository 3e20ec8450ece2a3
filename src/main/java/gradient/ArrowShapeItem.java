/*
 * Holds one segment's content for a SegmentedSelector: either an arrow shape or an icon. The other
 * field is left null.
 */
package gradient;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.sk.businesscardmaker.view.SegmentedSelector;

/** One segment of a SegmentedSelector: an arrow head or an icon. */
public class ArrowShapeItem {

    /**
     * Per-segment selected and pressed flags, set from outside.
     */
    public boolean selected;
    public boolean pressed;
    public final SegmentedSelector owner;
    public final ArrowShape shape;
    public final Drawable icon;

    public ArrowShapeItem(SegmentedSelector owner, int iconRes) {
        this.owner = owner;
        this.shape = null;
        Drawable d = ContextCompat.getDrawable(owner.getContext(), iconRes);
        // mutate() gives this segment its own drawable state, so tinting it does not change other
        // uses of the same resource. The icon is null when the resource cannot be loaded.
        this.icon = d != null ? d.mutate() : null;
    }

    public ArrowShapeItem(SegmentedSelector owner, ArrowShape shape) {
        this.owner = owner;
        this.shape = shape;
        this.icon = null;
    }
}
