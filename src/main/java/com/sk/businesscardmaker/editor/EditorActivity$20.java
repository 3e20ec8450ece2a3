/*
 * Listens to the default export. Every callback hops to the UI thread, where it drives the
 * progress dialog it was given. Errors and success both dismiss the dialog and clear the
 * activity's exporting flag; progress updates do neither. On success it saves the project with the
 * output path, records the size under the "default" tag, and shows the result through the
 * export_complete event.
 */
package com.sk.businesscardmaker.editor;

import android.graphics.Bitmap;

import analytics.ExportStats;

import events.EventHelper;

import export.ExportListener;
import export.ProgressDialog2;

import utils.ToastUtils;

/**
 * Export listener for the default export: updates the progress dialog and finishes the export on the UI thread.
 */
class EditorActivity$20 implements ExportListener {
    final EditorActivity activity;
    final ProgressDialog2 progressDialog;

    public EditorActivity$20(EditorActivity activity, ProgressDialog2 progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onExportError(Exception error) {
        // Dismiss progress dialog and show error on UI thread
        activity.runOnUiThread(() -> {
            progressDialog.dismiss();
            // The flag is cleared only in the error and success paths, so it stays set for the
            // whole time progress is being reported.
            EditorActivity.getExportingFlag(activity).set(false);
            ToastUtils.show(activity, 0, "Export failed: " + error.getMessage());
        });
    }

    @Override
    public void onExportProgress(int progress) {
        // Update progress dialog with progress percentage
        activity.runOnUiThread(() -> {
            progressDialog.setProgress(progress);
            // Progress falls into three bands: below 50 shows Rendering, 50 to 89 shows Saving,
            // and 90 or more shows Almost done. For example, 72 shows Saving.
            if (progress < 50) {
                progressDialog.setMessage("Rendering");
                return;
            }
            if (progress < 90) {
                progressDialog.setMessage("Saving");
                return;
            }
            progressDialog.setMessage("Almost done");
        });
    }

    @Override
    public void onExportSuccess(String outputPath, Bitmap resultBitmap) {
        activity.runOnUiThread(() -> {
            // Dismiss progress dialog
            progressDialog.dismiss();
            EditorActivity.getExportingFlag(activity).set(false);
            activity.saveCurrentProject(outputPath, true);
            // A null result bitmap is logged and recorded as 0 x 0 instead of failing.
            int width = resultBitmap != null ? resultBitmap.getWidth() : 0;
            int height = resultBitmap != null ? resultBitmap.getHeight() : 0;
            ExportStats.logExportSize(width, height, "default");
            ExportStats.recordExport(activity, width, height);
            // The result screen is opened by the callback passed to the export_complete trigger,
            // not directly.
            EventHelper.trigger(activity, "export_complete",
                    () -> EditorActivity.showExportResult(activity, outputPath));
        });
    }
}
