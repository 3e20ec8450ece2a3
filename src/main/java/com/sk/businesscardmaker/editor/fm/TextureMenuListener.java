/*
 * Passes texture selector events on to the TextureMenuFragment it was built with. A request for a
 * new texture goes to the fragment's host callback. Delete, scale and keep-aspect changes go to
 * the fragment's static helpers, which take the fragment as their first argument.
 */
package com.sk.businesscardmaker.editor.fm;

import listeners.TextureSelectorListener;

/** The texture menu's answers to its TextureSelector. */
public class TextureMenuListener implements TextureSelectorListener {
    private final TextureMenuFragment fragment;

    public TextureMenuListener(TextureMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNewTexture() {
        // the host picks the image and hands it back through onTextureSelected
        if (fragment.callback != null && fragment.getEditorView() != null) {
            // Nothing happens without a host callback or an editor view. The flag passed tells the
            // host whether a text element is the current selection.
            fragment.callback.pickNewTexture(fragment.getEditorView().getSelectedText() != null);
        }
    }

    @Override
    public void onDeleteTexture() {
        TextureMenuFragment.removeTextureFromMenu(fragment);
    }

    @Override
    public void onScaleChanged(int scale) {
        TextureMenuFragment.setScaleFromMenu(fragment, scale);
    }

    @Override
    public void onMaintainAspectChanged(boolean maintainAspect) {
        TextureMenuFragment.setMaintainAspectFromMenu(fragment, maintainAspect);
    }
}
