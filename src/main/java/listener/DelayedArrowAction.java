package listener;

import com.sk.businesscardmaker.ui.preview.TemplatePreviewActivity;

/**
 * Timed steps, by index: 12 moves the template preview to its next side; 4 fills the shape
 * menu's controls once the creator is laid out.
 */
public class DelayedArrowAction implements Runnable {
    public final Object target;
    public final int type;

    public DelayedArrowAction(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void run() {
        switch (type) {
            case 4:
                com.sk.businesscardmaker.editor.fm.ShapeMenuFragment.updateControls(
                        (com.sk.businesscardmaker.editor.fm.ShapeMenuFragment) target);
                break;
            case 12: {
                TemplatePreviewActivity activity = (TemplatePreviewActivity) target;
                if (!activity.resumed || !activity.hasMultipleImages) return;
                int next = (activity.previewPager.getCurrentItem() + 1) % activity.images.size();
                activity.previewPager.setCurrentItem(next, true);
                activity.scheduleAutoSlide();
                break;
            }
        }
    }
}
