package com.google.android.gms.ads.initialization;

import java.util.Map;

/** Stand-in for AdMob's InitializationStatus (not served here): the state of each ad adapter. */
public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
