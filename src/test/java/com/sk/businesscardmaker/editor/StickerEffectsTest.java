/*
 * Exercises the sticker effect menus on a blank canvas: shadow, stroke, inner shadow, filters,
 * perspective, 3D and colour removal. It also covers the frame outline menu and the background
 * colour menu. Each test adds a plain sticker with addRedSticker or adds a frame, opens a menu
 * through the shared openMenu with a tab id and an action code, and changes a control as a user
 * would. It then checks both the element's fields and pixels of view.renderToBitmap(1f). done
 * presses Done and checks that the controls are back, and a single undo is then expected to
 * restore the element's earlier state. One test also round-trips every effect through the editor
 * state's JSON.
 */
package com.sk.businesscardmaker.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.ColorButton;
import com.sk.businesscardmaker.view.ColorPickerTool;
import com.sk.businesscardmaker.view.OptionToggle;
import com.sk.businesscardmaker.view.PerspectiveTool;
import com.sk.businesscardmaker.view.RemoveColorTools;
import com.sk.businesscardmaker.view.SliderUI;
import com.sk.businesscardmaker.view.UnifiedColorSelector;

import org.junit.Test;

import java.util.List;

import element.FrameElement;
import element.StickerElement;

/** The sticker, frame and background tabs' effect menus on a blank canvas, each edit one undo step. */
public class StickerEffectsTest extends EditorTests {

    @Test
    public void stickerShadowIsDrawnBesideTheStickerAndUndoes() {
        StickerElement sticker = addRedSticker();
        int right = Math.round(sticker.getRight());
        int cy = Math.round(sticker.getCenterY());
        // Before the shadow is added, the canvas 60 units right of the sticker's right edge shows
        // white page.
        assertEquals(Color.WHITE, view.renderToBitmap(1f).getPixel(right + 60, cy));

        BaseOptionFragment menu = openMenu(activity, R.id.stickerTabLayout, 27);
        all(menu.getView(), OptionToggle.class, View.NO_ID).get(0).toggleSwitch.performClick();
        // offset X is the second-to-last slider: to its right end (70dp)
        List<SliderUI> sliders = all(menu.getView(), SliderUI.class, View.NO_ID);
        SliderUI offsetX = sliders.get(sliders.size() - 2);
        drag(offsetX, offsetX.getMax());
        assertTrue(sticker.shadowEnabled);
        // The slider's 70dp maximum shows up on the sticker as 140, the offset in pixels.
        assertEquals(140, sticker.shadowOffsetX);
        int shade = view.renderToBitmap(1f).getPixel(right + 60, cy);
        // The shadow now covers the sample point, so its red falls below half. The hex string is
        // the failure message.
        assertTrue(Integer.toHexString(shade), Color.red(shade) < 128);
        done();

        activity.undo();
        assertFalse(view.getSelectedSticker().shadowEnabled);
        // 8 is the offset the sticker held before the edit.
        assertEquals(8, view.getSelectedSticker().shadowOffsetX);
    }

    @Test
    public void stickerStrokeIsDrawnAroundItsEdge() {
        StickerElement sticker = addRedSticker();
        int right = Math.round(sticker.getRight());
        int cy = Math.round(sticker.getCenterY());
        BaseOptionFragment menu = openMenu(activity, R.id.stickerTabLayout, 11);
        all(menu.getView(), OptionToggle.class, View.NO_ID).get(0).toggleSwitch.performClick();
        // A width of 15 draws a black border just outside the sticker, which is sampled 3 units
        // right of its edge.
        drag(all(menu.getView(), SliderUI.class, View.NO_ID).get(0), 15);
        assertEquals(15, sticker.strokeWidth);
        assertEquals(Color.BLACK, view.renderToBitmap(1f).getPixel(right + 3, cy));
        done();
        activity.undo();
        assertEquals(Color.WHITE, view.renderToBitmap(1f).getPixel(right + 3, cy));
    }

