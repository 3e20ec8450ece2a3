/*
 * Handles confirmed input from the text dialog. Blank text is ignored. Otherwise the text is added
 * to the canvas inside a transaction named "Add Text", with the chosen font, gradient and texture
 * applied, its bounds fitted, and the layer panel refreshed.
 */
package com.sk.businesscardmaker.editor;

import android.graphics.Color;
import android.text.TextUtils;

import com.sk.businesscardmaker.editor.fm.TextInputListener;

import element.TextElement;

import textstyle.ColorStopList;

/**
 * Adds confirmed text to the canvas inside an undoable transaction.
 */
class EditorActivity$23 implements TextInputListener {
    final EditorActivity activity;

    public EditorActivity$23(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirmed(String inputText, String textFont,
                            ColorStopList gradientStops, int textureResourceId) {
        // Because of trim, whitespace-only input such as "   " adds nothing. inputText itself must
        // not be null.
        if (TextUtils.isEmpty(inputText.trim())) return;
        EditorActivity.executeWithTransaction(activity, "Add Text", () -> {
            // A null or empty font falls back to the bundled ABeeZee font.
            String font = textFont == null || textFont.isEmpty() ? "fonts/Basic/ABeeZee-Regular.otf" : textFont;
            TextElement textElement = EditorActivity.getLogoEditorView(activity)
                    .addNewText(inputText.trim(), font, Color.BLACK);
            if (textElement == null) {
                // A null result becomes an exception thrown inside the transaction body, so the
                // steps below never run on a null element.
                throw new RuntimeException("Failed to add text");
            }
            // The gradient is applied only when the stops are non-null and hold at least one span.
            // The texture id is always set.
            if (gradientStops != null && !gradientStops.spans.isEmpty()) {
                textElement.setGradientStops(gradientStops);
            }
            textElement.setTextureResourceId(textureResourceId);
            // The element is refreshed and its cache cleared before its bounds are fitted, so
            // fitting sees the new gradient and texture.
            textElement.refresh();
            textElement.invalidateCache();
            EditorActivity.getLogoEditorView(activity).fitTextBoundsWithAlignment(textElement);
            EditorActivity.getLogoEditorView(activity).invalidate();
            activity.refreshLayerPanel();
        });
    }

    @Override
    public void onDelete() {
    }
}
