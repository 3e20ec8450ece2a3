package com.onesignal;

import android.content.Context;

/** Stand-in for the OneSignal push SDK (not served here): no push service is reached. */
public final class OneSignal {
    private OneSignal() {
    }

    public static void initWithContext(Context context) {
    }

    public static void initWithContext(Context context, String appId) {
    }
}
