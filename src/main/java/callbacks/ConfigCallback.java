package callbacks;

import android.util.Log;

/** 16: remote config ready at start; nothing waits for it, so it is only logged. */
public final class ConfigCallback {
    public final int type;

    public ConfigCallback(int type) {
        this.type = type;
    }

    public void onConfigReady(boolean success) {
        if (type == 16) Log.d("RemoteConfig", "fetch and activate done, success=" + success);
    }
}
