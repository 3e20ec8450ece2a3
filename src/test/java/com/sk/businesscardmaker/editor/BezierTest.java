/*
 * Tests the Bezier tools of the editor's sticker tab on the blank canvas that EditorTests
 * provides. Action -82 opens BezierMenuFragment for drawing a path, and action -16 opens the mask
 * menu for a selected sticker. Points are placed with MotionEvents from tap and dragOn. onScreen
 * converts canvas units to view coordinates with the editor's ScaleInfo so that a drag lands on
 * the intended point. Done commits the change as one named undo step, read from the undo manager,
 * and undo restores the state before it. Pixels rendered by getBitmap and renderToBitmap show what
 * a fill or mask did.
 */
package com.sk.businesscardmaker.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.editor.fm.BezierMenuFragment;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.BezierMaskPanel;

import org.junit.Test;

import java.util.ArrayList;

import element.StickerElement;

/** The sticker tab's Bezier menu on a blank canvas: tapped points become a filled path sticker in one undo step. */
public class BezierTest extends EditorTests {

    @Test
    public void tappedPathIsAddedAsStickerReopensWithItsCurveAndUndoes() throws Exception {
        BezierMenuFragment menu = (BezierMenuFragment) openMenu(-82);
        BezierMaskPanel panel = view.getBezierMaskPanel();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The taps make a triangle with corners (200,100), (400,100) and (300,300) in panel units.
        // Its span from x 200 to 400 is what the sticker's x and width are checked against below.
        assertEquals(800, panel.getWidth());
        tap(panel, 200, 100);
        tap(panel, 400, 100);
        tap(panel, 300, 300);
        // a path of three points can be closed; then it takes a fill
        View close = menu.getView().findViewById(R.id.bezier_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // The closed path gets a red fill before Done, so the rendered sticker is red inside.
        menu.setFill(1, Color.RED, null);

        done();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(1, view.getStickers().size());
        StickerElement shape = view.getStickers().get(0);
        assertEquals("bezier", shape.type);
        // the sticker covers the triangle (plus half the stroke) in canvas units
        assertEquals(200f, shape.getX(), 8f);
        // The width tolerance is twice the x tolerance because the stroke adds to both sides of
        // the triangle.
        assertEquals(200f, shape.getWidth(), 16f);
        Bitmap bmp = shape.getBitmap();
        // The middle pixel lies inside the triangle and is red. A pixel two in from the
        // bottom-right corner lies outside it and must be fully transparent.
        assertEquals(Color.RED, bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2));
        assertEquals(0, Color.alpha(bmp.getPixel(bmp.getWidth() - 2, bmp.getHeight() - 2)));

        // Edit Bezier brings the curve back with its fill
        view.select(shape);
        idle();
        openMenu(-82);
        assertEquals(1, panel.curves.size());
        assertEquals(3, panel.curves.get(0).points.size());
        assertEquals(Color.RED, panel.getCustomBeziers().get(0).fillColor);
        // Done on the reloaded curve must still leave a single sticker, not add a second one.
        activity.getOptionFragment().getView().findViewById(R.id.btn_action_done).performClick();
        idle();
        assertEquals(1, view.getStickers().size());

        // Two undos are needed to get back to the empty canvas.
        activity.undo();
        activity.undo();
        assertTrue(view.getStickers().isEmpty());
    }

    @Test
    public void maskIsSetOnASelectedStickerInOneUndoStep() throws Exception {
        // The sticker is 200 x 200 at canvas position (100, 100), which the point arithmetic below
        // relies on.
        StickerElement sticker = selectRedSticker(100, 100, 200, 200);

        BaseOptionFragment menu = openMenu(-16);
        // The mask action puts the editor view into mask editing.
        assertTrue(view.isEditingBezierMask());
        // The toggle turns the mask on and In keeps the inside of the path. The sticker asserts
        // after Done check both.
        menu.getView().findViewById(R.id.toggle_handle).performClick();
        menu.getView().findViewById(R.id.in_rButton).performClick();
        // a drag on the canvas moves the path's nearest point (the first curve's top, 20% down the sticker)
        BezierMaskPanel panel = view.getBezierMaskPanel();
        // Left 100 plus half the 200 width, and top 100 plus 20% of 200, give canvas point (200,
        // 140).
        float[] top = onScreen(100 + 100, 100 + 40);
        // The drag goes 40 canvas units up, scaled to view units by scaleY, which takes the point
        // to the sticker's top edge. The panel then stores its y as 0 within 0.02.
        dragOn(view, top[0], top[1], top[0], top[1] - 40 * view.getScaleInfo().scaleY);
        assertEquals(0f, panel.curves.get(0).points.get(0).y, 0.02f);
        menu.getView().findViewById(R.id.btn_action_done).performClick();
        idle();
        // Done with a changed mask adds one step named "Change Mask".
        assertEquals("Change Mask", activity.getUndoManager().getUndoName());
        assertTrue(sticker.isBezierMaskEnabled());
        assertTrue(sticker.isBezierMaskIn());
        // the path starts as the panel's first curve
        assertEquals(1, BezierMaskPanel.parse(sticker.bezierMaskPaths).size());

        activity.undo();
        assertTrue(!view.getStickers().get(0).isBezierMaskEnabled());
    }