    @Test
    public void innerShadowAndFiltersRecolourTheStickerInside() {
        StickerElement sticker = addRedSticker();
        // The sample point lies inside the sticker, 40 units from its left edge, where an inner
        // shadow offset to the right shows.
        int x = Math.round(sticker.getLeft()) + 40;
        int cy = Math.round(sticker.getCenterY());

        // inner shadow: its own values, not the drop shadow's
        BaseOptionFragment menu = openMenu(activity, R.id.stickerTabLayout, 62);
        all(menu.getView(), OptionToggle.class, View.NO_ID).get(0).toggleSwitch.performClick();
        List<SliderUI> sliders = all(menu.getView(), SliderUI.class, View.NO_ID);
        SliderUI offsetX = sliders.get(sliders.size() - 2);
        drag(offsetX, offsetX.getMax());
        assertTrue(sticker.innerShadowEnabled);
        assertEquals(140f, sticker.innerShadowDx, 0f);
        assertFalse(sticker.shadowEnabled);
        int px = view.renderToBitmap(1f).getPixel(x, cy);
        assertTrue(Integer.toHexString(px), Color.red(px) < 128);
        done();
        activity.undo();
        assertFalse(view.getSelectedSticker().innerShadowEnabled);
        assertEquals(Color.RED, view.renderToBitmap(1f).getPixel(x, cy));

        // filters: saturation down to -100 leaves a grey
        sticker = view.getSelectedSticker();
        menu = openMenu(activity, R.id.stickerTabLayout, 91);
        sliders = all(menu.getView(), SliderUI.class, View.NO_ID);
        // The second slider is saturation, and -100 removes all colour.
        drag(sliders.get(1), -100);
        assertEquals(-100, sticker.saturation);
        px = view.renderToBitmap(1f).getPixel(x, cy);
        // Red and green within 2 of each other show that the pixel is grey, and green above 40
        // shows that it is not black.
        assertEquals(Color.red(px), Color.green(px), 2);
        assertTrue(Integer.toHexString(px), Color.green(px) > 40);
        done();
        activity.undo();
        assertEquals(0, view.getSelectedSticker().saturation);
    }

    @Test
    public void perspectiveCornersWarpTheStickerAndOffPutsThemBack() {
        StickerElement sticker = addRedSticker();
        int x = Math.round(sticker.getLeft()) + 10;
        int y = Math.round(sticker.getTop()) + 10;
        BaseOptionFragment menu = openMenu(activity, R.id.stickerTabLayout, 92);
        PerspectiveTool tool = activity.getPerspectiveTool();
        assertEquals(View.VISIBLE, tool.getVisibility());
        OptionToggle toggle = all(menu.getView(), OptionToggle.class, View.NO_ID).get(0);

        toggle.toggleSwitch.performClick();
        // the top-left handle dragged in to a third of the box
        tool.listener.onPerspectiveChanged(new PointF(0.33f, 0.33f), new PointF(1, 0), new PointF(1, 1), new PointF(0, 1));
        assertTrue(sticker.perspectiveEnabled);
        assertEquals(0.33f, sticker.topLeft.x, 0.01f);
        // With the top-left corner pulled to (0.33, 0.33), the point 10 units inside the original
        // corner is no longer covered and shows white page.
        assertEquals(Color.WHITE, view.renderToBitmap(1f).getPixel(x, y));
        // the top-right handle sits on the sticker's corner as the editor shows it
        com.sk.businesscardmaker.editor.ScaleInfo s = view.getScaleInfo();
        // Handle positions are in the tool's own coordinates, so they are mapped through its scale
        // and translation, then compared with the sticker's corner mapped through the canvas
        // ScaleInfo.
        assertEquals(s.canvasLeft + sticker.getRight() * s.scaleX, tool.topRight.x * tool.getScaleX() + tool.getTranslationX(), 1.5f);
        assertEquals(s.canvasTop + sticker.getTop() * s.scaleY, tool.topRight.y * tool.getScaleY() + tool.getTranslationY(), 1.5f);

        toggle.toggleSwitch.performClick();
        assertFalse(sticker.perspectiveEnabled);
        // Turning perspective off resets the corners, so topLeft returns to 0.
        assertEquals(0f, sticker.topLeft.x, 0f);
        assertEquals(Color.RED, view.renderToBitmap(1f).getPixel(x, y));

        // Perspective is turned on and warped again, so Done records a warped state that one undo
        // removes.
        toggle.toggleSwitch.performClick();
        tool.listener.onPerspectiveChanged(new PointF(0.33f, 0.33f), new PointF(1, 0), new PointF(1, 1), new PointF(0, 1));
        done();
        assertEquals(View.GONE, tool.getVisibility());
        activity.undo();
        assertFalse(view.getSelectedSticker().perspectiveEnabled);
    }

