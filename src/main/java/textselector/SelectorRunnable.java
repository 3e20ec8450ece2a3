/*
 * Runs one of three update sequences on a TextSelectorView, chosen by type; any other type does
 * nothing.
 */
package textselector;

import com.sk.businesscardmaker.fontselection.TextSelectorView;

/** Deferred TextSelectorView updates: 0 after init, 1 after layout or resize, 2 after new fonts. */
public class SelectorRunnable implements Runnable {
    public final TextSelectorView view;
    public final int type;

    public SelectorRunnable(TextSelectorView view, int type) {
        this.view = view;
        this.type = type;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                view.updatePadding();
                // Spans are applied before the handles are placed, so the handles follow the text
                // as it will be drawn.
                view.applyFontSpans();
                view.updateHandlePositions();
                break;
            case 1:
                view.updateHandlePositions();
                break;
            case 2:
                view.applyFontSpans();
                view.updateHandlePositions();
                // invalidate forces a redraw with the new spans.
                view.invalidate();
                break;
        }
    }
}
