package com.google.android.play.core.appupdate;

import android.content.Context;
import android.net.Uri;

/** Content URIs of DesignContentProvider's tables (the app's own helper, not part of Play Core). */
public class c_2 {

    /** content://&lt;package&gt;.provider/&lt;table&gt;; the authority is the one the manifest gives the provider. */
    public static Uri tableUri(Context context, String table) {
        return Uri.parse("content://" + context.getPackageName() + ".provider/" + table);
    }
}
