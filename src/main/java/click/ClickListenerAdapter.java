/*
 * Click listener for views owned by StickerTagAdapter: index 6 passes the click and its view to
 * the refresh handler, any other index does nothing.
 */
package click;

import android.view.View;

import com.sk.businesscardmaker.networking.model.StickerTagAdapter;

/**
 * 6: the tag list's refresh row.
 */
public class ClickListenerAdapter implements View.OnClickListener {
    private final Object owner;
    private final int index;

    public ClickListenerAdapter(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        if (index == 6) {
            // owner must be a StickerTagAdapter whenever index is 6, or this cast throws.
            StickerTagAdapter.dispatchRefreshClick((StickerTagAdapter) owner, view);
        }
    }
}
