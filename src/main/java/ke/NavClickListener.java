/*
 * Handles the collage maker's Back and Next buttons. Back closes the maker. Next needs at least
 * one filled slot. It blocks repeat taps with isProcessing, shows a progress dialog, builds the
 * slots' JSON for the selected frame, and opens EditorActivity on a blank canvas of the maker's
 * size with that JSON.
 */
package ke;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.sk.businesscardmaker.editor.EditorActivity;
import com.sk.businesscardmaker.ui.create.CollageMakerActivity;

import utils.ToastUtils;

/** 0 Back leaves the maker; 1 Next opens the editor with the collage's slots. */
public class NavClickListener implements View.OnClickListener {
    private final CollageMakerActivity activity;
    private final int index;

    public NavClickListener(CollageMakerActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (index == 0) {
            activity.finish();
            return;
        }
        // A tap while a previous Next is still being handled is ignored.
        if (activity.isProcessing) return;
        boolean anyFilled = false;
        // Empty slots and null entries are skipped; a single filled slot is enough.
        for (SlotState slot : activity.slots) {
            if (slot != null && slot.filled) anyFilled = true;
        }
        if (!anyFilled) {
            ToastUtils.show(activity, 0, "Add at least one photo");
            return;
        }
        // The flag and the disabled button together stop a double tap from starting two editors.
        activity.isProcessing = true;
        activity.nextButton.setEnabled(false);
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage("Preparing collage…");
        progress.setCancelable(false);
        // Kept on the activity so hideLoading can dismiss this dialog.
        activity.loadingDialog = progress;
        progress.show();
        // The frame file used is the one at the adapter's selected position.
        String frame = activity.frameAdapter.items.get(activity.frameAdapter.selectedPosition);
        String json = activity.buildSlotsJson(frame);
        // If the JSON cannot be built, the editor is not opened; hideLoading runs and the user
        // stays in the maker.
        if (json == null) {
            ToastUtils.show(activity, 0, "Could not build the collage");
            activity.hideLoading();
            return;
        }
        // The editor gets the canvas size, the blank-canvas flag and the slots as JSON.
        Intent intent = new Intent(activity, EditorActivity.class);
        intent.putExtra("canvas_width", activity.canvasWidth);
        intent.putExtra("canvas_height", activity.canvasHeight);
        intent.putExtra("is_blank_canvas", true);
        intent.putExtra("collage_json", json);
        activity.startActivity(intent);
        // The dialog is dismissed right after the editor is launched, because this screen stays in
        // the back stack.
        activity.hideLoading();
    }
}
