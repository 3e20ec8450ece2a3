/*
 * Makes a long press on a filled slot open the same source picker that a tap on the slot opens.
 */
package ke;

import android.view.View;

import com.sk.businesscardmaker.ui.create.CollageMakerActivity;

/** A long press on a slot's photo replaces it. */
public class AdjustLongClickListener implements View.OnLongClickListener {
    private final CollageMakerActivity activity;
    private final int slot;

    public AdjustLongClickListener(CollageMakerActivity activity, int slot) {
        this.activity = activity;
        this.slot = slot;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.showSourcePicker(slot);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
