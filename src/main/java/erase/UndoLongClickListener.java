/*
 * Long-pressing undo drops every stored mask, redraws the erase view and tells the host the mask
 * count is now zero.
 */
package erase;

import android.view.View;

import com.sk.businesscardmaker.widgets.EraseBitmapDialog;

/** A long press on undo clears every mask. */
public class UndoLongClickListener implements View.OnLongClickListener {
    public final EraseBitmapDialog dialog;

    public UndoLongClickListener(EraseBitmapDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onLongClick(View v) {
        dialog.eraseView.maskStack.masks.clear();
        dialog.eraseView.invalidate();
        dialog.eraseView.dialogHost.onMaskCountChanged(0);
        // Returning true consumes the press, so no ordinary undo click follows.
        return true;
    }
}
