package com.google.android.gms.ads.initialization;

/** Stand-in for AdMob's initialisation listener (not served here); the stand-in has no adapters. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
