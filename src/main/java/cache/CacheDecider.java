package cache;

import com.sk.businesscardmaker.data.local.SessionManager;
import com.zenmetor.networklibrary.GsonRequest;

/**
 * Whether a response may be kept in Volley's cache: the API caching setting decides.
 */
public final class CacheDecider {

    private CacheDecider() {
    }

    public static boolean shouldCache(GsonRequest<?> request, String body) {
        return SessionManager.getInstance().isApiCachingEnabled();
    }
}