    @Test
    public void perspectiveTurnedOffOnAWarpedStickerIsOneUndoStep() {
        StickerElement sticker = addRedSticker();
        // The sticker is warped directly through setPoints, without the menu, so the menu opens
        // with perspective already enabled.
        sticker.setPoints(new PointF(0.2f, 0.1f), new PointF(1, 0), new PointF(1, 1), new PointF(0, 1));
        assertTrue(sticker.perspectiveEnabled);
        BaseOptionFragment menu = openMenu(activity, R.id.stickerTabLayout, 92);
        all(menu.getView(), OptionToggle.class, View.NO_ID).get(0).toggleSwitch.performClick();
        assertFalse(sticker.perspectiveEnabled);
        done();
        activity.undo();
        // A single undo brings the warp back, which shows that turning it off was recorded as one
        // step.
        assertTrue(view.getStickers().get(0).perspectiveEnabled);
    }

    @Test
    public void perspectiveHandlesShowOnTheCornersOfAStickerAtTheCanvasEdge() {
        StickerElement sticker = selectRedSticker(620, 260, 140, 100);
        openMenu(activity, R.id.stickerTabLayout, 92);
        PerspectiveTool tool = activity.getPerspectiveTool();
        // the bottom-right handle lies inside the overlay, on the corner as the editor shows it
        ScaleInfo s = view.getScaleInfo();
        assertTrue(tool.bottomRight.x + tool.handleRadius <= tool.getWidth());
        // Here getX and getY already include the tool's translation, and the editor view's own
        // offset in its parent is added on the canvas side.
        assertEquals(view.getLeft() + s.canvasLeft + sticker.getRight() * s.scaleX, tool.getX() + tool.bottomRight.x * tool.getScaleX(), 1.5f);
        assertEquals(view.getTop() + s.canvasTop + sticker.getBottom() * s.scaleY, tool.getY() + tool.bottomRight.y * tool.getScaleY(), 1.5f);
        // drawn at 10dp whatever the canvas's scale
        assertEquals(10 * activity.getResources().getDisplayMetrics().density, tool.handleRadius * tool.getScaleX(), 0.5f);
    }

    @Test
    public void threeDStickerExtrudesTowardTheObliqueAngle() {
        StickerElement sticker = addRedSticker();
        // The sample point is 40 right of the sticker's right edge and 60 above its centre, and it
        // is white before the effect.
        int x = Math.round(sticker.getRight()) + 40;
        int y = Math.round(sticker.getCenterY()) - 60;
        assertEquals(Color.WHITE, view.renderToBitmap(1f).getPixel(x, y));

        BaseOptionFragment menu = openMenu(activity, R.id.stickerTabLayout, 63);
        all(menu.getView(), OptionToggle.class, View.NO_ID).get(0).toggleSwitch.performClick();
        menu.getView().findViewById(R.id.oblique_button).performClick();
        // A slider value of 50 gives a depth of dpToPixels(60) and 100 gives dpToPixels(120), so
        // the slider is a percentage of a 120dp ceiling.
        drag(all(menu.getView(), SliderUI.class, View.NO_ID).get(0), 50);
        assertTrue(sticker.isThreeDEnabled);
        assertEquals(3, sticker.threeDViewType);
        assertEquals(menu.dpToPixels(60), sticker.threeDDepth);
        // the automatic depth colour: the sticker's red, darkened
        int px = view.renderToBitmap(1f).getPixel(x, y);
        assertTrue(Integer.toHexString(px), Color.red(px) > 100 && Color.red(px) < 250 && Color.green(px) < 60);
        // the whole range up to the ceiling
        drag(all(menu.getView(), SliderUI.class, View.NO_ID).get(0), 100);
        assertEquals(menu.dpToPixels(120), sticker.threeDDepth);
        done();
        activity.undo();
        assertFalse(view.getSelectedSticker().isThreeDEnabled);
        assertEquals(Color.WHITE, view.renderToBitmap(1f).getPixel(x, y));
    }

