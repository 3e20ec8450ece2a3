/*
 * Closes the font dialog for the back and Cancel buttons, indices 0 and 1; any other index does
 * nothing.
 */
package fontlist;

import android.view.View;

import com.sk.businesscardmaker.fontselection.FontDialogFragment;

/** Font dialog buttons: 0 toolbar back, 1 Cancel; both close it without a result. */
public class FontDialogClickListener implements View.OnClickListener {
    private final FontDialogFragment dialog;
    private final int index;

    public FontDialogClickListener(FontDialogFragment dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Both indices fall through to the same dismiss.
        switch (index) {
            case 0:
            case 1:
                dialog.dismiss();
                break;
        }
    }
}
