package callback;

/** What the save sheet asks for: format 0 JPG, 1 PNG, 2 PDF; quality 0 original .. 3 print. */
public interface ExportCallback {
    void onSaveToLocal(int format, int quality, boolean checkboxChecked, boolean updateToServer);
}
