/*
 * Applies the template preview's load result to its overlays. Success hides both the loading and
 * the error overlay and enables Edit. An error hides the loading overlay, shows the error overlay
 * and disables Edit.
 */
package callbacks;

import android.view.View;

import com.sk.businesscardmaker.ui.preview.TemplatePreviewActivity;

/** The template preview's load result: Edit is enabled once the draft is ready, else the error overlay shows. */
public class BlurValueListener {
    public final TemplatePreviewActivity activity;
    public final int type;

    public BlurValueListener(TemplatePreviewActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void onSuccess() {
        // A result that arrives after the activity is finishing or destroyed is dropped, so its
        // views are not touched.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.loadingOverlay.setVisibility(View.GONE);
        activity.errorOverlay.setVisibility(View.GONE);
        activity.setEditEnabled(true);
    }

    public void onError(String message) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.loadingOverlay.setVisibility(View.GONE);
        activity.errorOverlay.setVisibility(View.VISIBLE);
        // Edit stays disabled after an error until a later success enables it.
        activity.setEditEnabled(false);
    }
}
