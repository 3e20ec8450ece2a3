/*
 * Changes the footer of the search tab's tag list. Type 0 appends the retry row, type 1 appends
 * the null loading row, and type 2 has the fragment remove the loading footer. No type does
 * anything while the fragment has no adapter.
 */
package search;

import com.sk.businesscardmaker.home_fragment.HomeSearchFragment;
import com.sk.businesscardmaker.networking.model.TagList;

/** Footer rows of the search tab's tag list, posted to the list. */
public class ButtonClickListener implements Runnable {
    public final HomeSearchFragment fragment;
    public final int type;

    public ButtonClickListener(HomeSearchFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void run() {
        if (fragment.adapter == null) return;
        switch (type) {
            case 0:
                // retry row after a failed page
                fragment.tagItems.add(new TagList(-11));
                // The new row is the last one, so its index is the size after adding, minus one.
                fragment.adapter.notifyItemInserted(fragment.tagItems.size() - 1);
                break;
            case 1:
                // loading footer
                fragment.tagItems.add(null);
                fragment.adapter.notifyItemInserted(fragment.tagItems.size() - 1);
                break;
            case 2:
                fragment.removeFooterLoading();
                break;
        }
    }
}
