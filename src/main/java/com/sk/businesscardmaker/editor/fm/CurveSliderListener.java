package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;

import element.TextElement;
import gradient.ProgressListener;

/**
 * The Curve menu's slider: bar value 0..200 is curve -100..100. The label and buttons always
 * follow; the user's own moves bend the selected text, in the menu's transaction.
 */
public class CurveSliderListener implements ProgressListener {
    public final CurveMenuFragment fragment;

    public CurveSliderListener(CurveMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(int progress, boolean fromUser) {
        float curve = progress - 100;
        fragment.updateCurve(curve);
        if (!fromUser) return;
        fragment.ensureTransaction();
        TextElement text = fragment.getSelectedText();
        LogoEditorView editorView = fragment.getEditorView();
        if (text != null && editorView != null) {
            text.setCurve(curve);
            editorView.updateSelectedTextCurve(curve);
        }
    }

    @Override
    public void onStartTrackingTouch() {
        fragment.ensureTransaction();
    }
}
