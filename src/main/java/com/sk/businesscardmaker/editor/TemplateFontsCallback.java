/*
 * Reacts to the download of a template's missing fonts. On success the response itself is not
 * read. The progress is dismissed, and on the UI thread the template's full font list is loaded
 * from the directory before onReady runs; that step is skipped when onReady is null. On failure a
 * dialog is shown with the count of missing fonts and the error message, and the dialog receives
 * onReady as well.
 */
package com.sk.businesscardmaker.editor;

import com.sk.businesscardmaker.core.TemplateEditorHelper;
import com.sk.businesscardmaker.editor.network.LogoApiResponse;

import java.util.ArrayList;

/** Callback for downloading the missing fonts of a template. */
class TemplateFontsCallback implements kd.ApiCallback {
    final EditorActivity activity;
    final TemplateEditorHelper.TemplateProjectData templateData;
    final Runnable onReady;
    /**
     * Only its size is used, as the count shown in the failure dialog.
     */
    final ArrayList missingFonts;

    TemplateFontsCallback(EditorActivity activity, TemplateEditorHelper.TemplateProjectData templateData, Runnable onReady, ArrayList missingFonts) {
        this.activity = activity; this.templateData = templateData; this.onReady = onReady; this.missingFonts = missingFonts;
    }

    @Override public void onSuccess(LogoApiResponse response) {
        activity.dismissResourceDownloadProgress(); activity.runOnUiThread(() -> loadFonts(templateData, onReady));
    }

    /** Load the template's fonts, then run [onReady]. */
    private void loadFonts(TemplateEditorHelper.TemplateProjectData templateData, Runnable onReady) {
        activity.loadFontsFromDirectory(templateData.fontFiles, () -> runIfPresent(onReady));
    }

    /** Invoke [action] if it's non-null. */
    private static void runIfPresent(Runnable action) { if (action != null) action.run(); }

    @Override public void onFailure(String message) {
        activity.dismissResourceDownloadProgress();
        activity.runOnUiThread(() -> showFontFailure(templateData, onReady, missingFonts, message));
    }

    /** Show the font download failure dialog. */
    private void showFontFailure(TemplateEditorHelper.TemplateProjectData templateData, Runnable onReady, ArrayList missingFonts, String message) {
        activity.showFontDownloadFailureDialog(templateData, onReady, missingFonts.size(), message);
    }

    @Override public void onProgress(int loaded, int total, String currentFile) {
        // Progress is forwarded on whatever thread reports it.
        activity.updateResourceDownloadProgress(loaded, total, currentFile);
    }
}
