/*
 * Runs when a bottom-sheet dialog appears and, only in mode 2, makes the sheet as tall as its
 * parent and opens it fully expanded; any other mode leaves the sheet as the dialog set it.
 */
package ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * On show (2, the paywall): the sheet fills the screen, opens expanded and hides when dragged
 * down.
 */
public final class BottomSheetShowListener implements DialogInterface.OnShowListener {

    private final Dialog dialog;
    private final int mode;

    public BottomSheetShowListener(Dialog dialog, int mode) {
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onShow(DialogInterface d) {
        if (mode != 2) return;
        // design_bottom_sheet is the Material library's sheet container id; when the dialog has no
        // such view nothing is changed.
        View sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet == null) return;
        ViewGroup.LayoutParams lp = sheet.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        sheet.setLayoutParams(lp);
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
        // With skipCollapsed, dragging down from expanded hides the sheet instead of stopping at
        // the peek height.
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
