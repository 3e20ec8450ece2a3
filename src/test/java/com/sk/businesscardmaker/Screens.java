package com.sk.businesscardmaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/** Helpers shared by the Robolectric tests. */
final class Screens {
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

    /**
     * A new process for the app: Robolectric gives each test a new Application, but static
     * singletons live on in the shared sandbox and would hold the last test's context and settings.
     * Clears them and runs the application's onCreate again, as a process start would.
     */
    static void newProcess(Application app) {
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
        app.onCreate();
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
            "com.sk.businesscardmaker.data.local.DatabaseHelper#instance",
    };

    /** Draws the activity's decor view with Robolectric's native (real Skia) graphics into a PNG. */
    static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target", name);
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
