/*
 * Receives three kinds of event for CollageMakerActivity, chosen by the index given at
 * construction. Index 0 takes the background picker's ActivityResult and reads its "img_path".
 * Index 1 takes the gallery's Uri and copies it to a file through the activity. Both fill the slot
 * stored in selectedSlotIndex. The frame list calls onFrameClick to change the selected frame,
 * redraw the preview and rebuild the slots.
 */
package ke;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.sk.businesscardmaker.ui.create.CollageMakerActivity;

import bd.FrameAdapter;
import utils.ToastUtils;

/**
 * Collage maker results: 0 the background picker's image, 1 the gallery's, 2 a tap on a frame.
 * Raw type: the same class takes an ActivityResult and a Uri.
 */
@SuppressWarnings("rawtypes")
public class ActivityResultHandler implements ActivityResultCallback, FrameAdapter.OnFrameClick {
    private final CollageMakerActivity activity;
    private final int index;

    public ActivityResultHandler(CollageMakerActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onActivityResult(Object result) {
        if (index == 0) {
            ActivityResult r = (ActivityResult) result;
            Intent data = r.getData();
            // A cancelled picker, or a result with no Intent, leaves the slot unchanged.
            if (r.getResultCode() != Activity.RESULT_OK || data == null) return;
            String path = data.getStringExtra("img_path");
            // Both a path and a selected slot (index 0 or higher) are needed; a value of -1 means
            // no slot is selected.
            if (!TextUtils.isEmpty(path) && activity.selectedSlotIndex >= 0) {
                activity.fillSlot(activity.selectedSlotIndex, path);
            }
        } else if (index == 1) {
            // The content picker returns null when the user backs out without choosing an image.
            if (result == null) return;
            // The chosen content is copied into a file so the slot can hold a file path; null
            // means the copy failed.
            String path = activity.saveUriToFile((Uri) result);
            if (path == null) {
                ToastUtils.show(activity, 0, "Could not open the image");
                return;
            }
            activity.fillSlot(activity.selectedSlotIndex, path);
        }
    }

    @Override
    public void onFrameClick(int position, String path) {
        // The whole list is redrawn so the old frame loses its highlight and the new one gets it.
        activity.frameAdapter.selectedPosition = position;
        activity.frameAdapter.notifyDataSetChanged();
        activity.previewSvg.setImageAsset(path);
        // Slot building is posted to the preview container's queue so it runs after layout, when
        // the preview has its size.
        activity.previewContainer.post(new PreviewRunnable(activity, path, 3));
    }
}
