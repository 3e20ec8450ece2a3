/*
 * Click listener that carries a tag chip's name and TagList. With index 2 it passes them, with the
 * clicked view, to StickerTagAdapter's tag handler; other indexes are ignored.
 */
package click;

import android.view.View;

import com.sk.businesscardmaker.networking.model.StickerTagAdapter;
import com.sk.businesscardmaker.networking.model.TagList;

/**
 * 2: a tag chip of the tag list.
 */
public class ItemClickDispatcher implements View.OnClickListener {
    private final Object owner;
    private final String tagName;
    private final TagList tag;
    private final int index;

    public ItemClickDispatcher(Object owner, String tagName, TagList tag, int index) {
        this.owner = owner;
        this.tagName = tagName;
        this.tag = tag;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        if (index == 2) {
            // The owner is cast only on this path, so it must be a StickerTagAdapter whenever
            // index is 2.
            StickerTagAdapter.dispatchTagClick((StickerTagAdapter) owner, tagName, tag, view);
        }
    }
}
