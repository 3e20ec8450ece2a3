package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.sk.businesscardmaker.editor.ProfessionalUndoManager;
import com.sk.businesscardmaker.editor.network.LogoApiResponse;
import com.sk.businesscardmaker.editor.state.LogoEditorState;
import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;

import element.EditorElement;
import element.FrameElement;
import element.ImageElement;
import element.StickerElement;
import element.TextElement;
import pe.BackgroundImage;
import standin.StandInServer;
import textstyle.ColorStopList;
import textstyle.FontSpan;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page canvas: template documents, saved states, undo and touch editing. */
@RunWith(RobolectricTestRunner.class)
public class LogoEditorViewTest {

    /**
     * The Robolectric application; every view built here uses it as its context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A view laid out at 800x450: a 1600x900 canvas is shown at half size. */
    private LogoEditorView page(int canvasW, int canvasH) {
        LogoEditorView view = new LogoEditorView(context);
        // The canvas size is set first, then an exact 800x450 measure and layout; 800/1600 and
        // 450/900 are both 0.5, so both axes share one factor.
        view.setCanvasSize(canvasW, canvasH);
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 450);
        return view;
    }

    /**
     * Fetches base + path, reads every byte as UTF-8 text, parses it as a JSON object and hands it
     * to parseSmart with false; try-with-resources closes the stream.
     */
    private static LogoApiResponse side(String base, String path) throws Exception {
        try (InputStream in = new URL(base + path).openStream()) {
            return LogoApiResponse.parseSmart(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)), false);
        }
    }

    @Test
    public void templateSideBecomesTheDocumentsElements() throws Exception {
        // start() returns the base URL that each side path is appended to.
        String base = StandInServer.start();
        LogoEditorView view = page(1600, 900);
        view.loadTemplate(side(base, "templates/102/front.json"));
        // loadTemplate fetches images in the background; waitUntil is given 10000 ms for loading
        // to end, and assertTrue fails the test if it does not.
        assertTrue(Screens.waitUntil(() -> !view.isLoadingImages(), 10000));

        assertEquals(1600f, view.getCanvasWidth(), 0f);
        assertEquals(Color.parseColor("#B8860B"), view.getBackgroundImage().color);
        assertEquals(BackgroundImage.TYPE_COLOR, view.getBackgroundImage().type);
        List<EditorElement> all = view.getElements();
        assertEquals(4, all.size());
        TextElement first = view.getTexts().get(0);
        // txt_x_pos 8 % of 1600
        assertEquals(128f, first.x, 0.5f);
        assertFalse(first.getText().isEmpty());
        StickerElement sticker = view.getStickers().get(0);
        assertNotNull("sticker image loaded from the server", sticker.bitmap);
        // 0.72 of the 1600 px canvas is 1152 px, checked to within half a pixel.
        assertEquals(0.72f * 1600, sticker.x, 0.5f);
        FrameElement frame = view.getFrames().get(0);
        assertNotNull(frame.frameBitmap);
        assertNotNull(frame.maskBitmap);
        assertEquals("circle", frame.frameType);
        // stacked by order: the frame (order 4) is on top
        assertSame(frame, all.get(all.size() - 1));

        // A second side replaces the first: 3 elements, not 4 + 3, and its image background has
        // been written to a local file.
        view.loadTemplate(side(base, "templates/101/back.json"));
        assertTrue(Screens.waitUntil(() -> !view.isLoadingImages(), 10000));
        assertEquals(BackgroundImage.TYPE_IMAGE, view.getBackgroundImage().type);
        assertTrue(new java.io.File(view.getBackgroundImage().getImagePath()).isFile());
        assertEquals(3, view.getElements().size());
    }

    @Test
    public void savedStateRestoresElementsAndTheirProperties() throws Exception {
        LogoEditorView view = page(1600, 900);
        TextElement text = view.addNewText("Hello World", "fonts/Basic/ABeeZee-Regular.otf", Color.RED);
        text.setAlignment(TextElement.ALIGN_RIGHT);
        text.setRotation(30f);
        text.locked = true;
        text.flipH = true;
        text.setJustified(true);
        text.setLetterSpacing(12);
        ColorStopList colors = new ColorStopList();
        colors.add(new FontSpan(0, 5, Color.BLUE));
        text.colorSpans = colors;
        // The assertions below read the 14f as backgroundPaddingRight and the 8f as
        // backgroundPaddingBottom.
        text.setBackgroundOptions(true, 1, Color.GRAY, null, 12f, 14f, 6f, 8f, 4);
        ImageElement sticker = view.addSticker(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), null);
        sticker.flipH = true;
        sticker.setAlpha(128);
        sticker.setTint(true, Color.GREEN);
        FrameElement frame = view.addFrame("f.png", "m.png", 300, 300);
        frame.strokeEnabled = true;
        frame.strokeWidth = 6;
        view.getBackgroundImage().setColor(Color.YELLOW);

        // The state is turned into a JSON string, so the reopened view gets only what the JSON
        // form carries.
        String saved = view.captureState("save").toJson().toString();
        // The reopened view starts with an 800x800 canvas; the 1600 width asserted next comes from
        // the saved state.
        LogoEditorView reopened = page(800, 800);
        reopened.applyState(LogoEditorState.fromJson(new JSONObject(saved)));

        assertEquals(1600f, reopened.getCanvasWidth(), 0f);
        assertEquals(Color.YELLOW, reopened.getBackgroundImage().color);
        assertEquals(3, reopened.getElements().size());
        TextElement t = reopened.getTexts().get(0);
        assertEquals("Hello World", t.getText());
        assertEquals(Color.RED, t.color);
        assertEquals(TextElement.ALIGN_RIGHT, t.alignment);
        assertEquals(30f, t.rotation, 0.01f);
        assertTrue(t.locked);
        assertTrue(t.flipH);
        assertTrue(t.justified);
        assertEquals(12, t.getLetterSpacing());
        assertEquals(text.x, t.x, 0.01f);
        assertEquals(Color.BLUE, (int) t.colorSpans.spans.get(0).color);
        assertTrue(t.backgroundEnabled);
        assertEquals(14f, t.backgroundPaddingRight, 0f);
        assertEquals(8f, t.backgroundPaddingBottom, 0f);
        StickerElement s = reopened.getStickers().get(0);
        assertTrue(s.isImage());
        assertTrue(s.flipH);
        assertEquals(128, s.alpha);
        assertTrue(s.tintEnabled);
        assertEquals(Color.GREEN, s.tintColor);
        FrameElement f = reopened.getFrames().get(0);
        assertTrue(f.strokeEnabled);
        assertEquals(6, f.strokeWidth);
        assertEquals("f.png", f.frameImageUrl);
        // z-order kept: text, sticker, frame
        assertSame(t, reopened.getElements().get(0));
        assertSame(f, reopened.getElements().get(2));
    }

    @Test
    public void touchSelectsDragsAndScales() {
        LogoEditorView view = page(1600, 900);
        // An undo manager is attached so the drag below leaves a named "Move" entry; snapping is
        // off so positions follow the finger exactly.
        ProfessionalUndoManager undo = new ProfessionalUndoManager(view);
        view.setUndoManager(undo);
        view.snappingEnabled = false;
        List<String> selections = new ArrayList<>();
        view.setOnElementSelectedListener((element, type) -> selections.add(type));
        // Both stickers are placed on the same spot; the second, added later, lies on top.
        ImageElement under = view.addSticker(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), null);
        ImageElement sticker = view.addSticker(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), null);
        // Drops the selection from adding and the listener's records from it, so only the gestures
        // below are counted.
        view.clearSelection();
        selections.clear();
        // the sticker: 533 px wide in the middle of the canvas, view (400, 225) is its centre
        float cx = sticker.getCenterX();

        // View (400, 225) is canvas (800, 450), covered by both stickers; the one on top is
        // selected.
        tap(view, 400, 225);
        assertSame(sticker, view.getSelectedSticker());
        assertEquals("sticker", selections.get(selections.size() - 1));

        // 150 view px = 300 canvas px at half size, in one gesture: the sticker leaves the
        // touch-down point, the one under that point stays put
        drag(view, 400, 225, 250, 225);
        assertEquals(cx - 300f, sticker.getCenterX(), 1f);
        assertEquals(cx, under.getCenterX(), 0f);
        assertEquals("Move", undo.getUndoName());

        float w = sticker.width;
        float[] c = sticker.getCorners();
        // c[4], c[5] is the corner the crop test calls bottom-right; halved into view pixels and
        // dragged 40 px down and right, it grows the square sticker and keeps its 1:1 ratio.
        drag(view, c[4] / 2f, c[5] / 2f, c[4] / 2f + 40, c[5] / 2f + 40);
        assertTrue(sticker.width > w);
        assertEquals(sticker.width / sticker.height, 1f, 0.01f);

        // the round handle above the box turns it: dragged to the right of the centre = 90 degrees
        PointF centre = new PointF(sticker.getCenterX() / 2f, sticker.getCenterY() / 2f);
        // The box top in view pixels (sticker.y halved) minus 36 dp, scaled by the display
        // density; the drag then ends level with the centre, a quarter turn from straight up.
        float handleY = (sticker.y / 2f) - 36f * view.getResources().getDisplayMetrics().density;
        drag(view, centre.x, handleY, centre.x + 200, centre.y);
        assertEquals(90f, sticker.rotation, 1f);

        // View (20, 20) is canvas (40, 40), off the sticker, so the selection clears and the
        // listener receives a null type.
        tap(view, 20, 20);
        assertNull(view.getSelectedElement());
        assertNull(selections.get(selections.size() - 1));
    }

    @Test
    public void snappingFollowsTheFingerAndCatchesADropNearTheCentre() {
        LogoEditorView view = page(1600, 900);
        view.snappingEnabled = true;
        ImageElement sticker = view.addSticker(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), null);
        float cx = sticker.getCenterX();
        // from the centre in 30 moves of 10 canvas px, each within the snap distance
        drag(view, 400, 225, 250, 225, 30);
        assertEquals(cx - 300f, sticker.getCenterX(), 1f);
        // dropped 4 canvas px left of the centre line: it lands on it
        drag(view, 250, 225, 398, 225, 30);
        assertEquals(cx, sticker.getCenterX(), 0.01f);
    }

    @Test
    public void pinchScalesAndTwistsTheSelection() {
        LogoEditorView view = page(1600, 900);
        ImageElement sticker = view.addSticker(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), null);
        float w = sticker.width;
        long t = SystemClock.uptimeMillis();
        // The first finger lands at view x 380 and the second, pointer index 1 shifted into the
        // action, at 420: 40 px apart on a level line.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 380, 225, 0));
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 380, 225, 420, 225));
        // fingers twice as far apart and turned a quarter round
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, 400, 185, 400, 265));
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 185, 400, 265));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 400, 185, 0));
        assertEquals(2 * w, sticker.width, 1f);
        assertEquals(90f, sticker.rotation, 1f);
    }

    /**
     * Builds one event with pointer ids 0 and 1 as fingers; down time t, event time t + 20, no
     * meta or button state, precision 1, and device, edge flags, source and flags all 0.
     */
    private static MotionEvent twoFingers(long t, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = i == 0 ? y0 : y1;
        }
        return MotionEvent.obtain(t, t + 20, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void lockedElementIsSelectedButNotMovedOrScaled() {
        LogoEditorView view = page(1600, 900);
        ImageElement sticker = view.addSticker(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), null);
        sticker.locked = true;
        float x = sticker.x;
        float w = sticker.width;
        // Dragging from the centre still selects the locked sticker, but its x is unchanged; the
        // corner drag below leaves its width exactly as it was.
        drag(view, 400, 225, 500, 300);
        assertSame(sticker, view.getSelectedSticker());
        assertEquals(x, sticker.x, 0f);
        float[] c = sticker.getCorners();
        drag(view, c[4] / 2f, c[5] / 2f, c[4] / 2f + 40, c[5] / 2f + 40);
        assertEquals(w, sticker.width, 0f);
    }

    @Test
    public void cropModeCutsTheImageAtItsCornerHandles() {
        LogoEditorView view = page(1600, 900);
        ImageElement sticker = view.addSticker(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), null);
        float left = sticker.x;
        float w = sticker.width;
        // Crop mode is allowed while an image sticker is selected.
        view.setCropModeEnabled(true);
        assertTrue(view.isCropModeEnabled());
        float[] c = sticker.getCorners();
        // the bottom-right corner dragged a quarter of the width inwards
        drag(view, c[4] / 2f, c[5] / 2f, (c[4] - w / 4f) / 2f, c[5] / 2f);
        assertEquals(75f, sticker.crop.right, 1f);
        assertEquals(w * 0.75f, sticker.width, 1f);
        assertEquals(left, sticker.x, 0.5f);
        // a text has no crop mode
        view.select(view.addNewText("T", null, Color.BLACK));
        // With a text selected, the request is refused and isCropModeEnabled stays false.
        view.setCropModeEnabled(true);
        assertFalse(view.isCropModeEnabled());
    }

    @Test
    public void secondTapOnAFrameSelectsItsImageWhichDragsInsideTheFrame() {
        LogoEditorView view = page(1600, 900);
        FrameElement frame = view.addFrame("f.png", "m.png", 400, 400);
        view.restoreFrameContentWithId(frame, Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888), null);
        view.clearSelection();
        List<String> types = new ArrayList<>();
        view.setOnElementSelectedListener((element, type) -> types.add(type));
        float fx = frame.x;

        // The first tap selects the frame; a second tap on the same point selects the image inside
        // it, reported as "frame_content".
        tap(view, 400, 225);
        tap(view, 400, 225);
        assertEquals("frame_content", types.get(types.size() - 1));
        assertSame(frame.getImage(), view.getSelectedSticker());
        assertSame(frame, view.getSelectedFrame());
        // 20 view px is 40 canvas px, added to the image's contentOffsetX while the frame itself
        // stays at fx.
        drag(view, 400, 225, 420, 225);
        assertEquals(40f, frame.getImage().contentOffsetX, 1f);
        assertEquals(fx, frame.x, 0f);

        // Deleting while the content is selected removes only the image; the frame stays and
        // remains selected.
        view.deleteSelected();
        assertNull(frame.getImage());
        assertSame(frame, view.getSelectedFrame());
    }

    @Test
    public void framesDrawTheirContentInsideTheirMaskUnderTheFrameImage() {
        LogoEditorView view = page(100, 100);
        view.getBackgroundImage().setColor(Color.WHITE);
        // A 100x100 frame on a 100x100 canvas, centred at (50, 50), so it covers the whole render.
        FrameElement frame = view.addFrame(null, null, 100, 100);
        frame.setCenterX(50);
        frame.setCenterY(50);
        view.restoreFrameContentWithId(frame, solid(Color.RED, 10, 10), null);
        // the mask keeps the left half, the frame image puts a black bar at the top
        Bitmap mask = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(mask).drawRect(0, 0, 5, 10, paint(Color.BLACK));
        frame.maskBitmap = mask;
        Bitmap border = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(border).drawRect(0, 0, 10, 1, paint(Color.BLACK));
        frame.frameBitmap = border;
        // At scale 1 the 10 px bitmaps are stretched over 100 px: (20, 50) lies in the kept left
        // half and shows red, (80, 50) lies outside the mask and shows the white background, and
        // (80, 3) falls in the bar, the top tenth.
        Bitmap out = view.renderToBitmap(1f);
        assertEquals(Color.RED, out.getPixel(20, 50));
        assertEquals(Color.WHITE, out.getPixel(80, 50));
        assertEquals(Color.BLACK, out.getPixel(80, 3));

        // a collage frame: one image per slot (boxes in fractions of the frame)
        FrameElement collage = new FrameElement();
        collage.isCollage = true;
        collage.width = 100;
        collage.height = 100;
        for (int i = 0; i < 2; i++) {
            element.FrameSlot slot = new element.FrameSlot();
            // Slot 0 spans x 0 to 0.5 and slot 1 spans 0.5 to 1, each the full height, so green
            // fills the left half and blue the right.
            slot.x = i * 0.5f;
            slot.width = 0.5f;
            slot.height = 1f;
            slot.imageElement = new ImageElement();
            slot.imageElement.bitmap = solid(i == 0 ? Color.GREEN : Color.BLUE, 10, 10);
            collage.slots.add(slot);
        }
        view.addElement(collage);
        out = view.renderToBitmap(1f);
        assertEquals(Color.GREEN, out.getPixel(20, 50));
        assertEquals(Color.BLUE, out.getPixel(80, 50));
    }

    /**
     * A w x h bitmap filled with a single colour by eraseColor.
     */
    private static Bitmap solid(int color, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static android.graphics.Paint paint(int color) {
        android.graphics.Paint p = new android.graphics.Paint();
        p.setColor(color);
        return p;
    }

    @Test
    public void multiSelectionMovesTogether() {
        LogoEditorView view = page(1600, 900);
        TextElement a = view.addNewText("A", null, Color.BLACK);
        // The two texts are moved 400 canvas px apart, so a drag on A starts clear of B.
        a.translateBy(-400, 0);
        TextElement b = view.addNewText("B", null, Color.BLACK);
        b.translateBy(400, 0);
        view.setMultiSelectMode(true);
        view.selectAll();
        float ax = a.x;
        float bx = b.x;
        // 10 view px is 20 canvas px; with both selected in multi-select mode, each moves by that
        // amount.
        drag(view, a.getCenterX() / 2f, a.getCenterY() / 2f, a.getCenterX() / 2f + 10, a.getCenterY() / 2f);
        assertEquals(ax + 20f, a.x, 1f);
        assertEquals(bx + 20f, b.x, 1f);
    }

    @Test
    public void loadingATemplateDropsTheSelectedFrameContent() {
        LogoEditorView view = page(1600, 900);
        FrameElement frame = view.addFrame("f.png", "m.png", 400, 400);
        view.restoreFrameContentWithId(frame, Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888), null);
        view.selectFrameContent(frame);
        assertSame(frame, view.getSelectedFrame());
        // The eight-argument loadTemplate builds a new 800x800 white page; it must also drop the
        // frame whose content was selected.
        view.loadTemplate(800, 800, "#FFFFFF", null, BackgroundImage.TYPE_COLOR, null, null, null);
        assertNull(view.getSelectedFrame());
    }

    @Test
    public void olderStatesGetOpacityRescaledAndStickerShadowsRepaired() throws Exception {
        // A version 2 state: alpha is stored on a 0 to 100 scale, and the sticker has its shadow
        // on with every shadow value zero.
        JSONObject json = new JSONObject("{version:2,canvas:{width:100,height:100},"
                + "texts:[{id:1,text:'a',alpha:50}],"
                + "stickers:[{id:2,type:'sticker',alpha:100,shadow_enabled:true,shadow_color:0,shadow_opacity:0,"
                + "shadow_radius:0,shadow_dx:0,shadow_dy:0}]}");
        LogoEditorState state = LogoEditorState.fromJson(json);
        // Rescaled to 0 to 255: 50 becomes 128 and 100 becomes 255.
        assertEquals(128, state.getTexts().get(0).alpha);
        StickerElement s = state.getStickers().get(0);
        assertEquals(255, s.alpha);
        // The all-zero shadow comes back as black, opacity 50, radius 15 and dx 8.
        assertEquals(Color.BLACK, s.shadowColor);
        assertEquals(50, s.shadowOpacity);
        assertEquals(15f, s.shadowRadius, 0f);
        assertEquals(8f, s.shadowDx, 0f);

        json.put("version", 3);
        // The same JSON marked version 3 keeps alpha 50 as stored.
        assertEquals(50, LogoEditorState.fromJson(json).getTexts().get(0).alpha);
    }

    private static void tap(View view, float x, float y) {
        // Down and up at the same point 50 ms apart, with no move between, count as a tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // Ten moves by default; for example, 400 to 250 goes in steps of 15 view px.
        drag(view, x0, y0, x1, y1, 10);
    }

    private static void drag(View view, float x0, float y0, float x1, float y1, int moves) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Each move lies a further 1/moves of the way along the straight line, 16 ms after the
        // last; the up comes two frames later at the end point itself.
        for (int i = 1; i <= moves; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / moves, y0 + (y1 - y0) * i / moves, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + (moves + 2) * 16, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
