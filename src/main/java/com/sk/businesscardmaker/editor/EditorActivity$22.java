package com.sk.businesscardmaker.editor;

import android.graphics.Bitmap;

import androidx.core.util.Consumer;

import export.ExportListener;

/**
 * Export listener that hands the exported file path (or null on error) to a consumer on the UI thread.
 */
class EditorActivity$22 implements ExportListener {
    final EditorActivity activity;
    final Consumer<String> done;

    public EditorActivity$22(EditorActivity activity, Consumer<String> done) {
        this.activity = activity;
        this.done = done;
    }

    @Override
    public void onExportError(Exception e) {
        // A null path tells the consumer the export failed, while success passes the output path.
        // Both run on the UI thread. Progress updates are ignored.
        activity.runOnUiThread(() -> done.accept(null));
    }

    @Override
    public void onExportProgress(int progress) {
    }

    @Override
    public void onExportSuccess(String outputPath, Bitmap bitmap) {
        activity.runOnUiThread(() -> done.accept(outputPath));
    }
}
