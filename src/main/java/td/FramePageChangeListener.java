package td;

import androidx.viewpager.widget.ViewPager;

import com.sk.businesscardmaker.frames.FrameOptFragment;
import com.sk.businesscardmaker.frames.model.FrameCategoryItem;

/**
 * Frame picker pager: page 0 is the search; a category page fetches its frames the first time
 * it is shown and redraws from the cache after that.
 */
public class FramePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final FrameOptFragment fragment;

    public FramePageChangeListener(FrameOptFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            fragment.searchActive = true;
            return;
        }
        fragment.searchActive = false;
        if (position - 1 >= fragment.categories.size()) {
            return;
        }
        FrameCategoryItem category = fragment.categories.get(position - 1);
        if (!FrameOptFragment.framesByCategory.containsKey(category.getId())) {
            fragment.fetchFramesForCategory(category.getId(), 1);
        } else {
            fragment.reloadPage(position);
        }
    }
}
