package l5;

import com.sk.businesscardmaker.background.SearchBackgroundFragment;
import com.sk.businesscardmaker.networking.model.StickerTagAdapter;

/**
 * 22: a popular-tag chip on the background search page searches that tag.
 */
public class ActionClickListener implements StickerTagAdapter.OnTagClickListener {
    private final Object owner;
    private final int index;

    public ActionClickListener(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onTagClick(int id, String name) {
        if (index == 22) {
            SearchBackgroundFragment f = (SearchBackgroundFragment) owner;
            if (f.searchEdit != null) {
                f.searchEdit.setText(name);
                f.searchEdit.setSelection(name.length());
            }
            f.applySearch(name);
            f.hideKeyboard();
        }
    }
}
