package com.google.android.gms.ads.initialization;

/** Stand-in for AdMob's initialisation listener (not served here); the stand-in passes no status. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(Object status);
}
