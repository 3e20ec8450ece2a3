/*
 * Links the mask switch to the BezierMaskMenuFragment: the on/off state is recorded, the mode
 * panel is shown or hidden, then the fragment is asked to preview.
 */
package com.sk.businesscardmaker.editor.fm;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/** Mask menu's on/off toggle: shows the mode and path tools only while the mask is on. */
public class CanvasLoadCallback implements CompoundButton.OnCheckedChangeListener {
    private final BezierMaskMenuFragment fragment;
    private final LinearLayout maskModePanel;

    public CanvasLoadCallback(BezierMaskMenuFragment fragment, LinearLayout maskModePanel) {
        this.fragment = fragment;
        this.maskModePanel = maskModePanel;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The state is stored before preview runs, so the preview reflects the new switch
        // position.
        BezierMaskMenuFragment.setCurrentPreviewEnabled(fragment, isChecked);
        maskModePanel.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        BezierMaskMenuFragment.preview(fragment);
    }
}
