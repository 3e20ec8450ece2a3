package adconfig;

import com.google.android.gms.ads.AdRequest;

/** Settings every ad request is built with. */
public final class RequestConfig {
    public AdRequest build() {
        return new AdRequest.Builder().build();
    }
}
