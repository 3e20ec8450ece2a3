/*
 * Listens to the export that uses a chosen size. Each callback runs on the UI thread and updates
 * the dialog it was given. On error it dismisses the dialog, clears the exporting flag and shows
 * the error message. On success it also saves the project with the output path, records the size
 * under the "size_export" tag, and opens the result through the export_complete event.
 */
package com.sk.businesscardmaker.editor;

import android.graphics.Bitmap;

import analytics.ExportStats;

import events.EventHelper;

import export.ExportListener;
import export.ProgressDialog2;

import utils.ToastUtils;

/**
 * Export listener for the sized export: updates the progress dialog and finishes the export on the UI thread.
 */
class EditorActivity$21 implements ExportListener {
    final EditorActivity activity;
    final ProgressDialog2 progressDialog;

    public EditorActivity$21(EditorActivity activity, ProgressDialog2 progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onExportError(Exception error) {
        // Dismiss progress dialog and show error on UI thread
        activity.runOnUiThread(() -> {
            progressDialog.dismiss();
            // The exporting flag is reset on failure as well as success, so a failed export does
            // not leave it set.
            EditorActivity.getExportingFlag(activity).set(false);
            ToastUtils.show(activity, 0, "Export failed: " + error.getMessage());
        });
    }

    @Override
    public void onExportProgress(int progress) {
        // Update progress dialog with progress percentage
        activity.runOnUiThread(() -> {
            progressDialog.setProgress(progress);
            // Progress maps to messages by band: under 50 is Rendering, 50 to 89 is Saving, 90 or
            // more is Almost done. For example, 95 shows Almost done.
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
            // With no result bitmap, width and height are both 0, and the stats are still logged
            // and recorded.
            int width = resultBitmap != null ? resultBitmap.getWidth() : 0;
            int height = resultBitmap != null ? resultBitmap.getHeight() : 0;
            // The "size_export" tag is the only thing that separates these stats from the default
            // export's.
            ExportStats.logExportSize(width, height, "size_export");
            ExportStats.recordExport(activity, width, height);
            EventHelper.trigger(activity, "export_complete",
                    () -> EditorActivity.showExportResult(activity, outputPath));
        });
    }
}
