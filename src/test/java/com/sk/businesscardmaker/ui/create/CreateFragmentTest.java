package com.sk.businesscardmaker.ui.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.editor.EditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Create tab as HomeActivity shows it: in fragment_container under the tag "fragment_create". */
@RunWith(RobolectricTestRunner.class)
public class CreateFragmentTest {

    private AppCompatActivity activity;
    private CreateFragment fragment;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.fragment_container);
        activity.setContentView(container);
        fragment = new CreateFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment, "fragment_create").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void presetTapOpensEditorOnBlankCanvasOfThatSize() {
        RecyclerView grid = fragment.getView().findViewById(R.id.recycler_presets);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        assertEquals(10, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1050, started.getIntExtra("canvas_width", 0));
        assertEquals(600, started.getIntExtra("canvas_height", 0));
        assertTrue(started.getBooleanExtra("is_blank_canvas", false));
    }

    @Test
    public void onlyTheBusinessCardTabHasPresets() {
        RecyclerView grid = fragment.getView().findViewById(R.id.recycler_presets);
        fragment.getView().findViewById(R.id.tab_social_media).performClick();
        assertEquals(0, grid.getAdapter().getItemCount());
        fragment.getView().findViewById(R.id.tab_business_card).performClick();
        assertEquals(10, grid.getAdapter().getItemCount());
    }

    @Test
    public void customSizeOutsideLimitsShowsToastAndOpensNothing() {
        assertEquals("A side must be at least 100 px", submitCustomSize("99", "1080"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("A side can be at most 4096 px", submitCustomSize("1080", "4097"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An empty field counts as 0.
        assertEquals("A side must be at least 100 px", submitCustomSize("", "500"));

        submitCustomSize("4096", "100");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(4096, started.getIntExtra("canvas_width", 0));
        assertEquals(100, started.getIntExtra("canvas_height", 0));
    }

    private String submitCustomSize(String width, String height) {
        ShadowToast.reset();
        fragment.getView().findViewById(R.id.card_custom_size).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_width)).setText(width);
        ((EditText) dialog.findViewById(R.id.edt_height)).setText(height);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
