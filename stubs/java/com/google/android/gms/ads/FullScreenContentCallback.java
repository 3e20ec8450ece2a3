package com.google.android.gms.ads;

/** Stand-in for AdMob's FullScreenContentCallback (not served here). */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
