package com.sk.businesscardmaker;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would: the launcher's MAIN/LAUNCHER intent from the manifest, under Robolectric.
 * Not matched by Surefire's default includes, so it runs only when asked:
 *
 *   mvn -q test -Dtest=LaunchApp                      # launch, print the screen, target/launch.png
 *   mvn -q test -Dtest=LaunchApp -Dclick=button,button # then click views by id name, in order
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        System.out.println("launching " + launch.getComponent().flattenToShortString());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch)) {
            Activity activity = controller.setup().get();
            Screens.waitUntil(() -> false, Long.getLong("settleMs", 1000));
            for (String id : System.getProperty("click", "").split(",")) {
                if (id.isBlank()) continue;
                int resId = activity.getResources().getIdentifier(id.trim(), "id", app.getPackageName());
                View v = resId == 0 ? null : activity.findViewById(resId);
                assertNotNull("no view with id " + id, v);
                System.out.println("click " + id + ": " + v.performClick());
                Screens.waitUntil(() -> false, 300);
            }
            dump(activity.getWindow().getDecorView(), "");
            System.out.println("screenshot: " + Screens.screenshot(activity, "launch.png").getAbsolutePath());
        }
    }

    private static void dump(View v, String indent) {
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
}
