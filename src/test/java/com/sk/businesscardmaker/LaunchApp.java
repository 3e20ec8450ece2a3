package com.sk.businesscardmaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Starts the app as a user would, on a device on Wi-Fi: the manifest's MAIN/LAUNCHER activity
 * under Robolectric, then every activity the app starts, as the system would (intent, extras,
 * results back). Each screen's visible views are printed and drawn to target/screen-NN-Name.png.
 * Not a test (no Surefire match):
 *
 *   mvn -q test -Dtest=LaunchApp                       # fresh install
 *   mvn -q test -Dtest=LaunchApp -Dfresh=false         # returning user: preferences of the run before
 *   -Dclick=id,id   click views by id name (android:id/button1 for a framework id), in order, on
 *                   whatever screen or dialog is current; an id=text item types into that view.
 *                   An item that names no shown view's id is a visible label: the nearest clickable
 *                   view or list row around a TextView showing that text (one without an id first),
 *                   e.g. in the editor stickerTabLayout,Sticker opens the sticker picker
 *   -Dtype=id=text  type text into a view (before the clicks)
 *   -Dback[=n]      press back (after the clicks)
 *   -DsettleMs=2000 app time each screen is given to settle
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class LaunchApp {
    private static final File STATE = new File("target/launch-state");

    /** An activity on the back stack, with who started it for a result. */
    private static final class Entry {
        ActivityController<? extends Activity> controller;
        Entry caller;
        int requestCode = -1;
        Intent intent;
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    private int shots;
    /** The current screen's state has been printed and drawn. */
    private boolean shown;
    private int toasts;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // frames come as the app's clock is advanced below, not all at once
        ShadowChoreographer.setPaused(true);
        try {
            Object url = Class.forName("standin.StandInServer").getMethod("start").invoke(null);
            System.out.println("stand-in server: " + url);
        } catch (ClassNotFoundException e) {
            System.out.println("no stand-in server in this build");
        }
        File[] old = new File("target").listFiles((d, n) -> n.startsWith("screen-"));
        if (old != null) for (File f : old) f.delete();
        boolean fresh = Boolean.parseBoolean(System.getProperty("fresh", "true"));
        Screens.newProcess(app);
        Screens.online();
        if (!fresh) {
            // the user's data back, then the app started again over it
            System.out.println("returning user: " + Screens.restorePrefs(app, STATE) + " preference files restored");
            Screens.newProcess(app);
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launching " + launch.getComponent().flattenToShortString());
        start(launch, null, -1);
        settle();

        String type = System.getProperty("type", "");
        if (!type.isEmpty()) {
            String id = type.substring(0, type.indexOf('='));
            View v = find(id);
            ((TextView) v).setText(type.substring(type.indexOf('=') + 1));
            System.out.println("typed into " + id);
            shown = false;
            settle();
        }
        for (String id : System.getProperty("click", "").split(",")) {
            if (id.isBlank()) continue;
            if (id.contains("=")) {
                // id=text in the list types into a view that only a click before made (a dialog)
                ((TextView) find(id.substring(0, id.indexOf('=')).trim())).setText(id.substring(id.indexOf('=') + 1));
                System.out.println("typed into " + id.substring(0, id.indexOf('=')).trim());
                continue;
            }
            View v = tapped(find(id.trim()));
            boolean clicked;
            if (!v.isClickable() && v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                clicked = list.performItemClick(v, position, list.getItemIdAtPosition(position));
            } else {
                clicked = v.performClick();
            }
            System.out.println("click " + id.trim() + ": " + clicked);
            shown = false;
            settle();
        }
        String back = System.getProperty("back");
        for (int i = back == null ? 0 : back.isEmpty() || back.equals("true") ? 1 : Integer.parseInt(back); i > 0 && !stack.isEmpty(); i--) {
            System.out.println("back");
            stack.peek().controller.get().onBackPressed();
            shown = false;
            settle();
        }
        if (stack.isEmpty()) System.out.println("the app has closed");
        System.out.println("preferences saved for -Dfresh=false: " + Screens.savePrefs(app, STATE) + " files");
    }

    private void start(Intent intent, Entry caller, int requestCode) {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            System.out.println("\n== outside the app, not followed: " + intent);
            return;
        }
        Entry top = stack.peek();
        if (top != null && top.controller.get().isFinishing()) {
            stack.pop().controller.pause().stop().destroy();
            top = stack.peek();
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) stack.pop().controller.pause().stop().destroy();
        } else if (top != null && !top.controller.get().isFinishing()) {
            top.controller.pause().stop();
        }
        Entry e = new Entry();
        e.caller = caller;
        e.requestCode = requestCode;
        e.intent = intent;
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            e.controller = Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException("no activity " + intent.getComponent(), ex);
        }
        stack.push(e);
        shown = false;
        System.out.println("\n== " + e.controller.get().getClass().getSimpleName() + " " + intent
                + (intent.getExtras() != null ? " extras " + intent.getExtras() : ""));
    }

    /** Runs the app's clock and background work; follows started and finished activities. */
    private void settle() throws Exception {
        long settleMs = Long.getLong("settleMs", 2000);
        for (long t = 0; t < settleMs && !stack.isEmpty(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            if (follow()) t = 0;
        }
        if (!stack.isEmpty() && !shown) show();
    }

    /** True when the top of the stack changed. */
    private boolean follow() {
        boolean changed = false;
        Entry top = stack.peek();
        while (top != null) {
            ShadowActivity shadow = shadowOf(top.controller.get());
            // Robolectric hands the started activities back last first: followed in the order the
            // app started them (startActivities: Home under Settings)
            Deque<Entry> started = new ArrayDeque<>();
            for (Intent next; (next = shadow.getNextStartedActivity()) != null; ) {
                ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
                Entry e = new Entry();
                e.intent = next;
                if (forResult != null && forResult.intent.filterEquals(next)) e.requestCode = shadow.getNextStartedActivityForResult().requestCode;
                started.push(e);
            }
            if (started.isEmpty()) break;
            if (!shown && started.stream().anyMatch(e -> e.intent.getComponent() != null)) show();
            Entry caller = top;
            for (Entry e : started) start(e.intent, caller, e.requestCode);
            top = stack.peek();
            changed = true;
        }
        while (top != null && top.controller.get().isFinishing()) {
            stack.pop();
            Activity done = top.controller.get();
            top.controller.pause().stop().destroy();
            System.out.println("\n== " + done.getClass().getSimpleName() + " finished");
            Entry under = stack.peek();
            if (under != null) {
                if (top.caller == under && top.requestCode >= 0) {
                    shadowOf(under.controller.get()).receiveResult(top.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                under.controller.restart().resume();
                shown = false;
            }
            top = under;
            changed = true;
        }
        return changed;
    }

    private void show() {
        if (stack.isEmpty()) return;
        Activity a = stack.peek().controller.get();
        shown = true;
        String name = String.format("screen-%02d-%s", ++shots, a.getClass().getSimpleName());
        System.out.println("-- " + name);
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
            toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
            System.out.println("  toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        Screens.dump(a.getWindow().getDecorView(), "  ");
        try {
            Screens.screenshot(a, name + ".png");
            // each dialog still showing, the top one first (e.g. the language prompt over the newcomer offer)
            java.util.List<Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1, n = 0; i >= 0; i--) {
                Dialog dialog = dialogs.get(i);
                if (!dialog.isShowing()) continue;
                System.out.println(n == 0 ? "-- dialog over " + a.getClass().getSimpleName() : "-- dialog under it");
                Screens.dump(dialog.getWindow().getDecorView(), "  ");
                Screens.screenshot(dialog.getWindow().getDecorView(), name + "-dialog" + (++n == 1 ? "" : n) + ".png");
            }
        } catch (Exception e) {
            System.out.println("no picture: " + e);
        }
    }

    /** The view with this id name: in the topmost dialog first, then on the current screen. */
    private View find(String id) {
        Activity a = stack.peek().controller.get();
        // "android:id/button1" names a framework id, e.g. an alert's buttons
        int res = id.contains(":") ? a.getResources().getIdentifier(id, null, null)
                : a.getResources().getIdentifier(id, "id", a.getPackageName());
        Dialog dialog = Screens.topDialog();
        View v = dialog != null && res != 0 ? Screens.findShown(dialog.getWindow().getDecorView(), res) : null;
        if (v == null && res != 0) v = Screens.findShown(a.getWindow().getDecorView(), res);
        // else the one with that id scrolled out of its row or panel, scrolled to as a user would
        if (v == null && res != 0 && a.findViewById(res) != null && a.findViewById(res).isShown()) v = scrolledTo(a.findViewById(res));
        // else a label: a view without an id first (an id names the others), then any, then one
        // scrolled out of its row or panel
        for (int pass = 0; v == null && pass < 3; pass++) {
            if (dialog != null) v = label(dialog.getWindow().getDecorView(), id, pass >= 1, pass == 2);
            if (v == null) v = label(a.getWindow().getDecorView(), id, pass >= 1, pass == 2);
        }
        if (v == null) throw new IllegalArgumentException("no view with id or label " + id + " on " + a.getClass().getSimpleName());
        return v;
    }

    /** The nearest clickable view around a shown (or, offScreen, a visible one, scrolled to) TextView with this text (the topmost first), or null. */
    private static View label(View v, String text, boolean withId, boolean offScreen) {
        if (v.getVisibility() != View.VISIBLE || !offScreen && !v.getGlobalVisibleRect(new android.graphics.Rect())) return null;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = label(g.getChildAt(i), text, withId, offScreen);
                if (found != null) return found;
            }
        }
        if (!(v instanceof TextView) || !text.contentEquals(((TextView) v).getText())) return null;
        // the label itself is scrolled to: a panel's scroll view may lie inside the view a tap reaches
        v = tapped(offScreen ? scrolledTo(v) : v);
        return withId || v.getId() == View.NO_ID ? v : null;
    }

    /** v, scrolled into view in its scrolling row or panel. */
    private static View scrolledTo(View v) {
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        return v;
    }

    /** Where a tap on v lands: the nearest clickable view (a list item around its image or title), or a list's row. */
    private static View tapped(View v) {
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
    }
}
