package preview;

import androidx.viewpager2.widget.ViewPager2;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.ui.preview.TemplatePreviewActivity;

/** The preview's page changes: dots, the side label and the auto-slide follow. */
public class PageChangeListener2 extends ViewPager2.OnPageChangeCallback {
    public final TemplatePreviewActivity activity;

    public PageChangeListener2(TemplatePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.updateDots(position);
        // The front image, when there is one, is the first page.
        activity.sideLabel.setText(position == 0 && activity.template.isTwoSided() ? R.string.home_front : R.string.home_back_side);
        activity.scheduleAutoSlide();
    }
}
