package preview;

import com.sk.businesscardmaker.ui.preview.TemplatePreviewActivity;

/** Back from the editor, the preview makes a fresh draft: the editor has the old one. */
public class AdapterRefreshTask implements Runnable {
    public final TemplatePreviewActivity activity;
    public final int type;

    public AdapterRefreshTask(TemplatePreviewActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void run() {
        if (type != 0 || activity.isFinishing() || activity.isDestroyed()) return;
        activity.pendingRefresh = false;
        activity.loadTemplate();
    }
}
