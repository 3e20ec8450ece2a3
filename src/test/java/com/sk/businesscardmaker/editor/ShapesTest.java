/*
 * Drives the editor's shape creator, drawing panel and arrow panel through the sticker tab as taps
 * would, and checks the stickers they produce. Each test opens a menu through openMenu and changes
 * settings, either through the fragment's static handlers or through touch events sent by drag. It
 * then presses Done through done, which also checks the undo entry's name and that the tab
 * controls are shown again. The re-edit tests select a sticker made earlier and reopen the same
 * menu, so they rely on the menu loading that sticker's saved settings rather than the last ones
 * used. Undo calls then unwind the steps in reverse order.
 */
package com.sk.businesscardmaker.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.editor.fm.ShapeMenuFragment;
import com.sk.businesscardmaker.editor.model.ShapeChoiceId;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.editor.fm.ArrowOptionFragment;
import com.sk.businesscardmaker.editor.fm.EndHeadListener;
import com.sk.businesscardmaker.editor.fm.SizeSliderListener;
import com.sk.businesscardmaker.view.ArrowPanel;
import com.sk.businesscardmaker.view.ColorButton;
import com.sk.businesscardmaker.view.DrawingPanel;
import com.sk.businesscardmaker.view.SegmentedSelector;
import com.sk.businesscardmaker.view.SliderUI;
import com.sk.businesscardmaker.view.ShapeCreatorView;
import com.sk.businesscardmaker.view.UnifiedColorSelector;

import org.junit.Test;

import element.ShapeType;
import element.StickerElement;

/** The sticker tab's shape, drawing and arrow menus on a blank canvas: each Done adds or updates a sticker in one undo step. */
public class ShapesTest extends EditorTests {

    @Test
    public void shapeIsAddedAsStickerReEditedWithItsSettingsAndUndone() throws Exception {
        ShapeMenuFragment menu = (ShapeMenuFragment) openMenu(-60);
        ShapeCreatorView creator = activity.getShapeCreatorView();
        assertEquals(View.VISIBLE, creator.getVisibility());
        // the overlay covers the canvas in canvas units and starts with a box in its middle
        assertEquals(800, creator.getWidth());
        assertNotNull(creator.getBoundingBox());
        assertEquals(400f, creator.bounds.centerX(), 0.5f);

        ShapeMenuFragment.onShapeTypeSelected(menu, ShapeType.oval);
        ShapeMenuFragment.onFillColorChanged(menu, 1, Color.RED, null);
        creator.setStrokeWidth(6);
        // Dragging from the box centre (400, 200) to (300, 150) moves the box by -100 and -50, so
        // its centre x goes from 400 to 300, which the sticker's centre is checked against below.
        drag(creator, 400, 200, 300, 150);

        done("Add Shape");
        assertEquals(View.GONE, creator.getVisibility());
        assertEquals(1, view.getStickers().size());
        StickerElement shape = view.getStickers().get(0);
        assertEquals("shape", shape.type);
        // the sticker is where the moved box was and shows the red oval
        assertEquals(300f, shape.getCenterX(), 2f);
        Bitmap bmp = shape.getBitmap();
        // The centre pixel lies inside the oval, while pixel (1, 1) lies outside the ellipse that
        // fits the bitmap, so it must be fully transparent.
        assertEquals(Color.RED, bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2));
        assertEquals(0, Color.alpha(bmp.getPixel(1, 1)));

        // re-edit: the selected shape's Edit Shape brings the creator back with its settings
        view.select(shape);
        idle();
        menu = (ShapeMenuFragment) openMenu(-60);
        // The shape type is polled with waitUntil rather than read once, which allows the
        // creator's settings to arrive after the menu opens.
        assertTrue(waitUntil(() -> creator.getShapeType() == ShapeType.oval));
        assertEquals(Color.RED, creator.properties.fillColor);
        assertEquals(6, creator.properties.strokeWidth);
        // Because editShape holds the existing sticker, Done updates it instead of adding a second
        // one, which the count of 1 below confirms.
        assertEquals(shape, creator.editShape);
        ShapeMenuFragment.onFillColorChanged(menu, 1, Color.BLUE, null);
        done("Edit Shape");
        assertEquals(1, view.getStickers().size());
        Bitmap edited = view.getStickers().get(0).getBitmap();
        assertEquals(Color.BLUE, edited.getPixel(edited.getWidth() / 2, edited.getHeight() / 2));

