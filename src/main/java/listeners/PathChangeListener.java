/*
 * Runs after the erase dialog's selection path changes and decides whether its free-selection
 * delete button is shown; only index 21 does anything.
 */
package listeners;

import android.view.View;

import com.sk.businesscardmaker.widgets.EraseBitmapDialog;

import dialog.DialogHost;
import erase.SelectionType;

/** 21: the selection path changed; "delete last node" shows only for a free selection with nodes. */
public class PathChangeListener implements Runnable {
    public final DialogHost host;
    public final int type;

    public PathChangeListener(DialogHost host, int type) {
        this.host = host;
        this.type = type;
    }

    @Override
    public void run() {
        if (type == 21) {
            // host.owner is cast to EraseBitmapDialog. Nothing happens while the erase view or the
            // button is not bound.
            EraseBitmapDialog dialog = (EraseBitmapDialog) host.owner;
            if (dialog.eraseView == null || dialog.freeDeleteButton == null) return;
            // Any other selection type, or a free path with no nodes, hides the button. GONE also
            // frees its layout space.
            boolean show = dialog.eraseView.selectionType == SelectionType.free
                    && !dialog.eraseView.currSelectPath.items.isEmpty();
            dialog.freeDeleteButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
