package handlers;

import com.sk.businesscardmaker.home_fragment.HomeSearchFragment;
import com.sk.businesscardmaker.networking.model.TagList;

/** Row taps of a list, by host and index. */
public class ItemClickHandler {
    public final Object host;
    public final int type;

    public ItemClickHandler(Object host, int type) {
        this.host = host;
        this.type = type;
    }

    public void onItemClick(int position, Object item) {
        switch (type) {
            case 23: {
                // search tab: a tag opens its results, the -11 row loads the page again
                HomeSearchFragment fragment = (HomeSearchFragment) host;
                TagList tag = (TagList) item;
                if (tag == null) return;
                if (tag.getId() != null && tag.getId() == -11) {
                    fragment.onPageLoadStarted(fragment.adapter.nextPage, true);
                } else if (tag.getTagName() != null) {
                    fragment.onTagSubmitted(tag.getTagName().trim());
                }
                break;
            }
        }
    }
}
