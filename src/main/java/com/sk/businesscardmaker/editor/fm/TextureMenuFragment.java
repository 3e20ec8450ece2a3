/*
 * Shows a TextureSelector for the selected text element, or for the selected sticker when no text
 * element is selected, and writes the texture, its scale and the aspect flag back to that element.
 * populateControls takes initial values from the element and builds the selector with a
 * TextureMenuListener. It sets the starting control values with the listener detached, then adds
 * the selector. Edits arrive through onTextureSelected and the static helpers. Each one opens a
 * transaction, prefers the text element, changes it, updates the selector where it applies and
 * invalidates the editor view.
 */
package com.sk.businesscardmaker.editor.fm;

import android.graphics.RectF;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.TextureSelector;

import element.StickerElement;
import element.TextElement;
import listeners.TextureSelectorListener;
import media.ImageSource;

/**
 * Fragment for the texture menu.
 */
public class TextureMenuFragment extends BaseOptionFragment {
    private static final String TAG = "TextureMenuFragment";
    /**
     * Null before populateControls, after onDestroyView, and when nothing was selected at build
     * time; every use checks for this.
     */
    private TextureSelector textureSelector;

    public static TextureMenuFragment newInstance() {
        return new TextureMenuFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        textureSelector = null;
    }

    @Override
    public void onRefreshUI() {
        if(textureSelector == null || callback==null) return;
        LogoEditorView editorView = callback.getEditorView();
        if(editorView==null)return;

        TextElement textElement = editorView.getSelectedText();

        if (textElement != null) {
            // A selected text element wins over a sticker; if neither is selected the selector
            // keeps its state.
            textureSelector.updateState(textElement.texture.getSource(), textElement.textureScale, textElement.maintainAspect);
        } else {
            StickerElement sticker = editorView.getSelectedSticker();
            if (sticker != null) {
                textureSelector.updateState(sticker.getTexture(), sticker.textureScale, sticker.maintainAspect);
            }
        }
    }

    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout container) {
        if(callback==null) return;
        LogoEditorView editorView = callback.getEditorView();
        if(editorView==null)return;

        TextElement textElement = editorView.getSelectedText();
        StickerElement sticker = editorView.getSelectedSticker();
        // --- Setup the TextureSelector ---
        ImageSource currentTextureId;
        int initialScale;
        boolean initialMaintainAspect;

        // With nothing selected no selector is built or added, so the menu stays empty.
        if(textElement==null && sticker==null)return;

        if (textElement != null) {
            currentTextureId = textElement.texture.getSource();
            initialScale = textElement.textureScale;
            initialMaintainAspect = textElement.maintainAspect;
        } else {
            currentTextureId = sticker.getTexture();
            initialScale = sticker.textureScale;
            initialMaintainAspect = sticker.maintainAspect;
        }

        // The listener receives this fragment, which links selector events to the edit methods
        // here.
        TextureSelectorListener listener = new TextureMenuListener(this);
        textureSelector = new TextureSelector(getContext(), 0);
        textureSelector.useCurvedScale = true;
        textureSelector.texture = currentTextureId;
        textureSelector.listener = listener;
        textureSelector.init(getContext());

        // Set initial states AFTER init() has created the views,
        // with the listener suppressed meanwhile.
        TextureSelectorListener tempListener = textureSelector.listener;
        textureSelector.listener = null;
        // The finally block restores the listener even if one of the setters throws.
        try {
            if(textureSelector.maintainAspectToggle!=null)
                textureSelector.maintainAspectToggle.setChecked(initialMaintainAspect);
            // The stored scale is multiplied by 10 first. For example, 5 becomes 50, which
            // progressToScale turns into a slider position and the label shows as is.
            int progress = textureSelector.progressToScale(initialScale * 10);
            if(textureSelector.scaleSlider!=null) textureSelector.scaleSlider.setBarValue(progress);
            if(textureSelector.scaleLabel!=null) textureSelector.scaleLabel.setValue(initialScale * 10);
        } finally {
            textureSelector.listener = tempListener;
        }

        textureSelector.updateVisibility();
        container.addView(textureSelector);
    }

    public void onTextureSelected(ImageSource textureId, int scale, RectF bounds, boolean maintainAspect, boolean isGradients) {
        if(callback==null) return;
        LogoEditorView editorView = callback.getEditorView();
        if(editorView==null)return;

        // The transaction opens before it is known whether a text element or a sticker is
        // selected.
        ensureTransaction();
        TextElement textElement = editorView.getSelectedText();
        if (textElement != null) {
            textElement.setTexture(textureId, scale, bounds, maintainAspect, isGradients);
            if (textureSelector != null) {
                // Reads scale and aspect back from the element after setTexture, so the selector
                // shows what the element keeps.
                textureSelector.updateState(textureId, textElement.textureScale, textElement.maintainAspect);
            }
            editorView.invalidate();
        } else {
            StickerElement sticker = editorView.getSelectedSticker();
            if (sticker != null) {
                sticker.setTexture(textureId, scale, bounds, maintainAspect, isGradients);
                if (textureSelector != null) {
                    textureSelector.updateState(textureId, sticker.textureScale, sticker.maintainAspect);
                }
                editorView.invalidate();
            }
        }
    }

    private void setTextureScale(int costs){
        if(callback==null) return;
        LogoEditorView editorView = callback.getEditorView();
        if(editorView==null)return;

        ensureTransaction();
        TextElement textElement = editorView.getSelectedText();
        if (textElement != null) {
            // The text element takes the value unclamped and is marked dirty.
            textElement.textureScale= costs;
            textElement.dirty=true;
            editorView.invalidate();
        } else {
            StickerElement sticker = editorView.getSelectedSticker();
            if (sticker != null) {
                // The sticker scale is clamped to 1..100. For example, 150 becomes 100 and 0
                // becomes 1.
                int scale = Math.max(1, Math.min(100, costs));
                sticker.textureScale= scale;
                editorView.invalidate();
            }
        }
    }

    public static void setScaleFromMenu(TextureMenuFragment menu, int costs){
        menu.setTextureScale(costs);
    }

    private void setTextureMaintainAspect(boolean ma){
        if(callback==null) return;
        LogoEditorView editorView = callback.getEditorView();
        if(editorView==null)return;

        ensureTransaction();
        TextElement textElement = editorView.getSelectedText();
        if (textElement != null) {
            // The text element is marked dirty and the sticker is not; both are redrawn.
            textElement.maintainAspect= ma;
            textElement.dirty=true;
            editorView.invalidate();
        } else {
            StickerElement sticker = editorView.getSelectedSticker();
            if (sticker != null) {
                sticker.maintainAspect= ma;
                editorView.invalidate();
            }
        }
    }

    public static void setMaintainAspectFromMenu(TextureMenuFragment menu, boolean ma){
        menu.setTextureMaintainAspect(ma);
    }


    private void removeTexture(){
        if(callback==null) return;
        LogoEditorView editorView = callback.getEditorView();
        if(editorView==null)return;

        ensureTransaction();

        TextElement textElement = editorView.getSelectedText();
        if (textElement != null) {
            // A text element clears itself. A sticker gets a new empty ImageSource and then
            // refreshTexture, and both show an empty source in the selector.
            textElement.clearTexture();
            if (textureSelector != null)
                textureSelector.updateState(new ImageSource(), textElement.textureScale, textElement.maintainAspect);
            editorView.invalidate();
        } else {
            StickerElement sticker = editorView.getSelectedSticker();
            if (sticker != null) {
                sticker.texture = new ImageSource();
                sticker.refreshTexture();
                if (textureSelector != null)
                    textureSelector.updateState(new ImageSource(), sticker.textureScale, sticker.maintainAspect);
                editorView.invalidate();
            }
        }
    }

    public static void removeTextureFromMenu(TextureMenuFragment menu){
        menu.removeTexture();
    }

}
