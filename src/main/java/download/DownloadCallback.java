package download;

import android.content.Context;

/** Process-wide holder of the device details that downloads and requests read. */
public final class DownloadCallback {
    public static DownloadCallback instance;

    public String tag;
    public Context context;
    public String countryCode = "";
}
