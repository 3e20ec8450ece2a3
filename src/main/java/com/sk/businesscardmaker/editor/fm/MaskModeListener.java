package com.sk.businesscardmaker.editor.fm;

import android.widget.RadioGroup;

import com.sk.businesscardmaker.R;

/** Mask menu's Out/In choice: the element is clipped inside the path or outside it. */
public class MaskModeListener implements RadioGroup.OnCheckedChangeListener {
    private final BezierMaskMenuFragment fragment;

    public MaskModeListener(BezierMaskMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        BezierMaskMenuFragment.setCurrentPreviewMaskIn(fragment, checkedId == R.id.in_rButton);
        BezierMaskMenuFragment.preview(fragment);
    }
}
