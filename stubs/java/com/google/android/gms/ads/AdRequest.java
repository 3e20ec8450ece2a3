package com.google.android.gms.ads;

/** Stand-in for AdMob's AdRequest (not served here). */
public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
