/*
 * Tag-chip adapter that wires the base's tag-click and pagination callbacks to two public fields
 * the host fills in.
 */
package adapters;

import android.app.Activity;

import com.sk.businesscardmaker.networking.model.StickerTagAdapter;
import com.sk.businesscardmaker.networking.model.TagList;

import java.util.ArrayList;

import handlers.ArrowPanelListener;
import widget.ActionRunnable;

/**
 * Popular-tag chips of the sticker search page: a chip runs the search, the refresh row loads
 * the tags again.
 */
public class ShadowOptionListener extends StickerTagAdapter {
    public final ArrayList<TagList> items;
    public ActionRunnable itemRunnable;
    public ArrowPanelListener actionListener;

    public ShadowOptionListener(Activity activity, ArrayList<String> colors, ArrayList<TagList> items) {
        super(activity, colors, items);
        this.items = items;
        // The lambdas read itemRunnable and actionListener when they fire, not when they are made,
        // so the host may assign the fields after construction. A tap or page request that arrives
        // before then is dropped.
        setTagClickListener((id, name) -> {
            if (itemRunnable != null) {
                itemRunnable.onTagClick(id, name);
            }
        });
        setPaginationListener(page -> {
            if (actionListener != null) {
                actionListener.onLoadPage(page);
            }
        });
    }
}
