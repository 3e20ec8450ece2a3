/*
 * Routes taps on search result cells by the tapped PosterItem's kind. The loading cell asks the
 * activity for more results, and a suggestion cell replaces the search word and restarts the
 * search. Any other item opens TemplatePreviewActivity with the item as a poster thumb, its
 * position and its category name.
 */
package dialogs;

import android.content.Intent;

import com.sk.businesscardmaker.home_fragment.PosterItem;
import com.sk.businesscardmaker.home_fragment.SearchResultActivity;
import com.sk.businesscardmaker.ui.preview.TemplatePreviewActivity;

/** Result taps of the search results grid. */
public class ArrowPanelListener {
    public final SearchResultActivity activity;
    public final int type;

    public ArrowPanelListener(SearchResultActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void onItemClick(PosterItem item, int position) {
        // Only a listener built with type 27 reacts, and a null item is ignored.
        if (type != 27 || item == null) return;
        switch (item.getItemType()) {
            case PosterItem.TYPE_LOADING:
                activity.onLoadMore(activity.currentPage, true);
                break;
            case PosterItem.TYPE_SUGGESTION:
            case PosterItem.TYPE_IMPROVED_SEARCH:
                activity.tagName = item.getSuggestionText();
                activity.resetSearch();
                break;
            default:
                activity.startActivity(new Intent(activity, TemplatePreviewActivity.class)
                        .putExtra("template", SearchResultActivity.toPosterThumb(item))
                        .putExtra("position", position)
                        .putExtra("title", item.getCategoryName()));
                break;
        }
    }
}
