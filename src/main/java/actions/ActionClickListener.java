/*
 * Runnable and pull-to-refresh listener that picks its work by the index it was built with.
 * onRefresh just calls run, so a swipe and a posted run behave the same. Index 15 treats the owner
 * as the search tab and reloads its first page. Any other index treats the owner as the sticker
 * search page.
 */
package actions;

import android.view.animation.AnimationUtils;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.home_fragment.HomeSearchFragment;
import com.sk.businesscardmaker.sticker.graphics.SearchStickerFragment;

/**
 * Sticker search page step 1: redraw the tag chips. 15: the search tab's pull-to-refresh loads the
 * tags again.
 */
public class ActionClickListener implements Runnable, SwipeRefreshLayout.OnRefreshListener {
    private final Object owner;
    private final int index;

    public ActionClickListener(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onRefresh() {
        run();
    }

    @Override
    public void run() {
        // Checked before the cast below: for 15 the owner is a HomeSearchFragment, and casting it
        // to SearchStickerFragment would throw ClassCastException.
        if (index == 15) {
            ((HomeSearchFragment) owner).reloadFirstPage();
            return;
        }
        SearchStickerFragment f = (SearchStickerFragment) owner;
        switch (index) {
            case 1:
                // Either view may still be null if the run arrives before the page has set them
                // up; then nothing is redrawn.
                if (f.popularTagsAdapter != null && f.listPopularTags != null) {
                    f.popularTagsAdapter.notifyDataSetChanged();
                    f.listPopularTags.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(f.listPopularTags.getContext(), R.anim.layout_animation_from_bottom));
                    // The animation is set first and then scheduled, so it plays on the list's
                    // next layout pass.
                    f.listPopularTags.scheduleLayoutAnimation();
                }
                break;
        }
    }
}