    @Test
    public void maskIsShownWhileEditedAndAnUnchangedDoneIsNoStep() {
        StickerElement sticker = selectRedSticker(100, 100, 200, 200);
        // The top undo name is kept so the test can show that Done with nothing changed adds no
        // step and leaves bezierMaskPaths null.
        String last = activity.getUndoManager().getUndoName();
        openMenu(-16).getView().findViewById(R.id.btn_action_done).performClick();
        idle();
        assertEquals(last, activity.getUndoManager().getUndoName());
        assertEquals(null, sticker.bezierMaskPaths);

        // the panel's first diamond clips the sticker before Done: In keeps its middle, Out its corner
        BaseOptionFragment menu = openMenu(-16);
        menu.getView().findViewById(R.id.toggle_handle).performClick();
        menu.getView().findViewById(R.id.in_rButton).performClick();
        // The canvas is rendered at scale 1: (110,110) is near the sticker's top-left corner and
        // (200,200) is its middle. White there means the mask hides the sticker at that point.
        assertEquals(Color.WHITE, view.renderToBitmap(1f).getPixel(110, 110));
        assertEquals(Color.RED, view.renderToBitmap(1f).getPixel(200, 200));
        // Switching to Out reverses the clip, so the corner shows red and the middle turns white.
        menu.getView().findViewById(R.id.out_rButton).performClick();
        assertEquals(Color.RED, view.renderToBitmap(1f).getPixel(110, 110));
        assertEquals(Color.WHITE, view.renderToBitmap(1f).getPixel(200, 200));
    }

    @Test
    public void pathButtonsShowTheirWordsAndAddStartsANewPath() {
        View menu = openMenu(-82).getView();
        // Each label must be found and shown. The word is the assert message, so a failure names
        // the missing button.
        for (String word : new String[]{"Add", "Duplicate", "Prev", "Next", "Remove"}) {
            ArrayList<View> found = new ArrayList<>();
            menu.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
            assertTrue(word, !found.isEmpty() && found.get(0).isShown());
        }
        BezierMaskPanel panel = view.getBezierMaskPanel();
        int paths = panel.curves.size();
        // Add appends one curve to the panel, so the count grows by exactly one.
        menu.findViewById(R.id.bezier_add).performClick();
        assertEquals(paths + 1, panel.curves.size());
    }

    // ------------------------------------------------------------------

    private BaseOptionFragment openMenu(int action) {
        // Opens the given action of the sticker tab through the openMenu from EditorTests.
        return openMenu(activity, R.id.stickerTabLayout, action);
    }

    private void done() {
        // Presses Done in the open option menu and waits. The checks below expect a Bezier commit
        // and the bottom controls shown again.
        activity.getOptionFragment().getView().findViewById(R.id.btn_action_done).performClick();
        idle();
        // the commit stays after the menu closes
        assertEquals("Change Bezier", activity.getUndoManager().getUndoName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controls_container).getVisibility());
    }

    /** A canvas point where the editor view shows it. */
    private float[] onScreen(float x, float y) {
        // For example, with canvasLeft 10 and scaleX 0.5, canvas x 200 is view x 10 + 200 × 0.5 =
        // 110.
        ScaleInfo s = view.getScaleInfo();
        return new float[]{s.canvasLeft + x * s.scaleX, s.canvasTop + y * s.scaleY};
    }

    private static void dragOn(View v, float x0, float y0, float x1, float y1) {
        // DOWN, MOVE and UP share one down time and are 10 ms apart. The single MOVE jumps
        // straight to the end point.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void tap(View v, float x, float y) {
        // A tap is DOWN and then UP at the same point 10 ms later, with no MOVE in between.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

}
