package com.sk.businesscardmaker.editor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.editor.tabs.option_ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import element.StickerElement;

/**
 * The editor's tests: each test starts on the blank canvas as the Create tab opens it and closes
 * the editor after. Helpers reach the bottom bar's options and run the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public abstract class EditorTests {
    ActivityController<EditorActivity> controller;
    EditorActivity activity;
    LogoEditorView view;

    @Before
    public void openEditor() throws Exception {
        controller = openBlank();
        activity = controller.get();
        view = activity.getLogoEditorView();
    }

    @After
    public void closeEditor() {
        controller.pause().stop().destroy();
    }

    /** The editor on a blank 800 x 400 canvas, once its launch placeholder is gone. */
    static ActivityController<EditorActivity> openBlank() throws InterruptedException {
        // Robolectric's native graphics must start on the test thread, not on an image loader's
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).recycle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra("canvas_width", 800)
                .putExtra("canvas_height", 400)
                .putExtra("is_blank_canvas", true);
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent);
        EditorActivity activity = controller.setup().visible().get();
        assertTrue(waitUntil(() -> activity.getLogoEditorView() != null
                && activity.findViewById(R.id.launch_placeholder).getVisibility() == View.GONE));
        return controller;
    }

    /** The editor opened with these extras (a project_id: as Projects reopens it). */
    static EditorActivity open(Intent extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtras(extras);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().visible().get();
        assertTrue(waitUntil(() -> editor.findViewById(R.id.launch_placeholder).getVisibility() == View.GONE));
        return editor;
    }

    /** The photo saved as a file and placed as the user picks it: the selected sticker. */
    StickerElement placePhoto(Bitmap b) throws IOException {
        EditorActivity.addStickerFromBitmap(activity, b, savePng("photo.png", b).getPath());
        idle();
        return view.getSelectedSticker();
    }

    /** A solid red sticker of w x h at (x, y) on the canvas, selected. */
    StickerElement selectRedSticker(float x, float y, int w, int h) {
        Bitmap red = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        red.eraseColor(android.graphics.Color.RED);
        view.addBezierShape(red, null, x, y, w, h, null);
        StickerElement sticker = view.getStickers().get(0);
        view.select(sticker);
        idle();
        return sticker;
    }

    /** The image as a PNG file in the app's cache, as a picker hands it back. */
    File savePng(String name, Bitmap b) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens a bottom-bar tab and clicks its shown option with that action code. */
    static void clickOption(EditorActivity activity, int tab, int action) {
        activity.findViewById(tab).performClick();
        idle();
        option_ui option = findOption(activity.findViewById(R.id.controls_container), action);
        assertNotNull("no option " + action, option);
        option.performClick();
        idle();
    }

    /** The option menu that a tab's option opens. */
    static BaseOptionFragment openMenu(EditorActivity activity, int tab, int action) {
        clickOption(activity, tab, action);
        BaseOptionFragment menu = activity.getOptionFragment();
        assertNotNull("no menu for " + action, menu);
        return menu;
    }

    static option_ui findOption(View v, int action) {
        if (v instanceof option_ui && ((option_ui) v).actionDo == action && v.isShown()) return (option_ui) v;
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                option_ui found = findOption(group.getChildAt(i), action);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Every view of a type inside the view with that id, in tree order. */
    static <T extends View> java.util.List<T> all(View root, Class<T> type, int within) {
        java.util.List<T> out = new java.util.ArrayList<>();
        collect(root.findViewById(within) != null ? root.findViewById(within) : root, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, java.util.List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean waitUntil(BooleanSupplier cond) throws InterruptedException {
        return waitUntil(cond, 5000);
    }

    static boolean waitUntil(BooleanSupplier cond, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle();
            if (cond.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return cond.getAsBoolean();
    }
}
