/*
 * Dispatches three callbacks by the type fixed at construction. For type 6, slider changes set the
 * shape creator's fill opacity. For type 5, arc changes update the emboss light angle. For type
 * 23, item clicks act on the home search tag list. For any other type, each callback does nothing.
 */
package handlers;

import com.sk.businesscardmaker.editor.fm.EmbossMenuFragment;
import com.sk.businesscardmaker.home_fragment.HomeSearchFragment;
import com.sk.businesscardmaker.editor.fm.ShapeMenuFragment;
import com.sk.businesscardmaker.networking.model.TagList;
import com.sk.businesscardmaker.widgets.seekArc_ui;

import gradient.ProgressListener;

/**
 * Row taps of a list, by host and index; as a slider listener, 6: the shape menu's fill opacity;
 * as an arc listener, 5: the emboss menu's light direction.
 */
public class ItemClickHandler implements ProgressListener, seekArc_ui.OnArcChangeListener {
    public final Object host;
    public final int type;

    public ItemClickHandler(Object host, int type) {
        this.host = host;
        this.type = type;
    }

    @Override
    public void onProgressChanged(int value, boolean fromUser) {
        if (type == 6) {
            ShapeMenuFragment fragment = (ShapeMenuFragment) host;
            ShapeMenuFragment.getShapeCreatorView(fragment).setFillOpacity(value);
            // The view and the label get the same value, so the shown number always matches the
            // applied opacity.
            ShapeMenuFragment.getFillOpacityLabel(fragment).setValue(value);
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        switch (type) {
            case 5: {
                EmbossMenuFragment fragment = (EmbossMenuFragment) host;
                // The label shows the raw arc progress before the preview is rebuilt;
                // updatePreview receives only the fragment, not the progress.
                EmbossMenuFragment.getLightAngleLabel(fragment).setValue(progress);
                fragment.ensureTransaction();
                EmbossMenuFragment.updatePreview(fragment);
                break;
            }
        }
    }

    public void onItemClick(int position, Object item) {
        switch (type) {
            case 23: {
                // search tab: a tag opens its results, the -11 row loads the page again
                HomeSearchFragment fragment = (HomeSearchFragment) host;
                TagList tag = (TagList) item;
                // A null row is ignored.
                if (tag == null) return;
                // getId() returns an object, so it is checked for null before the compare. The -11
                // row is not a tag; tapping it loads the adapter's next page.
                if (tag.getId() != null && tag.getId() == -11) {
                    fragment.onPageLoadStarted(fragment.adapter.nextPage, true);
                } else if (tag.getTagName() != null) {
                    // The tag name is trimmed before it is submitted, so surrounding spaces do not
                    // change the search.
                    fragment.onTagSubmitted(tag.getTagName().trim());
                }
                break;
            }
        }
    }
}
