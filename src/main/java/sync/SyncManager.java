package sync;

import android.content.Context;

import com.sk.businesscardmaker.data.local.SessionManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Background sync, started once per process. */
public final class SyncManager {
    public static volatile SyncManager instance;

    public final Context context;
    public final AtomicBoolean started = new AtomicBoolean(false);

    public SyncManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The app's server has no sync call, so a sync stamps the day it ran, for the cache checks. */
    public void sync() {
        SessionManager.getInstance(context).setPreferenceData("last_sync_date",
                new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date()));
    }
}
