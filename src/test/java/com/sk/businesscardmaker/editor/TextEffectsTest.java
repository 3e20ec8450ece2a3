/*
 * Tests the text tab's effect menus, plus two effects on a sticker, on a canvas where the setup
 * step has added and selected the text Hello. Each test opens a menu through openMenu, flips
 * toggles with toggle and moves sliders with slide, then done checks the undo entry's name. The
 * element's fields, the rendered pixels and a copy made with LogoEditorView.copyOf are then
 * compared, and undo calls unwind the steps one at a time. find walks the menu's view tree so that
 * controls can be picked by type and index.
 */
package com.sk.businesscardmaker.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.utils.ImageCropperDialog;
import com.sk.businesscardmaker.view.OptionToggle;
import com.sk.businesscardmaker.view.SliderUI;
import com.sk.businesscardmaker.widgets.seekArc_ui;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import element.StickerElement;
import element.TextElement;

/** The text tab's effect menus on a blank canvas: each sets its effect, draws it and is one undo step. */
public class TextEffectsTest extends EditorTests {

    @Before
    public void addText() {
        // Confirms a text entry of Hello through the activity's text-entry callback, which adds
        // the text and selects it before every test.
        new EditorActivity$23(activity).onConfirmed("Hello", null, null, 1);
        idle();
    }

    @Test
    public void shadowInnerShadowFloorShadowAndReflectionEachKeepTheirOwnValues() {
        TextElement text = view.getSelectedText();
        // This render is taken before any effect, so later renders can be compared with it, and it
        // must match again once every step is undone.
        Bitmap plain = view.renderToBitmap(1f);

        BaseOptionFragment menu = openMenu(12);
        toggle(menu, 0);
        slide(menu, 1, 20);   // blur
        assertTrue(text.isOuterShadow());
        assertEquals(20, text.getBlur());
        done("Change Shadow");

        menu = openMenu(13);
        toggle(menu, 0);
        slide(menu, 0, 7);    // blur
        assertTrue(text.innerShadowEnabled);
        assertEquals(7, text.getShadowBlur());
        done("Change Inner Shadow");

        menu = openMenu(64);
        toggle(menu, 0);
        slide(menu, 2, 33);   // expand
        assertTrue(text.shadow3dEnabled);
        assertEquals(33, text.getShadowExpand());
        done("Change Floor Shadow");

        menu = openMenu(17);
        toggle(menu, 0);
        assertTrue(text.isReflectionEnabled());
        done("Change Reflection");

        // the three shadows share getter names but none wrote over another
        assertEquals(20, text.getBlur());
        assertEquals(7, text.getShadowBlur());
        // shadow3dRadius keeps its starting value of 10, since only the floor shadow's expand
        // slider moved.
        assertEquals(10, text.shadow3dRadius);
        assertFalse(plain.sameAs(view.renderToBitmap(1f)));

        // saved and reopened, every effect comes back
        TextElement reopened = (TextElement) LogoEditorView.copyOf(text);
        assertTrue(reopened.isOuterShadow() && reopened.innerShadowEnabled && reopened.shadow3dEnabled && reopened.reflectionEnabled);
        assertEquals(33, reopened.getShadowExpand());

        // Undo runs in the reverse of the Done order: reflection goes first while the floor shadow
        // stays on, and three more undos reach the plain text.
        activity.undo();
        assertFalse(view.getSelectedText().reflectionEnabled);
        assertTrue(view.getSelectedText().shadow3dEnabled);
        activity.undo();
        activity.undo();
        activity.undo();
        assertFalse(view.getSelectedText().isOuterShadow());
        assertTrue(plain.sameAs(view.renderToBitmap(1f)));
    }

    @Test
    public void outlineOfCurvedTextFollowsTheCurvedGlyphs() {
        TextElement text = view.getSelectedText();
        text.setCurve(50);
        // The ink centre of the curved text drawn with its normal fill.
        float glyphsY = inkCentreY(view.renderToBitmap(1f));
        // the outline alone: the fill made invisible
        text.textOpacity = 0;
        text.setStrokeColor(Color.RED);
        text.setStrokeWidth(3);
        text.setStrokeEnabled(true);
        // The outline's ink must centre within 4 rows of the fill's, which shows that it follows
        // the curve.
        assertEquals(glyphsY, inkCentreY(view.renderToBitmap(1f)), 4f);
    }

