package handlers;

import android.view.View;

import com.sk.businesscardmaker.frames.FrameItemFragment;
import com.sk.businesscardmaker.sticker.graphics.SearchStickerFragment;

/**
 * 10: the popular-tag list's refresh row loads that page of tags again.
 * 25: a frame page's scroll-to-top arrow shows once the grid is scrolled down.
 */
public class ArrowPanelListener {
    private final Object owner;
    private final int index;

    public ArrowPanelListener(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public void onLoadPage(int page) {
        if (index == 10) {
            ((SearchStickerFragment) owner).loadPopularTags(page, false);
        }
    }

    public void onScrolled(boolean scrolledDown) {
        if (index == 25) {
            FrameItemFragment f = (FrameItemFragment) owner;
            if (f.scrollTopButton != null) {
                f.scrollTopButton.setVisibility(scrolledDown ? View.VISIBLE : View.GONE);
            }
        }
    }
}
