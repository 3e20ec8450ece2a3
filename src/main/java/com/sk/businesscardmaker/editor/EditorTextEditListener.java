/*
 * Applies the text input dialog's results to the editor. A confirmed edit updates the selected
 * text element, and a delete removes the selected element. Each runs inside a named transaction
 * followed by a layer panel refresh.
 */
package com.sk.businesscardmaker.editor;

import android.text.TextUtils;

import com.sk.businesscardmaker.editor.fm.TextInputListener;

import element.EditorElement;
import element.TextElement;
import textstyle.ColorStopList;

/** Forwards text-edit confirm/delete calls to the editor. */
class EditorTextEditListener implements TextInputListener {
    final EditorActivity activity;

    EditorTextEditListener(EditorActivity activity) { this.activity = activity; }

    @Override public void onConfirmed(String text, String color, ColorStopList colorStops, int action) {
        // Null or empty text is ignored, so confirming an empty field changes nothing.
        if (TextUtils.isEmpty(text)) return;
        activity.executeWithTransaction("Edit Text", () -> {
            TextElement textToEdit = activity.getLogoEditorView().getSelectedText();
            if (textToEdit != null) {
                textToEdit.applyAction(action);
                if (colorStops != null && !colorStops.spans.isEmpty()) {
                    activity.applyFinalFontSpans(textToEdit, colorStops);
                }
            }
            activity.getLogoEditorView().updateSelectedText(text);
            // Layout and bounds are recomputed after the text is replaced so they measure the new
            // string.
            if (textToEdit != null) { textToEdit.refreshLayout(); textToEdit.updateBounds(); }
            activity.getLogoEditorView().invalidate();
            activity.refreshLayerPanel();
        });
    }

    @Override public void onDelete() {
        // The selection is read before the transaction, and its id and type are captured for the
        // deletion.
        EditorElement el = activity.getSelectedElementOf();
        if (el == null) return;
        activity.executeWithTransaction("Delete Text", () -> {
            activity.getLogoEditorView().deleteElementById(el.id, el.type);
            activity.refreshLayerPanel();
        });
    }
}