    /** Mean row of the pixels that differ from the top-left one. */
    private static float inkCentreY(Bitmap b) {
        // The top-left pixel is taken as the background. For example, if ink lies only in rows 10
        // and 12, the result is 11.
        int bg = b.getPixel(0, 0);
        double sum = 0;
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (b.getPixel(x, y) != bg) { sum += y; n++; }
            }
        }
        // A render with no ink would leave n at zero and make the division meaningless, so the
        // test fails here instead.
        assertTrue(n > 0);
        return (float) (sum / n);
    }

    @Test
    public void embossThreeDTextAndThreeDRotation() {
        TextElement text = view.getSelectedText();
        Bitmap plain = view.renderToBitmap(1f);

        BaseOptionFragment menu = openMenu(47);
        toggle(menu, 0);
        seekArc_ui.SeekArc arc = find(menu.getView(), seekArc_ui.class).get(0).getArc();
        // The arc is laid out by hand at 200 by 200 so that a touch has coordinates to map. A
        // press at (100, 0), the top centre, gives an angle of 90.
        arc.layout(0, 0, 200, 200);
        arc.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 0, 0));
        assertTrue(text.isEmbossEnabled());
        assertEquals(90, text.getEmbossAngle());
        slide(menu, 3, 60);   // bevel
        assertEquals(60, text.getEmbossBevel());
        done("Change Emboss");
        Bitmap embossed = view.renderToBitmap(1f);
        assertFalse(plain.sameAs(embossed));

        menu = openMenu(48);
        toggle(menu, 0);
        // 20 % of 120dp is 24dp, read back as 48, and 80 % is 96dp, read back as 192, so the depth
        // is stored in pixels.
        slide(menu, 0, 20);   // depth, % of 120dp
        assertTrue(text.isThreeDEnabled());
        assertEquals(48, text.getThreeDDepth());
        slide(menu, 0, 80);   // past half the ceiling
        assertEquals(192, text.getThreeDDepth());
        done("Change 3D Text");
        Bitmap extruded = view.renderToBitmap(1f);
        assertFalse(embossed.sameAs(extruded));

        menu = openMenu(15);
        slide(menu, 0, 40);
        assertEquals(40, text.getRotateX());
        done("Change 3D Rotation");
        assertFalse(extruded.sameAs(view.renderToBitmap(1f)));
        // The copy keeps the rotation, standing in for a save and reopen.
        assertEquals(40, ((TextElement) LogoEditorView.copyOf(text)).getRotateX());

        activity.undo();
        assertEquals(0, view.getSelectedText().getRotateX());
        activity.undo();
        assertFalse(view.getSelectedText().isThreeDEnabled());
        activity.undo();
        assertFalse(view.getSelectedText().isEmbossEnabled());
    }

    @Test
    public void texturePickedFromTheDeviceFillsTheText() throws Exception {
        TextElement text = view.getSelectedText();
        Bitmap plain = view.renderToBitmap(1f);
        Bitmap stripes = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        stripes.eraseColor(Color.RED);
        File png = savePng("stripes.png", stripes);

        BaseOptionFragment menu = openMenu(49);
        menu.getView().findViewById(R.id.textureSelect).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
        // the left half of the image, picked in the cropper
        ImageCropperDialog cropper = (ImageCropperDialog) activity.getSupportFragmentManager().findFragmentByTag("image_cropper");
        // Polls for up to 5 seconds, running queued work every 20 ms, until the cropper has loaded
        // the picked image into its preview.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && (cropper.preview == null || cropper.preview.bitmap == null)) {
            idle();
            Thread.sleep(20);
        }
        // Cropping off the right half sets the text's texture portion to 50.
        cropper.preview.cropRightPercent = 50f;
        cropper.preview.updateCropRect();
        cropper.getView().findViewById(R.id.crop_ok).performClick();
        idle();
        assertEquals(50f, text.texturePortionRight, 0.01f);
        assertEquals(3, text.fillType);
        assertTrue(text.texture.isValid());
        assertFalse(plain.sameAs(view.renderToBitmap(1f)));
        assertTrue(((TextElement) LogoEditorView.copyOf(text)).texture.isValid());

        toggle(menu, 0);   // maintain ratio off
        assertFalse(text.maintainAspect);
        // Deleting the texture leaves it invalid and puts the fill type back to what it was before
        // the texture.
        menu.getView().findViewById(R.id.textureDelete).performClick();
        assertFalse(text.texture.isValid());
        assertEquals(1, text.fillType);
        done("Change Texture");
        activity.undo();
        assertEquals(1, view.getSelectedText().fillType);
        assertFalse(view.getSelectedText().texture.isValid());
    }

    @Test
    public void embossAndThreeDRotationOnASticker() throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The sticker here is a solid blue photo, so the emboss and the rotation have to change
        // its render.
        StickerElement sticker = placePhoto(photo);
        Bitmap plain = view.renderToBitmap(1f);

        BaseOptionFragment menu = openMenu(activity, R.id.stickerTabLayout, 47);
        toggle(menu, 0);
        assertTrue(sticker.embossEnabled);
        done("Change Emboss");
        menu = openMenu(activity, R.id.stickerTabLayout, 15);
        slide(menu, 1, 30);
        assertEquals(30, sticker.rotateY);
        done("Change 3D Rotation");
        assertFalse(plain.sameAs(view.renderToBitmap(1f)));

        activity.undo();
        activity.undo();
        assertFalse(view.getSelectedSticker().embossEnabled);
        assertEquals(0, view.getSelectedSticker().rotateY);
    }

    // ------------------------------------------------------------------

    /** The text tab's option button with that action code, as the user taps it. */
    private BaseOptionFragment openMenu(int action) {
        return openMenu(activity, R.id.textTabLayout, action);
    }

    private void toggle(BaseOptionFragment menu, int index) {
        // Clicks the switch of the index-th OptionToggle in the menu, counted in find's order,
        // then runs queued work.
        find(menu.getView(), OptionToggle.class).get(index).toggleSwitch.performClick();
        idle();
    }

    /** A drag of the slider to the value. */
    private void slide(BaseOptionFragment menu, int index, int value) {
        // Mirrors a user's drag: start tracking, set the value, stop tracking, then run queued
        // work.
        SliderUI slider = find(menu.getView(), SliderUI.class).get(index);
        slider.progressListener.onStartTrackingTouch();
        slider.setProgressAsIfTheUserHadDoneSo(value);
        slider.progressListener.onStopTrackingTouch();
        idle();
    }

    private void done(String undoName) {
        // Presses Done, runs queued work and checks the newest undo entry's name.
        activity.getOptionFragment().getView().findViewById(R.id.btn_action_done).performClick();
        idle();
        assertEquals(undoName, activity.getUndoManager().getUndoName());
    }

    /**
     * Searches depth-first, parent before children, and includes v itself if it matches, so the
     * indexes used with get follow layout order.
     */
    private static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(find(group.getChildAt(i), type));
        }
        return found;
    }
}
