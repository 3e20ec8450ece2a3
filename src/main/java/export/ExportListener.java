package export;

import android.graphics.Bitmap;

/** Progress and result of one export; called from the exporting thread. */
public interface ExportListener {
    void onExportError(Exception error);

    void onExportProgress(int percent);

    void onExportSuccess(String outputPath, Bitmap result);
}
