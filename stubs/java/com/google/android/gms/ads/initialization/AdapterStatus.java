package com.google.android.gms.ads.initialization;

/** Stand-in for AdMob's AdapterStatus (not served here): one ad adapter's state. */
public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
