package com.sk.businesscardmaker.editor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.sk.businesscardmaker.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Helpers of the editor's tests: the editor as the Create tab opens it, and the main looper. */
final class EditorTests {
    private EditorTests() {}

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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean waitUntil(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (cond.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return cond.getAsBoolean();
    }
}
