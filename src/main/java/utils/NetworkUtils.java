/*
 * Static checks that screens call before network work or UI updates. isConnected asks the active
 * network for internet capability and isContextValid rejects null and finishing or destroyed
 * activities; the other checks combine or forward to these two. The screen-size fields are filled
 * only by the refresh methods, so they read 0 until one of them runs.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.sk.businesscardmaker.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Network state, context liveness and screen-size checks shared by the screens. */
public final class NetworkUtils {
    /** Day stamps such as the app use date. */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Cached pixel sizes, 0 until refreshScreenWidth or refreshScreenHeight runs, and not updated
     * on rotation unless those are called again.
     */
    public static int screenWidth;
    public static int screenHeight;

    private NetworkUtils() {
    }

    public static boolean isConnected(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        // No capabilities for the active network counts as offline; the test is for the internet
        // capability, not that a request will get through.
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * Same answer as isConnected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    /** A live context with a network. */
    public static boolean isAvailable(Context context) {
        return isContextValid(context) && isConnected(context);
    }

    /** Tells the user when there is no network. */
    public static boolean checkNetwork(Context context) {
        // Connectivity is checked first, so the toast appears only when offline and only if the
        // context is still live.
        if (isConnected(context)) return true;
        if (isContextValid(context)) Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        return false;
    }

    /** False for null and for an activity that is finishing or destroyed. */
    public static boolean isContextValid(Context context) {
        if (context == null) return false;
        // Only an activity can be finishing or destroyed; any other non-null context, such as the
        // application context, passes.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /**
     * This and the four methods below forward to isContextValid and share its rules.
     */
    public static boolean isValidContext(Context context) {
        return isContextValid(context);
    }

    public static boolean isActivityAlive(Context context) {
        return isContextValid(context);
    }

    public static boolean isActivitySafe(Context context) {
        return isContextValid(context);
    }

    public static boolean isActivityValid(Context context) {
        return isContextValid(context);
    }

    public static boolean isSupported(Context context) {
        return isContextValid(context);
    }

    public static boolean isLandscape(Context context) {
        // Needs a non-null context, unlike the checks above.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp is the shorter side in dp, so rotation doesn't change the answer:
        // a 600x960 dp screen counts as a tablet, a 411x891 one doesn't.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLargeTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 720;
    }

    /**
     * Reads the context's current display metrics, stores the value in the cache as a side effect
     * and returns it.
     */
    public static int refreshScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        return screenWidth;
    }

    public static int refreshScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        return screenHeight;
    }
}