        // The first undo reverts the Edit Shape step back to red, and the second removes the
        // sticker that Add Shape created.
        activity.undo();
        Bitmap undone = view.getStickers().get(0).getBitmap();
        assertEquals(Color.RED, undone.getPixel(undone.getWidth() / 2, undone.getHeight() / 2));
        activity.undo();
        assertTrue(view.getStickers().isEmpty());
    }

    @Test
    public void shapeReEditMenuShowsTheShapesSavedSettings() throws Exception {
        ShapeMenuFragment menu = (ShapeMenuFragment) openMenu(-60);
        ShapeMenuFragment.onShapeTypeSelected(menu, ShapeType.rect);
        ViewGroup c = menu.getView().findViewById(R.id.container_controls);
        // These are parallel arrays: the slider at child index sliders[i] of the controls
        // container is set to values[i], so child 2 gets 30 and child 17 gets 3.
        int[] sliders = {2, 5, 10, 12, 17}, values = {30, 80, 10, 100, 3};
        for (int i = 0; i < 5; i++) ((SliderUI) c.getChildAt(sliders[i])).setProgressAsIfTheUserHadDoneSo(values[i]);
        ShapeMenuFragment.onFillColorChanged(menu, 1, 0xFF424242, null);
        // Cap segment 2 is checked again at child 15 after the menu is reopened.
        ShapeMenuFragment.onStrokeCapSelected(menu, 2);
        done("Add Shape");
        StickerElement rect = view.getStickers().get(0);
        // a star made next leaves the creator on the star
        view.clearSelection();
        ShapeMenuFragment.onShapeTypeSelected((ShapeMenuFragment) openMenu(-60), ShapeType.star);
        done("Add Shape");

        view.select(rect);
        idle();
        c = openMenu(-60).getView().findViewById(R.id.container_controls);
        // Child 0 holds the shape choice, and it must show rect, not the star left behind by the
        // last creation.
        assertEquals(ShapeType.rect, ((ShapeChoiceId) c.getChildAt(0)).shapeRenderer.shapeType);
        for (int i = 0; i < 5; i++) assertEquals(values[i], ((SliderUI) c.getChildAt(sliders[i])).getBarValue());
        assertTrue(((SegmentedSelector) c.getChildAt(15)).segments.get(2).selected);
    }

    @Test
    public void drawingNeedsAStrokeAndIsAddedAsStickerThenUndone() throws Exception {
        // Done with nothing drawn adds nothing
        openMenu(-30);
        activity.getOptionFragment().getView().findViewById(R.id.btn_action_done).performClick();
        idle();
        assertTrue(view.getStickers().isEmpty());

        openMenu(-30);
        DrawingPanel panel = activity.getDrawingPanel();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(800, panel.getWidth());
        // These are two strokes in panel units: the first spans x 100 to 300 and the second 500 to
        // 600. undoLastDrawing drops the second, leaving one.
        drag(panel, 100, 100, 300, 200);
        drag(panel, 500, 100, 600, 300);
        panel.undoLastDrawing();
        assertEquals(1, panel.getDrawings().size());

        done("Add Drawing");
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(1, view.getStickers().size());
        StickerElement drawing = view.getStickers().get(0);
        assertEquals("drawing", drawing.type);
        // the sticker covers the stroke, not the undone one, in canvas units
        assertTrue(drawing.getX() > 90 && drawing.getX() + drawing.getWidth() < 320);
        Bitmap bmp = drawing.getBitmap();
        // ORing in full alpha compares only the RGB, so a partly transparent black pixel still
        // matches.
        assertEquals(Color.BLACK, bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2) | 0xFF000000);

        activity.undo();
        assertTrue(view.getStickers().isEmpty());
    }

    @Test
    public void drawResetAfterTheEraserDrawsWithThePenAndPickedColours() throws Exception {
        BaseOptionFragment menu = openMenu(-30);
        DrawingPanel panel = activity.getDrawingPanel();
        // The third ImageButton in the controls switches the panel to the eraser, as the next
        // assertion checks.
        all(menu.getView(), android.widget.ImageButton.class, R.id.container_controls).get(2).performClick();
        assertEquals(gradient.PenType.ERASER, panel.getCurrPenType());
        menu.getView().findViewById(R.id.btn_action_reset).performClick();
        assertEquals(gradient.PenType.DEFAULT_PEN, panel.getCurrPenType());
        UnifiedColorSelector selector = all(menu.getView(), UnifiedColorSelector.class, R.id.container_controls).get(0);
        assertEquals(View.VISIBLE, selector.getVisibility());
        // Clicks every swatch in the default list whose colour is 0xFFF44336, and the panel's
        // current colour must follow.
        for (ColorButton b : all(selector, ColorButton.class, R.id.default_color_list)) {
            if (b.getDisplayColor() == 0xFFF44336) b.performClick();
        }
        assertEquals(0xFFF44336, panel.getCurrColor());
    }

    @Test
    public void arrowIsAddedAsStickerAndReopensWithItsHeadsAndPlace() throws Exception {
        openMenu(-84);
        ArrowPanel panel = activity.getArrowPanel();
        // The panel is shown some time after the menu opens, so its visibility is polled.
        assertTrue(waitUntil(() -> panel.getVisibility() == View.VISIBLE));
        // a new arrow lies across the middle of the canvas
        assertEquals(560f, panel.endPoint.x, 1f);
        // The drag starts on the end point at x 560 and ends at 700, which moves only that end.
        drag(panel, 560, 200, 700, 300);
        assertEquals(700f, panel.endPoint.x, 1f);
        ArrowOptionFragment menu = (ArrowOptionFragment) activity.getOptionFragment();
        // End head segment 2 and slider 0 at 20 are read back after the re-edit as a Circle head
        // and an arrowSize of 20.
        new EndHeadListener(menu).onSegmentSelected(2);
        new SizeSliderListener(menu, 0).onProgressChanged(20, true);

        done("Arrow Shape");
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(1, view.getStickers().size());
        StickerElement arrow = view.getStickers().get(0);
        assertEquals("arrow", arrow.type);
        // the cropped arrow sits where it was drawn, from x 240 to past 700
        assertTrue(arrow.getX() < 240 && arrow.getX() > 200);
        assertTrue(arrow.getX() + arrow.getWidth() > 700);
        Bitmap bmp = arrow.getBitmap();
        assertTrue(Color.alpha(bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2)) > 0);

        // re-edit: Edit Arrow brings back its ends, size and heads
        view.select(arrow);
        idle();
        openMenu(-84);
        assertTrue(waitUntil(() -> panel.getVisibility() == View.VISIBLE));
        // Because arrowSticker holds the selected arrow, the second Done updates it and the
        // sticker count stays at 1.
        assertEquals(arrow, panel.arrowSticker);
        assertEquals(700f, panel.endPoint.x, 1f);
        assertEquals(20f, panel.arrowSize, 0.5f);
        assertTrue(panel.endArrowHead instanceof gradient.ArrowShape.Circle);
        assertTrue(ArrowOptionFragment.getEndHeadSelector((ArrowOptionFragment) activity.getOptionFragment()).segments.get(2).selected);
        done("Arrow Shape");
        assertEquals(1, view.getStickers().size());

        // The first undo reverts the re-edit and the second removes the added arrow.
        activity.undo();
        activity.undo();
        assertTrue(view.getStickers().isEmpty());
    }

    @Test
    public void arrowReEditMenuShowsTheArrowsSavedSettings() throws Exception {
        ArrowOptionFragment menu = (ArrowOptionFragment) openMenu(-84);
        ViewGroup c = menu.getView().findViewById(R.id.container_controls);
        // These are parallel arrays: the six sliders at these child indexes get the matching
        // values and must show them again after reopening.
        int[] sliders = {1, 3, 6, 10, 15, 17}, values = {10, 30, 50, 80, 4, 70};
        for (int i = 0; i < 6; i++) ((SliderUI) c.getChildAt(sliders[i])).setProgressAsIfTheUserHadDoneSo(values[i]);
        // The start and end heads are set through their selectors' listeners, the same path a tap
        // takes.
        ArrowOptionFragment.getStartHeadSelector(menu).listener.onSegmentSelected(3);
        ArrowOptionFragment.getEndHeadSelector(menu).listener.onSegmentSelected(5);
        done("Arrow Shape");

        view.select(view.getStickers().get(0));
        idle();
        menu = (ArrowOptionFragment) openMenu(-84);
        c = menu.getView().findViewById(R.id.container_controls);
        for (int i = 0; i < 6; i++) assertEquals(values[i], ((SliderUI) c.getChildAt(sliders[i])).getBarValue());
        assertTrue(ArrowOptionFragment.getStartHeadSelector(menu).segments.get(3).selected);
        assertTrue(ArrowOptionFragment.getEndHeadSelector(menu).segments.get(5).selected);
    }

    // ------------------------------------------------------------------

    /** The sticker tab's option button with that action code, as the user taps it. */
    private BaseOptionFragment openMenu(int action) {
        return openMenu(activity, R.id.stickerTabLayout, action);
    }

    /**
     * Presses the open menu's Done and lets queued work run. It then checks that the newest undo
     * entry has the given name and that the tab controls are shown again.
     */
    private void done(String undoName) {
        activity.getOptionFragment().getView().findViewById(R.id.btn_action_done).performClick();
        idle();
        assertEquals(undoName, activity.getUndoManager().getUndoName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controls_container).getVisibility());
    }

    /** A one-finger drag in the overlay's own coordinates. */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        // All four events share the downTime t and advance 10 ms each: DOWN at the start, a MOVE
        // at the midpoint (for example (350, 175) for a drag from (400, 200) to (300, 150)), a
        // MOVE at the end, and UP there.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

}
