package actions;

import android.view.animation.AnimationUtils;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.sticker.graphics.SearchStickerFragment;

/**
 * Sticker search page steps: 0 drop the results' loading row, 1 redraw the tag chips.
 */
public class ActionClickListener implements Runnable {
    private final Object owner;
    private final int index;

    public ActionClickListener(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        SearchStickerFragment f = (SearchStickerFragment) owner;
        switch (index) {
            case 0:
                if (f.stickerResultAdapter != null) {
                    f.stickerResultAdapter.notifyItemRemoved(f.stickerResultAdapter.getDataSize() + 1);
                }
                break;
            case 1:
                if (f.popularTagsAdapter != null && f.listPopularTags != null) {
                    f.popularTagsAdapter.notifyDataSetChanged();
                    f.listPopularTags.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(f.listPopularTags.getContext(), R.anim.layout_animation_from_bottom));
                    f.listPopularTags.scheduleLayoutAnimation();
                }
                break;
        }
    }
}
