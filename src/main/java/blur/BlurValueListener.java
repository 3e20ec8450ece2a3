/*
 * Scroll callback whose only active index is 9: it shows the sticker search page's scroll-to-top
 * arrow while the list is scrolled down and hides it otherwise.
 */
package blur;

import android.view.View;

import com.sk.businesscardmaker.sticker.graphics.SearchStickerFragment;

/**
 * 9: the search results' scroll-to-top arrow shows once the list is scrolled down.
 */
public class BlurValueListener {
    private final Object owner;
    private final int index;

    public BlurValueListener(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public void onScrolled(boolean scrolledDown) {
        if (index == 9) {
            // With index 9, owner must be a SearchStickerFragment; any other type throws
            // ClassCastException here.
            SearchStickerFragment f = (SearchStickerFragment) owner;
            // The arrow may not be bound yet, so a null view is skipped.
            if (f.imgBottomTop != null) {
                f.imgBottomTop.setVisibility(scrolledDown ? View.VISIBLE : View.GONE);
            }
        }
    }
}
