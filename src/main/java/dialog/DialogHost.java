package dialog;

import android.view.View;

/** The eraser view's way back to its dialog. 20: the dialog's undo button follows the mask count. */
public class DialogHost {
    public final Object owner;
    public final int type;

    public DialogHost(Object owner, int type) {
        this.owner = owner;
        this.type = type;
    }

    public void onMaskCountChanged(int count) {
        if (type == 20) {
            View undo = ((com.sk.businesscardmaker.widgets.EraseBitmapDialog) owner).undoButton;
            if (undo == null) return;
            undo.setEnabled(count > 0);
            undo.setAlpha(count > 0 ? 1.0f : 0.5f);
        }
    }
}
