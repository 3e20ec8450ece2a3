/*
 * Drives the Create tab of a home screen opened through Screens. setUp switches to that tab and
 * keeps the presets grid, and each test then checks either the grid's contents or the Intent that
 * the tab starts. Robolectric records each started activity, and each getNextStartedActivity call
 * takes one launch from that record, so a null result means nothing was launched since the last
 * check. The custom size goes through a dialog that reports a rejected size as a toast, and the
 * helper at the bottom reads that toast back.
 */
package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.editor.EditorActivity;
import com.sk.businesscardmaker.ui.main.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Create tab of HomeActivity: presets, tabs and the custom size open the editor on a blank canvas. */
@RunWith(RobolectricTestRunner.class)
public class CreateTabTest {
    /**
     * Replaced before each test, so no test sees another's activity.
     */
    private HomeActivity home;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        home = Screens.openHome();
        home.findViewById(R.id.nav_create).performClick();
        // Gives work posted by the tab click time to run before the grid is looked up.
        Screens.runFor(300);
        grid = home.findViewById(R.id.recycler_presets);
    }

    @Test
    public void presetTapOpensEditorOnBlankCanvasOfThatSize() {
        // The business card tab is selected when the Create tab opens, and it holds ten presets.
        assertEquals(10, grid.getAdapter().getItemCount());
        // The first preset maps to a 1050 by 600 canvas, the sizes asserted below.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1050, started.getIntExtra("canvas_width", 0));
        assertEquals(600, started.getIntExtra("canvas_height", 0));
        assertTrue(started.getBooleanExtra("is_blank_canvas", false));
    }

    @Test
    public void onlyTheBusinessCardTabHasPresets() {
        // The same grid reference shows zero items for social media and ten again after switching
        // back, so switching tabs changes the adapter's items in place.
        home.findViewById(R.id.tab_social_media).performClick();
        assertEquals(0, grid.getAdapter().getItemCount());
        home.findViewById(R.id.tab_business_card).performClick();
        assertEquals(10, grid.getAdapter().getItemCount());
    }

    @Test
    public void customSizeOutsideLimitsShowsToastAndOpensNothing() throws Exception {
        // Each bound is tested on its own: 99 is one below the 100 px minimum and 4097 one above
        // the 4096 px maximum, and neither opens the editor.
        assertEquals("A side must be at least 100 px", submitCustomSize("99", "1080"));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("A side can be at most 4096 px", submitCustomSize("1080", "4097"));
        assertNull(shadowOf(home).getNextStartedActivity());
        // An empty field counts as 0.
        assertEquals("A side must be at least 100 px", submitCustomSize("", "500"));

        // The exact limits 4096 and 100 are both accepted, so both bounds are inclusive.
        submitCustomSize("4096", "100");
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(4096, started.getIntExtra("canvas_width", 0));
        assertEquals(100, started.getIntExtra("canvas_height", 0));
    }

    /**
     * Opens the custom size dialog, fills both fields, presses the positive button and returns the
     * latest toast's text, or null if no toast was shown. Resetting first keeps a toast from an
     * earlier call from being read as this call's.
     */
    private String submitCustomSize(String width, String height) throws InterruptedException {
        ShadowToast.reset();
        home.findViewById(R.id.card_custom_size).performClick();
        AlertDialog dialog = (AlertDialog) Screens.topDialog();
        ((EditText) dialog.findViewById(R.id.edt_width)).setText(width);
        ((EditText) dialog.findViewById(R.id.edt_height)).setText(height);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.runFor(100);
        return ShadowToast.getTextOfLatestToast();
    }
}
