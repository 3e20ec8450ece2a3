package com.sk.businesscardmaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.preference.PreferenceManager;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.sk.businesscardmaker.ui.main.HomeActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import androidx.recyclerview.widget.RecyclerView;
import com.android.internal.util.XmlUtils;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/** Helpers shared by the Robolectric tests. */
public final class Screens {
    private Screens() {}

    /** Runs the main looper and lets background threads (Glide, Volley) work until cond holds. */
    static boolean waitUntil(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return cond.getAsBoolean();
    }

    /** The list's row at position, once the list has that many rows. */
    static View cell(RecyclerView list, int position) throws InterruptedException {
        assertTrue(waitUntil(() -> list != null && list.getChildCount() > position, 10000));
        return list.getChildAt(position);
    }

    /** Advances the app's clock by ms in 50 ms steps (delayed posts, animations), letting background threads work. */
    static void runFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Home in a new process, its walkthrough taken and the launch offer closed. */
    static HomeActivity openHome() throws InterruptedException {
        standin.StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        newProcess(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("walkthrough_home_done", true).commit();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        runFor(400);
        // a user without Pro is offered the paywall or the newcomer offer at launch; closed here
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) ((DialogFragment) f).dismiss();
        }
        return home;
    }

    private static Application started;

    /**
     * A new process for the app, its start's background work done. Robolectric gives each test a
     * new Application and has run its onCreate once (FreshProcess cleared the last test's
     * singletons before), as a process start would, so the test's first call adds no start. A
     * later call starts the process again: singletons cleared, the application's onCreate run again.
     */
    static void newProcess(Application app) {
        if (started == app) {
            clearSingletons();
            app.onCreate();
        }
        started = app;
        MainApplication m = (MainApplication) app;
        try {
            waitUntil(() -> m.taskExecutor.getCompletedTaskCount() == m.taskExecutor.getTaskCount(), 5000);
        } catch (InterruptedException ignored) {
        }
    }

    /** The device on Wi-Fi with internet, as the app's network checks (utils.NetworkUtils) read it. */
    public static void online() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Clears the app's static singletons, which would hold the last process's context and settings. */
    static void clearSingletons() {
        for (String name : SINGLETONS) {
            try {
                Class<?> c = Class.forName(name.substring(0, name.indexOf('#')));
                Field f = c.getDeclaredField(name.substring(name.indexOf('#') + 1));
                f.setAccessible(true);
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) f.set(null, null);
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // not in the build yet
            }
        }
    }

    private static final String[] SINGLETONS = {
            "com.sk.businesscardmaker.data.local.SessionManager#instance",
            "com.zenmetor.networklibrary.MyVolley#instance",
            "ads.AdManager#instance",
            "download.DownloadCallback#instance",
            "tracking.RemoteConfig#instance",
            "sync.SyncManager#instance",
            "preload.PreloadManager#instance",
            "billing.BillingRepository#instance",
            "com.sk.businesscardmaker.utils.WalkthroughOverlay#activeOverlay",
            "com.sk.businesscardmaker.data.local.DatabaseHelper#instance",
    };

    /** Draws the activity's decor view with Robolectric's native (real Skia) graphics into a PNG. */
    static File screenshot(Activity activity, String name) throws IOException {
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    static File screenshot(View decor, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // no frame sets the drawing time here (it stays 0): drawn at the app's time, which starts
        // the view and layout animations, a minute on, which ends them, then as the screen shows
        long now = android.os.SystemClock.uptimeMillis();
        // a tapped radio button, check box or switch shows its new state, not its animation's start
        decor.jumpDrawablesToCurrentState();
        for (long time : new long[] {now, now + 60_000, now + 60_000}) {
            drawingTime(decor, time);
            bitmap.eraseColor(0);
            decor.draw(new Canvas(bitmap));
        }
        File out = new File("target", name);
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    /** Sets the time the window's views draw their animations at (View.AttachInfo.mDrawingTime). */
    private static void drawingTime(View decor, long ms) {
        Object attachInfo = org.robolectric.util.ReflectionHelpers.getField(decor, "mAttachInfo");
        if (attachInfo != null) org.robolectric.util.ReflectionHelpers.setField(attachInfo, "mDrawingTime", ms);
    }

    /** Prints the visible views: class, id name, text, bounds. */
    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            if (v.getId() != View.NO_ID && (v.getId() & 0xff000000) != 0) id = " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException ignored) {
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    /** The view with this id that is on screen (pagers keep pages off screen), else null. */
    static View findShown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id && v.getGlobalVisibleRect(new android.graphics.Rect())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = findShown(g.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The dialog shown last that is still showing, or null. */
    static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** Copies the app's preference files to dir (after pending writes); returns how many. */
    static int savePrefs(Application app, File dir) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null);
        } catch (ReflectiveOperationException ignored) {
        }
        File[] files = new File(app.getDataDir(), "shared_prefs").listFiles((d, n) -> n.endsWith(".xml"));
        if (files == null) return 0;
        dir.mkdirs();
        for (File f : files) Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return files.length;
    }

    /** Puts the preferences saved in dir back into the app's preference files; returns how many. */
    @SuppressWarnings("unchecked")
    static int restorePrefs(Application app, File dir) throws Exception {
        File[] files = dir.listFiles((d, n) -> n.endsWith(".xml"));
        if (files == null) return 0;
        for (File f : files) {
            Map<String, ?> values;
            try (FileInputStream in = new FileInputStream(f)) {
                values = XmlUtils.readMapXml(in);
            }
            SharedPreferences.Editor editor = app.getSharedPreferences(f.getName().replace(".xml", ""), 0).edit().clear();
            for (Map.Entry<String, ?> e : values.entrySet()) {
                Object v = e.getValue();
                if (v instanceof String) editor.putString(e.getKey(), (String) v);
                else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
                else if (v instanceof Long) editor.putLong(e.getKey(), (Long) v);
                else if (v instanceof Float) editor.putFloat(e.getKey(), (Float) v);
                else if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
                else if (v instanceof Set) editor.putStringSet(e.getKey(), (Set<String>) v);
            }
            editor.commit();
        }
        return files.length;
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> tracked = new java.util.ArrayList<>();

    /** Keeps a test's activity to be closed when the test ends ({@link #closeTracked}). */
    static <T extends Activity> org.robolectric.android.controller.ActivityController<T> track(
            org.robolectric.android.controller.ActivityController<T> controller) {
        tracked.add(controller);
        return controller;
    }

    /** Destroys the tracked activities, so no layout pass of theirs runs once the test's application is gone. */
    static void closeTracked() {
        for (org.robolectric.android.controller.ActivityController<?> c : tracked) c.close();
        tracked.clear();
    }
}
