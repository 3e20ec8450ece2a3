package com.sk.businesscardmaker.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.editor.tabs.option_ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import element.TextElement;

/** The text tab's option menus on a blank canvas, each edit one undo step. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class TextMenusTest {

    private ActivityController<EditorActivity> controller;
    private EditorActivity activity;
    private LogoEditorView view;

    @Before
    public void setUp() throws Exception {
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888).recycle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra("canvas_width", 800)
                .putExtra("canvas_height", 400)
                .putExtra("is_blank_canvas", true);
        controller = Robolectric.buildActivity(EditorActivity.class, intent);
        activity = controller.setup().visible().get();
        assertTrue(waitUntil(() -> activity.getLogoEditorView() != null
                && activity.findViewById(R.id.launch_placeholder).getVisibility() == View.GONE));
        view = activity.getLogoEditorView();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void opacityRotateSizeNudgeAndPositionChangeTheSelectedText() throws Exception {
        TextElement text = addText("Hello");

        BaseOptionFragment menu = openMenu(50);
        View minus = menu.getView().findViewById(R.id.btn_value_minus);
        minus.performClick();
        minus.performClick();
        assertEquals("98%", ((TextView) menu.getView().findViewById(R.id.tv_opacity_value)).getText().toString());
        assertEquals(BaseOptionFragment.percentToAlpha(98), text.getAlpha());
        done("Change Opacity");

        openMenu(5).getView().findViewById(R.id.btnRotate90).performClick();
        assertEquals(90f, text.getRotation(), 0f);
        done("Change Rotate");

        openMenu(6).getView().findViewById(R.id.btnSizeLarge).performClick();
        assertEquals(72f, text.getFontSize(), 0f);
        done("Change Size");

        float x = text.getX();
        openMenu(36).getView().findViewById(R.id.btn_move_right_compact).performClick();
        assertEquals(x + 10, text.getX(), 0.01f);
        done("Move Element");

        openMenu(37).getView().findViewById(R.id.btn_align_left).performClick();
        assertEquals(0f, text.getX(), 0.01f);
        done("Change Position");

        // each menu was one step: undo walks back through them
        activity.undo();
        activity.undo();
        activity.undo();
        activity.undo();
        assertEquals(BaseOptionFragment.percentToAlpha(98), view.getSelectedText().getAlpha());
        activity.undo();
        assertEquals(255, view.getSelectedText().getAlpha());
    }

    // ------------------------------------------------------------------

    private TextElement addText(String s) {
        new EditorActivity$23(activity).onConfirmed(s, null, null, 1);
        idle();
        return view.getSelectedText();
    }

    /** The text tab's option button with that action code, as the user taps it. */
    private BaseOptionFragment openMenu(int action) {
        activity.findViewById(R.id.textTabLayout).performClick();
        idle();
        option_ui option = findOption(activity.findViewById(R.id.controls_container), action);
        assertNotNull("no option " + action, option);
        option.performClick();
        idle();
        BaseOptionFragment menu = activity.getOptionFragment();
        assertNotNull("no menu for " + action, menu);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.option_container).getVisibility());
        return menu;
    }

    private void done(String undoName) {
        activity.getOptionFragment().getView().findViewById(R.id.btn_action_done).performClick();
        idle();
        assertEquals(undoName, activity.getUndoManager().getUndoName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controls_container).getVisibility());
    }

    private static option_ui findOption(View v, int action) {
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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean waitUntil(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (cond.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return cond.getAsBoolean();
    }
}
