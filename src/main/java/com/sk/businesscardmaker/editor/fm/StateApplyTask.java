/*
 * Listens to the frame outline width SeekBar. On user moves only, it writes the new width to the
 * selected frame inside an edit transaction, updates the width text and redraws the editor.
 */
package com.sk.businesscardmaker.editor.fm;

import android.widget.SeekBar;

import element.FrameElement;

/** The frame outline menu's width bar: a user's move sets the selected frame's outline width. */
public class StateApplyTask implements SeekBar.OnSeekBarChangeListener {

    private final FrameOutlineMenuFragment fragment;

    public StateApplyTask(FrameOutlineMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) return;
        FrameElement frame = fragment.getSelectedFrame();
        // With no selected frame the move is ignored and no transaction is opened.
        if (frame == null) return;
        fragment.ensureTransaction();
        frame.strokeWidth = progress;
        fragment.widthValue.setText(String.valueOf(progress));
        fragment.invalidateEditor();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
