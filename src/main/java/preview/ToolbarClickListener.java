package preview;

import android.content.Intent;
import android.view.View;

import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.editor.EditorActivity;
import com.sk.businesscardmaker.inapp.PaywallBottomSheetFragment;
import com.sk.businesscardmaker.ui.preview.TemplatePreviewActivity;

/** Buttons of the template preview: 0 back, 1 edit, 2 retry. */
public class ToolbarClickListener implements View.OnClickListener {
    public final TemplatePreviewActivity activity;
    public final int type;

    public ToolbarClickListener(TemplatePreviewActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                activity.finish();
                break;
            case 1: {
                // A premium template opens in the editor only once the app is purchased.
                if (activity.template.isPremium() && !SessionManager.getInstance(activity).isAdFreePurchased()) {
                    PaywallBottomSheetFragment.showIfAbsent(activity.getSupportFragmentManager(), "template_preview");
                    return;
                }
                if (activity.controller == null || activity.controller.draftProjectId == -1) return;
                // The editor works on this draft, so a fresh one is made on return.
                activity.pendingRefresh = true;
                activity.startActivity(new Intent(activity, EditorActivity.class)
                        .putExtra("project_id", activity.controller.draftProjectId));
                break;
            }
            case 2:
                activity.loadTemplate();
                break;
        }
    }
}