    @Test
    public void removeColourPickedFromTheImageTurnsItTransparent() {
        // A 40x20 bitmap, red, with its left 20 columns painted blue.
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        new android.graphics.Canvas(b).drawRect(0, 0, 20, 20, paint(Color.BLUE));
        StickerElement sticker = view.addSticker(b, null);
        idle();
        // The sample points sit a quarter in from each side: the left one lands in the blue half
        // and the right one in the red half.
        int left = Math.round(sticker.getLeft() + sticker.getWidth() / 4f);
        int right = Math.round(sticker.getRight() - sticker.getWidth() / 4f);
        int cy = Math.round(sticker.getCenterY());

        BaseOptionFragment menu = openMenu(activity, R.id.stickerTabLayout, 52);
        all(menu.getView(), OptionToggle.class, View.NO_ID).get(0).toggleSwitch.performClick();
        // the swatch starts picking: the picker over the sticker, a drag onto its blue half, OK
        all(menu.getView(), RemoveColorTools.class, View.NO_ID).get(0).colorButtons.performClick();
        ColorPickerTool picker = activity.getColorPickerTool();
        assertEquals(View.VISIBLE, picker.getVisibility());
        RectF area = picker.imageBounds;
        com.sk.businesscardmaker.editor.ScaleInfo s = view.getScaleInfo();
        assertEquals(s.canvasLeft + sticker.getLeft() * s.scaleX, area.left * picker.getScaleX() + picker.getTranslationX(), 1.5f);
        // The touch falls a quarter of the way into the picker's image area, inside the blue half,
        // in the picker's own coordinates.
        picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, area.left + area.width() / 4f, area.centerY(), 0));
        menu.getView().findViewById(R.id.buttonColorPickerOk).performClick();
        assertEquals(View.GONE, picker.getVisibility());
        assertTrue(sticker.removeColorEnabled);
        assertEquals(Color.BLUE, sticker.removeColorsTolerances.get(0).color);
        Bitmap shown = view.renderToBitmap(1f);
        // The removed blue now shows the white page, while the red half is untouched.
        assertEquals(Color.WHITE, shown.getPixel(left, cy));
        assertEquals(Color.RED, shown.getPixel(right, cy));
        done();
        activity.undo();
        assertFalse(view.getSelectedSticker().removeColorEnabled);
        assertEquals(Color.BLUE, view.renderToBitmap(1f).getPixel(left, cy));
    }

    private static android.graphics.Paint paint(int color) {
        android.graphics.Paint p = new android.graphics.Paint();
        p.setColor(color);
        return p;
    }

    @Test
    public void theEffectsSurviveSaveAndReopen() throws Exception {
        StickerElement s = addRedSticker();
        // setShadow with its last argument true fills the inner shadow fields (12 and blue), as
        // the checks below show, while shadowDx keeps the 30 set just before.
        s.setShadowEnabled(true);
        s.setShadowOffsetX(30f);
        s.setShadow(6, 12, 3, Color.BLUE, true);
        s.isThreeDEnabled = true;
        s.threeDViewType = 3;
        s.threeDDepth = 40;
        s.hue = 90;
        s.removeColorEnabled = true;
        s.removeColorsTolerances.add(new com.sk.businesscardmaker.editor.fm.ColorTolerance(Color.BLUE, 250));
        s.setPoints(new PointF(0.2f, 0.1f), new PointF(1, 0), new PointF(1, 1), new PointF(0, 1));

        // The state is serialised to a JSON string and parsed back into a new state, so only what
        // the JSON carries survives.
        String saved = view.captureState("save").toJson().toString();
        view.applyState(com.sk.businesscardmaker.editor.state.LogoEditorState.fromJson(new org.json.JSONObject(saved)));
        StickerElement r = view.getStickers().get(0);
        assertTrue(r.shadowEnabled);
        assertEquals(30f, r.shadowDx, 0f);
        assertTrue(r.innerShadowEnabled);
        assertEquals(12f, r.innerShadowDx, 0f);
        assertEquals(Color.BLUE, r.innerShadowColor);
        assertTrue(r.isThreeDEnabled);
        assertEquals(3, r.threeDViewType);
        assertEquals(40, r.threeDDepth);
        assertEquals(90f, r.hue, 0f);
        assertTrue(r.removeColorEnabled);
        assertEquals(250, r.removeColorsTolerances.get(0).tolerance);
        assertTrue(r.perspectiveEnabled);
        assertEquals(0.2f, r.topLeft.x, 0.001f);
    }

    @Test
    public void frameOutlineAndBackgroundColour() {
        FrameElement frame = view.addFrame(null, null, 300, 300);
        idle();
        BaseOptionFragment menu = openMenu(activity, R.id.frameTabLayout, 70);
        all(menu.getView(), SwitchMaterial.class, View.NO_ID).get(0).performClick();
        SeekBar width = all(menu.getView(), SeekBar.class, View.NO_ID).get(0);
        // Calls the listener Robolectric recorded on the SeekBar, as a user's drag to 12 would.
        shadowOf(width).getOnSeekBarChangeListener().onProgressChanged(width, 12, true);
        assertTrue(frame.strokeEnabled);
        assertEquals(12, frame.strokeWidth);
        // Adding a 12-wide outline leaves the frame's width at 300.
        assertEquals(300f, frame.getWidth(), 0f);
        done();
        activity.undo();
        assertFalse(view.getFrames().get(0).strokeEnabled);

        view.clearSelection();
        idle();
        menu = openMenu(activity, R.id.bgTabLayout, 33);
        UnifiedColorSelector selector = all(menu.getView(), UnifiedColorSelector.class, View.NO_ID).get(0);
        ColorButton pick = null;
        for (ColorButton b : selector.colorButtons) {
            // Keeps the last type 1 swatch whose colour differs from the current background, so
            // the click makes a visible change.
            if (b.getType() == 1 && b.getDisplayColor() != view.getBackgroundImage().color) pick = b;
        }
        int before = view.getBackgroundImage().color;
        // Clearing the flag first means that wasInvalidated below reflects only this click.
        shadowOf(view.getBackgroundHolder()).clearWasInvalidated();
        pick.performClick();
        assertEquals(pick.getDisplayColor(), view.getBackgroundImage().color);
        // the page's background view draws the new colour at once
        assertTrue(shadowOf(view.getBackgroundHolder()).wasInvalidated());
        assertEquals(pick.getDisplayColor(), view.renderToBitmap(1f).getPixel(5, 5));
        done();
        activity.undo();
        assertEquals(before, view.getBackgroundImage().color);
    }

    // ------------------------------------------------------------------

    private StickerElement addRedSticker() {
        // A solid red 40x20 sticker, with idle run afterwards so queued work finishes before the
        // test reads its bounds.
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        StickerElement s = view.addSticker(b, null);
        idle();
        return s;
    }

    /**
     * Presses Done, runs queued work and checks that the tab controls are back. No undo name is
     * checked here.
     */
    private void done() {
        activity.getOptionFragment().getView().findViewById(R.id.btn_action_done).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controls_container).getVisibility());
    }

    /** A user's drag: start, value, stop. */
    private static void drag(SliderUI slider, int value) {
        // The start and stop calls bracket the change the way a touch gesture does, so listeners
        // that act at either end of the drag run.
        slider.progressListener.onStartTrackingTouch();
        slider.setProgressAsIfTheUserHadDoneSo(value);
        slider.progressListener.onStopTrackingTouch();
    }

}
