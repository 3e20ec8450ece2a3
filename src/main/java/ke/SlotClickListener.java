package ke;

import android.view.View;

import com.sk.businesscardmaker.ui.create.CollageMakerActivity;

/** 0 a tap on a slot, 1 its "Change Image" chip: both ask where the slot's photo comes from. */
public class SlotClickListener implements View.OnClickListener {
    private final CollageMakerActivity activity;
    private final int slot;

    public SlotClickListener(CollageMakerActivity activity, int slot, int kind) {
        this.activity = activity;
        this.slot = slot;
    }

    @Override
    public void onClick(View v) {
        activity.showSourcePicker(slot);
    }
}
