/*
 * Poster click callback for a home page. With type 13 and the fragment still added, the tapped
 * index becomes the fragment's selection. When the host is HomeActivity, the item is converted to
 * a PosterThumbFull and opened in the template preview with its index.
 */
package callbacks;

import com.sk.businesscardmaker.data.model.PosterThumbFull;
import com.sk.businesscardmaker.home_fragment.HomeFragment;
import com.sk.businesscardmaker.home_fragment.PosterItem;
import com.sk.businesscardmaker.home_fragment.SearchResultActivity;
import com.sk.businesscardmaker.ui.main.HomeActivity;

import catalog.PosterTabAdapter;

/** A template tapped on a home page: it becomes the selection and opens in the preview. */
public class IndexedCallback implements PosterTabAdapter.Callback {
    public final HomeFragment fragment;
    public final int type;

    public IndexedCallback(HomeFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void onPosterClick(int index, PosterItem item) {
        // Any other type, or a click after the fragment has left its activity, does nothing.
        if (type != 13 || !fragment.isAdded()) return;
        fragment.setSelectedIndex(index);
        // Under any other host the selection still changes but no preview opens.
        if (fragment.getActivity() instanceof HomeActivity) {
            PosterThumbFull template = SearchResultActivity.toPosterThumb(item);
            ((HomeActivity) fragment.getActivity()).openTemplatePreview(template, index);
        }
    }
}
