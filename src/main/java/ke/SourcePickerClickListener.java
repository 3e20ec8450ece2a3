/*
 * Handles the two choices in a slot's source sheet. Each choice closes the sheet, records the slot
 * in selectedSlotIndex and launches a picker. Kind 0 opens the gallery and kind 1 opens the
 * background picker. The results come back to ActivityResultHandler, which fills the slot that was
 * recorded here.
 */
package ke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sk.businesscardmaker.background.BackgroundActivityPortrait;
import com.sk.businesscardmaker.ui.create.CollageMakerActivity;

/** The slot's source sheet: 0 gallery, 1 a background from the background picker. */
public class SourcePickerClickListener implements View.OnClickListener {
    private final CollageMakerActivity activity;
    private final BottomSheetDialog sheet;
    private final int slot;
    private final int kind;

    public SourcePickerClickListener(CollageMakerActivity activity, BottomSheetDialog sheet, int slot, int kind) {
        this.activity = activity;
        this.sheet = sheet;
        this.slot = slot;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // The sheet is closed first so it does not stay open behind the picker.
        sheet.dismiss();
        // Set before launching, because the result callback reads it to know which slot to fill.
        activity.selectedSlotIndex = slot;
        if (kind == 0) {
            activity.pickImageLauncher.launch("image/*");
        } else {
            Bundle args = new Bundle();
            // This flag tells the background picker it was opened from the collage grid; its
            // "img_path" result reaches the handler with index 0.
            args.putBoolean("is_come_from_collage_grid_tool", true);
            activity.startActivityLauncher.launch(new Intent(activity, BackgroundActivityPortrait.class).putExtra("bundle", args));
        }
    }
}
