package picker;

import androidx.fragment.app.FragmentActivity;

import com.sk.businesscardmaker.editor.EditorActivity;

import ui.CollageFrameRetry;

/** Actions run once a rewarded video was watched, one per index. */
public final class ColorPickerHolder implements CollageFrameRetry {
    private final FragmentActivity activity;
    private final String label;
    private final boolean flag;
    private final int index;

    public ColorPickerHolder(FragmentActivity activity, String label, boolean flag, int index) {
        this.activity = activity;
        this.label = label;
        this.flag = flag;
        this.index = index;
    }

    @Override
    public void onPreviewClick() {
        switch (index) {
            case 5:
                // A locked export quality (label) was earned: the save sheet opens again with the
                // higher qualities unlocked for this design.
                if (activity instanceof EditorActivity && !activity.isFinishing()) {
                    ((EditorActivity) activity).showSaveSheet(true);
                }
                break;
        }
    }
}
