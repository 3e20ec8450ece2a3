/*
 * Holds one page's elements in a list whose order is the z-order, fits the canvas into the view to
 * map between view and canvas pixels, and draws and edits the elements. New elements go through
 * addElement, which assigns ids, and select, which tells the listener. A gesture starts in
 * onTouchEvent, where ACTION_DOWN picks a mode in startMode; moves go through onMove, and
 * ACTION_UP in onUp handles taps and commits the undo transaction opened by the first real move.
 * Undo snapshots are made by captureState and replayed by applyState through the page's JSON form,
 * reusing bitmaps of elements that keep their id and source. Template images load on a shared pool
 * and are applied on the main thread, with a pending counter driving setOnImagesLoaded.
 */
package com.sk.businesscardmaker.editor.stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.editor.ProfessionalUndoManager;
import com.sk.businesscardmaker.editor.ScaleInfo;
import com.sk.businesscardmaker.editor.network.LogoApiResponse;
import com.sk.businesscardmaker.editor.network.model.FrameInfo;
import com.sk.businesscardmaker.editor.network.model.StickerInfo;
import com.sk.businesscardmaker.editor.network.model.TextInfo;
import com.sk.businesscardmaker.editor.state.LogoEditorState;
import com.sk.businesscardmaker.view.BackgroundImageHolder;
import com.sk.businesscardmaker.view.BezierMaskPanel;

import element.EditorElement;
import element.Fonts;
import element.FrameElement;
import element.FrameSlot;
import element.ImageElement;
import element.StickerElement;
import element.TextElement;
import gradient.Gradient;
import model.EditorStateSnapshot;
import textstyle.ColorStopList;
import pe.BackgroundImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The canvas of one page: holds the page's elements in z-order (first drawn first), draws them
 * over the page background (BackgroundImageHolder below this view), shows the selection with its
 * handles, the grid, snap lines and safe-area guide, and edits by touch: tap selects, drag moves,
 * the corner handle or a pinch scales, the top handle or a two-finger twist rotates. Locked
 * elements can be selected but not moved. Element coordinates are canvas pixels.
 */
public class LogoEditorView extends View implements ProfessionalUndoManager.StateHost {

    /**
     * Called after every selection change made through select, selectFrameContent or applyState,
     * including deselection (null element and null type); a frame's image is reported with the
     * type "frame_content".
     */
    public interface OnElementSelectedListener {
        void onElementSelected(EditorElement element, String elementType);
    }

    /** One bitmap to load again for a sticker (after a resize or memory trim). */
    public static class ImageReloadTask {
        /**
         * The sticker whose bitmap the reload replaces; type and path are its type and sourceUri
         * when the task is made, and reloadImages only makes tasks for paths that are existing
         * files.
         */
        public StickerElement targetSticker;
        public String type;
        public String path;

        public ImageReloadTask(StickerElement targetSticker, String type, String path) {
            this.targetSticker = targetSticker;
            this.type = type;
            this.path = path;
        }
    }

    /**
     * Handle radius in dp; handles are drawn at this size and hit-tested at 1.5 times it in
     * startMode, and both are divided by the view scale so they keep their size on screen.
     */
    private static final float HANDLE_RADIUS_DP = 12f;
    /**
     * How far the rotate handle sits above the element's top edge, in dp, before the element's
     * rotation is applied.
     */
    private static final float ROTATE_HANDLE_OFFSET_DP = 36f;
    /**
     * Snap reach in dp; snapToCentre divides it by the view scale, so the pull covers the same
     * screen distance at any zoom.
     */
    private static final float SNAP_DISTANCE_DP = 8f;

    /**
     * Set by the caller just before setCanvasSize when the elements should follow a new size;
     * setCanvasSize clears it on every call, so it applies to one call only.
     */
    public boolean willResize;

    /**
     * Index 0 is drawn first (bottom); the last entry is on top and is found first by elementAt. A
     * selected frame image is not an entry of this list.
     */
    private final List<EditorElement> elements = new ArrayList<>();
    /**
     * Elements picked in multi-select mode; the first entry is the reference that
     * alignMultiSelectedToEachOther lines the others up on.
     */
    private final List<EditorElement> multiSelected = new ArrayList<>();
    /**
     * Last known bitmap per element id, filled when stickers are added, restored, loaded from file
     * or fetched; applyState falls back to it when a restored sticker has no bitmap.
     */
    private final Map<Integer, Bitmap> bitmapsById = new HashMap<>();
    /**
     * Set by cancelImageReloads and cleared at the start of each reloadImages run.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Static, so all editor views share it: template fetches and image reloads run at most two at
     * a time.
     */
    private static final ExecutorService imageExecutor =
            Executors.newFixedThreadPool(2, new com.sk.businesscardmaker.editor.fm.BackgroundThreadFactory(4));
    /**
     * Template image loads started but not yet applied on the main thread; zero means all have
     * finished, loaded or not.
     */
    private final AtomicInteger pendingImages = new AtomicInteger();
    /**
     * Run on the main thread each time pendingImages drops back to zero.
     */
    private Runnable onImagesLoaded;
    /**
     * Bound to the main looper, so results can be posted before the view is attached.
     */
    private final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * The element that handles, quick actions and text updates work on; while contentFrame is set
     * it is that frame's image, not an entry of elements.
     */
    private EditorElement selected;
    // the frame whose content image is selected (selected is then that image)
    private FrameElement contentFrame;
    // the collage slot under the last tap on a frame: a picked photo goes there
    public FrameSlot tappedSlot;
    /**
     * Content scale of the frame's image when a two-finger pinch on it begins; the pinch
     * multiplies this by the spacing ratio.
     */
    private float startContentScale;
    private boolean multiSelectMode;
    private OnElementSelectedListener selectionListener;
    private ProfessionalUndoManager undoManager;
    /**
     * Canvas size, colour and background source; its width and height are the canvas size
     * everywhere in this view, and it starts at 1080 by 1080.
     */
    private BackgroundImage backgroundImage = new BackgroundImage(1080, 1080);
    // the canvas size the elements are laid out for
    private int layoutWidth = 1080;
    private int layoutHeight = 1080;
    private BackgroundImageHolder backgroundHolder;
    private BezierMaskPanel bezierMaskPanel;
    private boolean editingBezierMask;
    /**
     * Mode passed to BezierMaskPanel.editTouch while the mask is edited; set by the Mask menu
     * through setBezierMode.
     */
    private int bezierMode;
    private boolean layoutLocked;
    /**
     * Can only be switched on while an image sticker is selected; the crop handles then replace
     * the scale and rotate handles.
     */
    private boolean cropMode;
    /**
     * Next free id; it only grows, so an id that was removed is not handed out again by
     * addElement.
     */
    private int nextId = 1;

    // SessionManager switches, handed in by the editor
    public boolean snappingEnabled = true;
    public boolean gridLinesEnabled;
    public boolean safeAreaEnabled;
    public boolean hapticEnabled = true;
    public boolean dragToSelectEnabled;

    // touch state
    private static final int MODE_NONE = 0;
    /**
     * Chosen by startMode on ACTION_DOWN, or set to MODE_PINCH by a second finger, and reset to
     * MODE_NONE when the gesture ends.
     */
    private static final int MODE_DRAG = 1;
    private static final int MODE_HANDLE_SCALE = 2;
    private static final int MODE_HANDLE_ROTATE = 3;
    private static final int MODE_PINCH = 4;
    private static final int MODE_RECT_SELECT = 5;
    private static final int MODE_CROP_TOP_LEFT = 6;
    private static final int MODE_CROP_BOTTOM_RIGHT = 7;
    private int touchMode = MODE_NONE;
    /**
     * lastX and lastY hold the canvas point of the last applied move, so each move step works on
     * the difference from it; downX and downY hold where the gesture began.
     */
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    // the element a drag moves: picked when the finger went down, for the whole gesture
    private EditorElement dragged;
    /**
     * False until the finger has gone 4 dp, measured in view pixels, from where it went down;
     * until then the gesture still counts as a tap in onUp.
     */
    private boolean moved;
    /**
     * Finger spacing and angle when the pinch began; the pinch then works on the spacing ratio and
     * the angle difference from these.
     */
    private float pinchStartDist;
    private float pinchStartAngle;
    /**
     * Size, rotation and text size when the gesture began (rememberStart), so a resize is always
     * relative to the start and repeated moves don't compound.
     */
    private float startWidth;
    private float startHeight;
    private float startRotation;
    private float startTextSize;
    /**
     * Whether this gesture has an undo transaction open; it keeps one gesture to one undo step.
     */
    private boolean transactionOpen;
    /**
     * Whether the dragged element's centre sits on the vertical or horizontal centre line;
     * drawGuides shows the lines, and snapToCentre uses the old values to tick only on entering a
     * snap.
     */
    private boolean snappedX;
    private boolean snappedY;
    /** How far the snap has pulled the dragged element off the finger's path. */
    private float snapOffsetX;
    /**
     * Together with snapOffsetX, this is subtracted from the next drag step so the element starts
     * from where the finger would have put it.
     */
    private float snapOffsetY;
    /**
     * The drag-to-select rectangle in canvas pixels; null when none is being drawn.
     */
    private RectF selectRect;

    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint snapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LogoEditorView(Context context) {
        this(context, null);
    }

    public LogoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Fonts.init(context);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setColor(0xFF2196F3);
        selectionPaint.setStrokeWidth(2f);
        // Dashed outline, 12 on and 8 off in canvas units; drawSelection resets the stroke width
        // on each draw so the line stays 2 view pixels wide.
        selectionPaint.setPathEffect(new DashPathEffect(new float[]{12f, 8f}, 0f));
        handlePaint.setColor(0xFF2196F3);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(0x66808080);
        guidePaint.setStrokeWidth(1f);
        snapPaint.setStyle(Paint.Style.STROKE);
        snapPaint.setColor(0xFFFF00FF);
        snapPaint.setStrokeWidth(2f);
        // The session switches are read once here; refreshSettings must be called again when they
        // change.
        refreshSettings();
    }

    /** Takes the editor switches (snapping, grid, haptic, safe area, drag to select) from the session. */
    public void refreshSettings() {
        // Each call reads the current values afresh and redraws, so the grid and safe area show or
        // hide at once.
        SessionManager session = SessionManager.getInstance(getContext());
        snappingEnabled = session.isCanvasSnappingEnabled();
        gridLinesEnabled = session.isCanvasGridlinesEnabled();
        hapticEnabled = session.isHapticFeedbackEnabled();
        safeAreaEnabled = session.isSafeAreaEnabled();
        dragToSelectEnabled = session.isDragToSelectEnabled();
        invalidate();
    }

    // ---------------------------------------------------------------------------------------
    // canvas, background, view mapping

    /**
     * Sets the canvas size. With willResize set (a resize of the design) the elements follow: they
     * keep their place relative to the canvas and scale with its smaller side's change.
     */
    public void setCanvasSize(int width, int height) {
        // layoutWidth and layoutHeight still hold the size from before this call; they are the
        // base of the resize ratios.
        int oldWidth = layoutWidth;
        int oldHeight = layoutHeight;
        // Sizes below 1 become 1, so the ratios computed later never divide by zero.
        backgroundImage.width = Math.max(1, width);
        backgroundImage.height = Math.max(1, height);
        // Example: from 1080x1080 to 2160x1080 with willResize set, sx = 2 and sy = 1; each
        // centre's x doubles while y stays, and sizes scale by min(2, 1) = 1, so elements keep
        // their shape and don't outgrow the tighter side.
        if (willResize && oldWidth > 0 && oldHeight > 0
                && (oldWidth != backgroundImage.width || oldHeight != backgroundImage.height)) {
            float sx = backgroundImage.width / (float) oldWidth;
            float sy = backgroundImage.height / (float) oldHeight;
            for (EditorElement e : elements) {
                // The new centre is computed before scaleBy and set after it, so the element ends
                // centred on the scaled spot whatever scaleBy does to its corner.
                float cx = e.getCenterX() * sx;
                float cy = e.getCenterY() * sy;
                e.scaleBy(Math.min(sx, sy));
                e.setCenterX(cx);
                e.setCenterY(cy);
            }
        }
        // Cleared even when nothing moved, so a stale flag can't resize the elements on a later
        // call.
        willResize = false;
        rememberCanvasSize();
        if (backgroundHolder != null) {
            backgroundHolder.setUsedImage(backgroundImage);
            backgroundHolder.invalidate();
        }
        // A layout pass is requested too, since the fitted scale and offsets in getScaleInfo
        // depend on the canvas aspect.
        requestLayout();
        invalidate();
    }

    private void rememberCanvasSize() {
        layoutWidth = backgroundImage.width;
        layoutHeight = backgroundImage.height;
    }

    public float getCanvasWidth() {
        return backgroundImage.width;
    }

    public float getCanvasHeight() {
        return backgroundImage.height;
    }

    public BackgroundImage getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * A null image is ignored; unlike setCanvasSize the elements never move when the size changes
     * here.
     */
    public void setBackgroundImage(BackgroundImage image) {
        if (image == null) return;
        backgroundImage = image;
        rememberCanvasSize();
        if (backgroundHolder != null) backgroundHolder.setUsedImage(image);
        invalidate();
    }

    public BackgroundImageHolder getBackgroundHolder() {
        return backgroundHolder;
    }

    /**
     * The holder is handed the current background at once, so it draws the same page as this view.
     */
    public void setBackgroundHolder(BackgroundImageHolder holder) {
        backgroundHolder = holder;
        if (holder != null) holder.setUsedImage(backgroundImage);
    }

    /**
     * Fits the whole canvas into the view without distortion and centres it. Example: a 1000x500
     * view and a 1080x1080 canvas give scale = min(0.926, 0.463) = 0.463, left = (1000 - 500) / 2
     * = 250 and top = 0. Before layout, with a zero size, it returns scale 1 and no offset.
     */
    public ScaleInfo getScaleInfo() {
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) return new ScaleInfo(1f, 1f, 0f, 0f);
        float scale = Math.min(w / getCanvasWidth(), h / getCanvasHeight());
        return new ScaleInfo(scale, scale, (w - getCanvasWidth() * scale) / 2f, (h - getCanvasHeight() * scale) / 2f);
    }

    private float getScale() {
        return getScaleInfo().scaleX;
    }

    /** A view point in canvas pixels. */
    public PointF toCanvas(float vx, float vy) {
        // The inverse of the onDraw transform: the offset is subtracted, then the result is
        // divided by the scale.
        ScaleInfo s = getScaleInfo();
        return new PointF((vx - s.canvasLeft) / s.scaleX, (vy - s.canvasTop) / s.scaleY);
    }

    private float dp(float v) {
        // Converts dp to view pixels with the display density.
        return v * getResources().getDisplayMetrics().density;
    }

    // ---------------------------------------------------------------------------------------
    // elements

    public List<EditorElement> getElements() {
        // A read-only view of the live list, so it follows later additions and removals.
        return Collections.unmodifiableList(elements);
    }

    /**
     * Each call builds a new list in z-order; removing from it doesn't touch the page.
     */
    public List<TextElement> getTexts() {
        List<TextElement> list = new ArrayList<>();
        for (EditorElement e : elements) if (e instanceof TextElement) list.add((TextElement) e);
        return list;
    }

    public List<StickerElement> getStickers() {
        List<StickerElement> list = new ArrayList<>();
        for (EditorElement e : elements) if (e instanceof StickerElement) list.add((StickerElement) e);
        return list;
    }

    public List<FrameElement> getFrames() {
        List<FrameElement> list = new ArrayList<>();
        for (EditorElement e : elements) if (e instanceof FrameElement) list.add((FrameElement) e);
        return list;
    }

    /**
     * First match in z-order, or null; a selected frame image is never found here since it isn't
     * in the list.
     */
    public EditorElement findById(int id) {
        for (EditorElement e : elements) if (e.id == id) return e;
        return null;
    }

    /** Puts an element on top; a new id is given when it has none or its id is taken. */
    public void addElement(EditorElement e) {
        // Example: with nextId 5, an element whose id 3 is already taken becomes 5 and nextId
        // becomes 6; a fresh element with id 9 keeps it and nextId jumps to 10.
        if (e.id <= 0 || findById(e.id) != null) e.id = nextId;
        nextId = Math.max(nextId, e.id + 1);
        elements.add(e);
        // Only stickers that already have a bitmap are remembered, under their final id.
        rememberBitmap(e);
        invalidate();
    }

    private void rememberBitmap(EditorElement e) {
        if (e instanceof StickerElement && ((StickerElement) e).bitmap != null) {
            bitmapsById.put(e.id, ((StickerElement) e).bitmap);
        }
    }

    public void removeElement(EditorElement e) {
        elements.remove(e);
        multiSelected.remove(e);
        // Deselecting notifies the listener; removing the frame whose image is selected clears
        // that selection as well.
        if (selected == e || contentFrame == e) select(null);
        invalidate();
    }

    public void deleteElementById(int id, String type) {
        EditorElement e = findById(id);
        // A null type matches any element; otherwise the element's type must equal it exactly.
        if (e != null && (type == null || type.equals(e.type))) removeElement(e);
    }

    public TextElement addNewText(String text, String fontPath, int color) {
        if (text == null) return null;
        TextElement t = new TextElement(text);
        t.fontFamily = fontPath;
        t.color = color;
        // Starting size is a twelfth of the canvas width but at least 12; a 1080-wide canvas gives
        // 90.
        t.textSize = Math.max(12f, getCanvasWidth() / 12f);
        // The box is 2 px wider than the measured text and as tall as its layout, then centred on
        // the canvas.
        t.width = t.measureNaturalWidth() + 2f;
        t.height = t.getLayout().getHeight();
        t.setCenterX(getCanvasWidth() / 2f);
        t.setCenterY(getCanvasHeight() / 2f);
        // The layout is rebuilt after the box is placed, before the text joins the page.
        t.invalidateLayout();
        addElement(t);
        select(t);
        return t;
    }

    /** A picked sticker or photo, centred at a third of the canvas width. */
    public ImageElement addSticker(Bitmap bitmap, String path) {
        if (bitmap == null) return null;
        ImageElement s = new ImageElement();
        s.sourceUri = path;
        s.uid = UUID.randomUUID().toString();
        // A third of the canvas width, so 360 px on a 1080-wide canvas; the height follows the
        // bitmap's aspect in placeBitmap.
        placeBitmap(s, bitmap, getCanvasWidth() / 3f);
        addElement(s);
        select(s);
        return s;
    }

    private void placeBitmap(StickerElement s, Bitmap bitmap, float width) {
        s.bitmap = bitmap;
        // At least 8 px wide.
        s.width = Math.max(8f, width);
        // Example: width 360 and a 200x100 bitmap give height 180; Math.max(1, ...) keeps a
        // zero-width bitmap from dividing by zero.
        s.height = s.width * bitmap.getHeight() / (float) Math.max(1, bitmap.getWidth());
        s.setCenterX(getCanvasWidth() / 2f);
        s.setCenterY(getCanvasHeight() / 2f);
    }

    public StickerElement addNewArrowSticker(Bitmap bitmap, String path) {
        return addTypedSticker("arrow", bitmap, path);
    }

    private StickerElement addTypedSticker(String type, Bitmap bitmap, String path) {
        if (bitmap == null) return null;
        StickerElement s = new StickerElement(type);
        s.sourceUri = path;
        s.uid = UUID.randomUUID().toString();
        // Typed stickers start at the bitmap's own pixel width, unlike addSticker's third of the
        // canvas.
        placeBitmap(s, bitmap, bitmap.getWidth());
        addElement(s);
        select(s);
        return s;
    }

    /** A finished drawing, placed at the box it was drawn in. */
    public boolean addNewDrawing(Bitmap bitmap, String path, float left, float top, float width, float height) {
        // Returns false for a missing bitmap or an empty box; the box is given top-left based in
        // canvas pixels, so the drawing isn't centred like new stickers.
        if (bitmap == null || width <= 0 || height <= 0) return false;
        StickerElement s = new StickerElement("drawing");
        s.bitmap = bitmap;
        s.sourceUri = path;
        s.uid = UUID.randomUUID().toString();
        s.x = left;
        s.y = top;
        s.width = width;
        s.height = height;
        addElement(s);
        select(s);
        return true;
    }

    public void addBezierShape(Bitmap bitmap, String path, float left, float top, float width, float height, Bundle state) {
        if (bitmap == null) return;
        StickerElement s = new StickerElement("bezier");
        s.bitmap = bitmap;
        s.sourceUri = path;
        // The bezier state is kept with the sticker so copies and undo can hand it back; it is not
        // part of the JSON form.
        s.bezierState = state;
        s.uid = UUID.randomUUID().toString();
        s.x = left;
        s.y = top;
        s.width = Math.max(8f, width);
        s.height = Math.max(8f, height);
        addElement(s);
        select(s);
    }

    /** A shape rendered to the file at path; returns its id for getStickerByReference. */
    public int addNewShapeSticker(String path, boolean select, int left, int top, int width, int height) {
        StickerElement s = new StickerElement("shape");
        s.isShape = true;
        s.sourceUri = path;
        // The shape file is decoded here on the calling thread; a null path leaves the sticker
        // without a bitmap.
        s.bitmap = path != null ? pe.ViewUtils.decodeFile(1, path) : null;
        s.uid = UUID.randomUUID().toString();
        s.x = left;
        s.y = top;
        s.width = Math.max(8, width);
        s.height = Math.max(8, height);
        addElement(s);
        if (select) select(s);
        // Returns the id after addElement, which may have replaced the one given.
        return s.id;
    }

    public StickerElement getStickerByReference(int id) {
        EditorElement e = findById(id);
        return e instanceof StickerElement ? (StickerElement) e : null;
    }

    /** An empty frame (its images come with setFrameBitmaps / the content image). */
    public FrameElement addFrame(String frameImageUrl, String maskImageUrl, float width, float height) {
        // No images are loaded here; the frame draws empty until its bitmaps are set.
        FrameElement f = new FrameElement();
        f.frameImageUrl = frameImageUrl;
        f.maskImageUrl = maskImageUrl;
        f.width = width;
        f.height = height;
        f.setCenterX(getCanvasWidth() / 2f);
        f.setCenterY(getCanvasHeight() / 2f);
        addElement(f);
        select(f);
        return f;
    }

    /** Creates the saved sticker again with its id and properties and the loaded bitmap. */
    public ImageElement restoreStickerWithId(Bitmap bitmap, String uid, int id, StickerElement saved) {
        // Built from the saved sticker's JSON so every property carries over; id, uid and bitmap
        // then replace the saved ones.
        ImageElement image = imageOf(saved);
        image.uid = uid;
        image.id = id;
        image.bitmap = bitmap;
        EditorElement old = findById(id);
        // An element with that id is swapped in place, keeping its z-position, and the selection
        // follows it; with no such element the image is added on top.
        if (old != null) {
            elements.set(elements.indexOf(old), image);
            if (selected == old) selected = image;
        } else {
            addElement(image);
        }
        rememberBitmap(image);
        invalidate();
        return image;
    }

    /** An image element with every saved property of the sticker. */
    private static ImageElement imageOf(StickerElement saved) {
        // With no saved sticker the result is a plain image with default properties.
        if (saved == null) return new ImageElement();
        JSONObject json = saved.toJson();
        try {
            // The cast below relies on fromJson building an ImageElement when the image flag is
            // set.
            json.put("image", true);
        } catch (org.json.JSONException e) {
            // a plain boolean
        }
        return (ImageElement) StickerElement.fromJson(json);
    }

    /** Puts the saved content image into the frame. */
    public void restoreFrameContentWithId(FrameElement frame, Bitmap bitmap, StickerElement saved) {
        // The content image is rebuilt from the saved sticker and marked as frame content before
        // the frame takes it.
        ImageElement image = imageOf(saved);
        image.type = "frame_content";
        image.bitmap = bitmap;
        frame.setImage(image);
        invalidate();
    }

    // ---------------------------------------------------------------------------------------
    // selection

    public void setOnElementSelectedListener(OnElementSelectedListener listener) {
        selectionListener = listener;
    }

    public void setUndoManager(ProfessionalUndoManager undoManager) {
        this.undoManager = undoManager;
    }

    public EditorElement getSelectedElement() {
        return selected;
    }

    public TextElement getSelectedText() {
        return selected instanceof TextElement ? (TextElement) selected : null;
    }

    public StickerElement getSelectedSticker() {
        return selected instanceof StickerElement ? (StickerElement) selected : null;
    }

    public FrameElement getSelectedFrame() {
        // While a frame's image is selected, the frame itself counts as the selected frame.
        if (contentFrame != null) return contentFrame;
        return selected instanceof FrameElement ? (FrameElement) selected : null;
    }

    /** Selects an element (null deselects) and tells the listener. */
    public void select(EditorElement e) {
        // The old element's flag is cleared first, so the selected flag moves with the selection.
        if (selected != null) selected.selected = false;
        contentFrame = null;
        selected = e;
        if (e != null) e.selected = true;
        // The listener is told even when the same element is selected again.
        if (selectionListener != null) selectionListener.onElementSelected(e, e != null ? e.type : null);
        invalidate();
    }

    public void clearSelection() {
        select(null);
    }

    /** Selects the image inside a frame: drags then move it within the frame, a pinch scales it. */
    public void selectFrameContent(FrameElement frame) {
        ImageElement image = frame != null ? frame.getImage() : null;
        if (image == null) return;
        // select is not used here because it would clear contentFrame, which marks the image as
        // being inside a frame.
        if (selected != null) selected.selected = false;
        selected = image;
        contentFrame = frame;
        if (selectionListener != null) selectionListener.onElementSelected(image, "frame_content");
        invalidate();
    }

    public void lockLayout() {
        layoutLocked = true;
    }

    public void unlockLayout() {
        layoutLocked = false;
        invalidate();
    }

    public boolean isLayoutLocked() {
        return layoutLocked;
    }

    public void setCropModeEnabled(boolean enabled) {
        // Ends up false when nothing or no image sticker is selected, whatever the argument.
        cropMode = enabled && getSelectedSticker() != null && getSelectedSticker().isImage();
        invalidate();
    }

    public boolean isCropModeEnabled() {
        return cropMode;
    }

    // ---------------------------------------------------------------------------------------
    // quick actions on the selection

    public void deleteSelected() {
        // With a frame's image selected, delete only empties the frame and selects the frame
        // itself.
        if (contentFrame != null) {
            FrameElement frame = contentFrame;
            frame.setImage(null);
            select(frame);
            return;
        }
        if (multiSelectMode && !multiSelected.isEmpty()) {
            // Removed straight from the list, over a copy of the multi-selection, without calling
            // removeElement, so the selection listener isn't told.
            for (EditorElement e : new ArrayList<>(multiSelected)) elements.remove(e);
            multiSelected.clear();
            invalidate();
            return;
        }
        if (selected != null) removeElement(selected);
    }

    /** Copies the selection (through its saved form) a little below and right of it. */
    public EditorElement duplicateSelected() {
        // Nothing is copied while a frame's image is selected.
        if (contentFrame != null) return null;
        // Sources are the whole multi-selection in multi-select mode, else the single selection,
        // else none.
        List<EditorElement> sources = multiSelectMode && !multiSelected.isEmpty() ? new ArrayList<>(multiSelected)
                : selected != null ? Collections.singletonList(selected) : Collections.emptyList();
        EditorElement last = null;
        List<EditorElement> copies = new ArrayList<>();
        for (EditorElement source : sources) {
            EditorElement copy = copyOf(source);
            if (copy == null) continue;
            // Id 0 makes addElement hand out a fresh id; copies always start unlocked.
            copy.id = 0;
            copy.locked = false;
            // Offset by a fortieth of the canvas each way; 1080 by 1080 gives 27 px right and 27
            // px down.
            copy.translateBy(getCanvasWidth() / 40f, getCanvasHeight() / 40f);
            addElement(copy);
            copies.add(copy);
            last = copy;
        }
        // In multi-select mode the copies become the multi-selection; otherwise the last copy is
        // selected. The method returns the last copy, or null if nothing was copied.
        if (multiSelectMode) {
            multiSelected.clear();
            multiSelected.addAll(copies);
            invalidate();
        } else if (last != null) {
            select(last);
        }
        return last;
    }

    public void bringToFront() {
        // The contains check skips a selected frame image, which isn't in the list.
        if (selected == null || !elements.contains(selected)) return;
        elements.remove(selected);
        elements.add(selected);
        invalidate();
    }

    public void sendToBack() {
        // Same check as bringToFront; here the element moves to index 0, under everything.
        if (selected == null || !elements.contains(selected)) return;
        elements.remove(selected);
        elements.add(0, selected);
        invalidate();
    }

    public void setSelectedLocked(boolean locked) {
        // With nothing selected this only redraws.
        if (selected != null) selected.locked = locked;
        invalidate();
    }

    public void updateSelectedText(String text) {
        TextElement t = getSelectedText();
        if (t == null) return;
        t.setText(text);
        // The box is refitted after the text changes, keeping the edge its alignment names.
        fitTextBoundsWithAlignment(t);
        invalidate();
    }

    public void updateSelectedTextSize(float size) {
        TextElement t = getSelectedText();
        if (t == null) return;
        t.setTextSize(size);
        fitTextBoundsWithAlignment(t);
        invalidate();
    }

    public void updateSelectedTextCurve(float curve) {
        TextElement t = getSelectedText();
        if (t == null) return;
        // The curve doesn't refit the box.
        t.setCurve(curve);
        invalidate();
    }

    /** New sticker width in canvas px; the aspect stays. */
    public void updateSelectedStickerSize(float size) {
        StickerElement s = getSelectedSticker();
        if (s == null || s.width <= 0) return;
        // Scales by the ratio of the new width to the old, so the height follows. Example: 200
        // wide set to 300 scales by 1.5; sizes below 8 become 8.
        s.scaleBy(Math.max(8f, size) / s.width);
        invalidate();
    }

    /** Sizes the text's box to its text; the edge its alignment names stays where it is. */
    public void fitTextBoundsWithAlignment(TextElement t) {
        if (t == null) return;
        // Edges and centre are read before the width changes, so the anchor is taken from the old
        // box.
        float left = t.x;
        float right = t.x + t.width;
        float cx = t.getCenterX();
        float cy = t.getCenterY();
        float natural = t.measureNaturalWidth() + 2f;
        // With auto wrap on, the width is capped at the wrap width.
        if (t.autoWrapEnabled && t.autoWrapWidth > 0) natural = Math.min(natural, t.autoWrapWidth);
        t.width = Math.max(8f, natural);
        // The layout is rebuilt before its height is read, since the width just changed.
        t.invalidateLayout();
        // The height adds the background's top and bottom padding when the background is on, and
        // is at least 8.
        t.height = Math.max(8f, t.getLayout().getHeight()
                + (t.backgroundEnabled ? t.backgroundPaddingTop + t.backgroundPaddingBottom : 0f));
        // Example: a left-aligned box at x 100, width 300, refitted to width 200 keeps x 100;
        // right-aligned keeps its right edge at 400, so x becomes 200; centred keeps its centre at
        // 250.
        if (t.alignment == TextElement.ALIGN_LEFT) t.x = left;
        else if (t.alignment == TextElement.ALIGN_RIGHT) t.x = right - t.width;
        else t.setCenterX(cx);
        // The vertical centre stays put for every alignment.
        t.setCenterY(cy);
        // Rebuilt again after the box moved so the drawn layout matches it.
        t.invalidateLayout();
        invalidate();
    }

    /** The canvas keeps no rendered copy of the page: a redraw shows the changed text at once. */
    public void clearCanvasBitmapForTemplate() {
        invalidate();
    }

    // ---------------------------------------------------------------------------------------
    // multi-select

    public boolean isMultiSelectMode() {
        return multiSelectMode;
    }

    public void setMultiSelectMode(boolean on) {
        // Turning it on carries the current selection into the list and clears the single
        // selection; turning it off only empties the list.
        multiSelectMode = on;
        multiSelected.clear();
        if (on && selected != null) multiSelected.add(selected);
        if (on) select(null);
        invalidate();
    }

    public List<EditorElement> getMultiSelected() {
        return Collections.unmodifiableList(multiSelected);
    }

    public void toggleMultiSelected(EditorElement e) {
        // remove returns false when the element is absent, so one call adds it and the next
        // removes it.
        if (!multiSelected.remove(e)) multiSelected.add(e);
        invalidate();
    }

    public void selectAll() {
        multiSelected.clear();
        // Every element is picked, hidden and locked ones included.
        multiSelected.addAll(elements);
        invalidate();
    }

    /** Joins the multi-selection into one group that moves together. */
    public void mergeMultiSelected() {
        // Fewer than two elements: nothing to join.
        if (multiSelected.size() < 2) return;
        String group = UUID.randomUUID().toString();
        // A new random group id replaces any earlier group of these elements; dragTo then moves
        // every element sharing it.
        for (EditorElement e : multiSelected) e.groupId = group;
        invalidate();
    }

    public void setMultiSelectedAlpha(int alpha) {
        for (EditorElement e : multiSelected) e.setAlpha(alpha);
        invalidate();
    }

    /**
     * Lines the multi-selection up on the first one: 0 left, 1 centre, 2 right, 3 top, 4 middle,
     * 5 bottom.
     */
    public void alignMultiSelectedToEachOther(int mode) {
        if (multiSelected.size() < 2) return;
        EditorElement ref = multiSelected.get(0);
        for (EditorElement e : multiSelected) {
            // Locked elements are skipped; the reference is assigned its own values, so it doesn't
            // move.
            if (e.locked) continue;
            switch (mode) {
                case 0: e.x = ref.x; break;
                case 1: e.setCenterX(ref.getCenterX()); break;
                // Right edges meet: x = reference right minus own width. Example: reference at x
                // 100, width 300, element width 100 gives x 300.
                case 2: e.x = ref.x + ref.width - e.width; break;
                case 3: e.y = ref.y; break;
                case 4: e.setCenterY(ref.getCenterY()); break;
                case 5: e.y = ref.y + ref.height - e.height; break;
                default: break;
            }
        }
        invalidate();
    }

    // ---------------------------------------------------------------------------------------
    // bezier mask of the selected element (the curves are edited in the BezierMaskPanel)

    public BezierMaskPanel getBezierMaskPanel() {
        // Made lazily with this view's context when none was handed in.
        if (bezierMaskPanel == null) bezierMaskPanel = new BezierMaskPanel(getContext());
        return bezierMaskPanel;
    }

    public void setBezierMaskPanel(BezierMaskPanel panel) {
        bezierMaskPanel = panel;
    }

    public boolean isEditingBezierMask() {
        return editingBezierMask;
    }

    public void startBezierMaskEdit() {
        if (selected == null) return;
        editingBezierMask = true;
        // the Mask menu's mode selector starts on drag
        bezierMode = 1;
        BezierMaskPanel panel = getBezierMaskPanel();
        // The panel starts from the element's saved curves; with none an empty line is added so
        // there is something to edit.
        panel.load(selected.bezierMaskPaths);
        if (panel.curves.isEmpty()) panel.addLine();
        invalidate();
    }

    /** Ends editing; apply keeps the curves as the element's mask. */
    public void exitBezierMaskEdit(boolean apply) {
        // The result is kept only with apply and a selection; an empty panel turns the mask off.
        if (editingBezierMask && apply && selected != null) {
            selected.bezierMaskPaths = getBezierMaskPanel().serialize();
            selected.bezierMaskEnabled = !getBezierMaskPanel().curves.isEmpty();
        }
        // Editing ends either way; without apply the element keeps its previous mask.
        editingBezierMask = false;
        invalidate();
    }

    public void setBezierMode(int mode) { bezierMode = mode; }
    public int getBezierMode() { return bezierMode; }
    public void addBezierCurve() { getBezierMaskPanel().addLine(); invalidate(); }
    public void addBezierPoint() { getBezierMaskPanel().addPoint(); invalidate(); }
    public void closeBezierPath() { getBezierMaskPanel().closeContour(); invalidate(); }
    public void openBezierPath() { getBezierMaskPanel().openContour(); invalidate(); }
    public void duplicateBezierCurve() { getBezierMaskPanel().duplicateSelected(); invalidate(); }
    public void removeBezierCurve() { getBezierMaskPanel().removeSelected(); invalidate(); }
    public void removeBezierPoint() { getBezierMaskPanel().deletePoint(); invalidate(); }
    public void rotateBezierCurve(int degrees) { getBezierMaskPanel().rotateSelected(degrees); invalidate(); }
    public void scaleBezierCurve(float factor) { getBezierMaskPanel().scaleSelected(factor); invalidate(); }
    public void selectNextBezierCurve() { getBezierMaskPanel().selectNext(); invalidate(); }
    public void selectPreviousBezierCurve() { getBezierMaskPanel().selectPrevious(); invalidate(); }

    // ---------------------------------------------------------------------------------------
    // image reloads

    public static AtomicBoolean getCancelledFlag(LogoEditorView view) {
        // Hands out the flag that cancelImageReloads sets and reloadImages clears.
        return view.cancelled;
    }

    public void cancelImageReloads() {
        cancelled.set(true);
    }

    // ---------------------------------------------------------------------------------------
    // state (save / restore / undo)

    /** The element's saved form, as the page state writes it. */
    public static JSONObject elementToJson(EditorElement e) {
        // Uses the page serialiser: a snapshot with just this element is written, and the
        // element's entry is taken back out.
        EditorStateSnapshot snap = new EditorStateSnapshot();
        if (e instanceof TextElement) snap.texts.add((TextElement) e);
        else if (e instanceof StickerElement) snap.stickers.add((StickerElement) e);
        else if (e instanceof FrameElement) {
            ((FrameElement) e).syncOutline();
            // The outline is synced first so the written frame carries it.
            snap.frames.add((FrameElement) e);
        }
        JSONObject json = new LogoEditorState(snap, 0).toJson();
        // The array is picked by the element's class; null comes back if the entry is missing.
        JSONArray list = json.optJSONArray(e instanceof TextElement ? "texts" : e instanceof StickerElement ? "stickers" : "frames");
        return list != null ? list.optJSONObject(0) : null;
    }

    /** A copy of the element through its saved form; bitmaps are shared. */
    public static EditorElement copyOf(EditorElement e) {
        JSONObject json = elementToJson(e);
        if (json == null) return null;
        if (e instanceof TextElement) return TextElement.fromJson(json);
        if (e instanceof StickerElement) {
            StickerElement copy = StickerElement.fromJson(json);
            // Bitmaps and the bezier and saved states aren't in the JSON, so they are shared with
            // the source; the type is copied back as well.
            copy.bitmap = ((StickerElement) e).bitmap;
            copy.type = e.type;
            copy.bezierState = ((StickerElement) e).bezierState;
            copy.savedState = ((StickerElement) e).savedState;
            return copy;
        }
        FrameElement f = (FrameElement) e;
        FrameElement copy = FrameElement.fromJson(json);
        copy.frameBitmap = f.frameBitmap;
        copy.maskBitmap = f.maskBitmap;
        // The frame image is rebuilt from its base JSON, bitmap and content offset and scale, only
        // when the copy read content back.
        if (f.getImage() != null && copy.content != null) {
            ImageElement image = new ImageElement();
            image.readBase(f.getImage().toJson());
            image.bitmap = f.getImage().bitmap;
            image.contentOffsetX = f.getImage().contentOffsetX;
            image.contentOffsetY = f.getImage().contentOffsetY;
            image.contentScale = f.getImage().contentScale;
            copy.setImage(image);
        }
        // Slot masks and photos are shared for the slots that both frames have.
        for (int i = 0; i < copy.slots.size() && i < f.slots.size(); i++) {
            copy.slots.get(i).maskBitmap = f.slots.get(i).maskBitmap;
            copy.slots.get(i).imageElement = f.slots.get(i).imageElement;
        }
        return copy;
    }

    @Override
    public LogoEditorState captureState(String description) {
        EditorStateSnapshot snap = new EditorStateSnapshot();
        snap.timestamp = System.currentTimeMillis();
        snap.description = description;
        BackgroundImage bg = backgroundImage;
        snap.canvasWidth = bg.width;
        snap.canvasHeight = bg.height;
        // The colour is written as #AARRGGBB, which applyBackground parses back with
        // Color.parseColor.
        snap.backgroundColor = String.format("#%08X", bg.color);
        snap.backgroundImage = bg.getImagePath();
        snap.backgroundType = bg.type;
        snap.backgroundGradientJson = bg.gradient != null ? bg.gradient.serialize() : null;
        snap.backgroundRotation = bg.rotation;
        snap.backgroundBitmapPortion = LogoEditorState.serializeRectF(bg.bounds);
        snap.backgroundCircular = bg.clipToShape;
        snap.backgroundFlipH = bg.flipHorizontal;
        snap.backgroundFlipV = bg.flipVertical;
        snap.backgroundActualWidth = bg.actualWidth;
        snap.backgroundActualHeight = bg.actualHeight;
        snap.backgroundForcedDims = bg.forcedDims;
        // Effects are only recorded when a holder is attached; otherwise the snapshot keeps its
        // defaults.
        if (backgroundHolder != null) {
            snap.effectBrightness = backgroundHolder.getBrightness();
            snap.effectContrast = backgroundHolder.getContrast();
            snap.effectSaturation = backgroundHolder.getSaturation();
            snap.effectHue = backgroundHolder.getHue();
        }
        for (int i = 0; i < elements.size(); i++) {
            EditorElement e = elements.get(i);
            // order records the z-index so applyState can merge the three separate lists back into
            // one stack.
            e.order = i;
            if (e instanceof TextElement) snap.texts.add((TextElement) e);
            else if (e instanceof StickerElement) snap.stickers.add((StickerElement) e);
            else if (e instanceof FrameElement) {
                ((FrameElement) e).syncOutline();
                // The frame's image is put into content so it is written with the frame.
                if (((FrameElement) e).getImage() != null) ((FrameElement) e).content = ((FrameElement) e).getImage();
                snap.frames.add((FrameElement) e);
            }
        }
        // a deep copy, so later edits don't reach the recorded state
        return LogoEditorState.fromJson(new LogoEditorState(snap, 0).toJson());
    }

    /** Replaces the page's canvas, background and elements with the state's. */
    @Override
    public void applyState(LogoEditorState state) {
        if (state == null) return;
        // Current elements by id, so restored ones can take their bitmaps and states back.
        Map<Integer, EditorElement> old = new HashMap<>();
        for (EditorElement e : elements) old.put(e.id, e);
        // The selection is found again by id once the elements are rebuilt.
        int selectedId = selected != null ? selected.id : -1;
        elements.clear();
        multiSelected.clear();
        int oldWidth = backgroundImage.width;
        int oldHeight = backgroundImage.height;
        // The background comes first because it sets the canvas size the restored elements use.
        applyBackground(state);
        List<EditorElement> restored = new ArrayList<>();
        // Texts are rebuilt from their JSON form, so the page and the state don't share text
        // objects.
        for (TextElement t : state.getTexts()) restored.add(TextElement.fromJson(elementToJson(t)));
        for (StickerElement s : state.getStickers()) {
            // Each sticker is rebuilt from its JSON; a sticker that had the same id before is
            // matched to take back its bitmap and states.
            StickerElement copy = StickerElement.fromJson(s.toJson());
            EditorElement before = old.get(copy.id);
            if (before instanceof StickerElement) {
                // a sticker re-rendered since (an edited shape) takes its image file back
                if (java.util.Objects.equals(((StickerElement) before).sourceUri, copy.sourceUri)) {
                    copy.bitmap = ((StickerElement) before).bitmap;
                } else {
                    loadStickerBitmap(copy);
                }
                copy.bezierState = ((StickerElement) before).bezierState;
                copy.savedState = ((StickerElement) before).savedState;
            }
            // Fallbacks in turn: the id's last known bitmap, then the file on disk, decoded on
            // this thread.
            if (copy.bitmap == null) copy.bitmap = bitmapsById.get(copy.id);
            if (copy.bitmap == null) loadStickerBitmap(copy);
            restored.add(copy);
        }
        for (FrameElement f : state.getFrames()) {
            FrameElement copy = FrameElement.fromJson(elementToJson(f));
            EditorElement before = old.get(copy.id);
            if (before instanceof FrameElement) {
                FrameElement b = (FrameElement) before;
                copy.frameBitmap = b.frameBitmap;
                copy.maskBitmap = b.maskBitmap;
                // the same image keeps its bitmap; another one loads from its address (reloadMissingImages)
                if (copy.content != null && b.getImage() != null && java.util.Objects.equals(copy.content.sourceUri, b.getImage().sourceUri)) {
                    // The restored content is reused when it is already an image; otherwise a new
                    // image carries the old bitmap.
                    ImageElement image = copy.content instanceof ImageElement ? (ImageElement) copy.content : new ImageElement();
                    image.bitmap = b.getImage().bitmap;
                    copy.setImage(image);
                }
                for (int i = 0; i < copy.slots.size() && i < b.slots.size(); i++) {
                    copy.slots.get(i).maskBitmap = b.slots.get(i).maskBitmap;
                    ImageElement photo = b.slots.get(i).imageElement;
                    StickerElement saved = copy.slots.get(i).content;
                    // A slot keeps its old photo only when the saved slot content points at the
                    // same source.
                    if (photo != null && saved != null && java.util.Objects.equals(saved.sourceUri, photo.sourceUri)) copy.slots.get(i).imageElement = photo;
                }
            }
            restored.add(copy);
        }
        // A stable sort by order rebuilds one z-order out of the three lists.
        Collections.sort(restored, (a, b) -> Integer.compare(a.order, b.order));
        for (EditorElement e : restored) {
            elements.add(e);
            // nextId is raised past every restored id so later additions get unused ids.
            nextId = Math.max(nextId, e.id + 1);
        }
        // A layout pass only when the canvas size changed.
        if (oldWidth != backgroundImage.width || oldHeight != backgroundImage.height) requestLayout();
        selected = null;
        contentFrame = null;
        EditorElement again = findById(selectedId);
        if (again != null) {
            selected = again;
            again.selected = true;
        }
        // The listener hears the restored selection, or null when that id is gone.
        if (selectionListener != null) selectionListener.onElementSelected(selected, selected != null ? selected.type : null);
        invalidate();
    }

    private void applyBackground(LogoEditorState state) {
        // A new background object replaces the old one, so nothing of the previous background
        // leaks into the restored state.
        BackgroundImage bg = new BackgroundImage(state.getCanvasWidth(), state.getCanvasHeight());
        try {
            // An unparsable or missing colour falls back to white.
            bg.color = Color.parseColor(state.getBackgroundColor());
        } catch (Exception e) {
            bg.color = Color.WHITE;
        }
        // Type 0 counts as a colour background.
        bg.type = state.getBackgroundType() == 0 ? BackgroundImage.TYPE_COLOR : state.getBackgroundType();
        bg.fillType = bg.type == BackgroundImage.TYPE_GRADIENT ? BackgroundImage.TYPE_GRADIENT : BackgroundImage.TYPE_COLOR;
        String gradient = state.getBackgroundGradientJson();
        if (gradient != null && !gradient.isEmpty()) bg.gradient = new Gradient(gradient);
        String image = state.getBackgroundImage();
        // An image type without an image path falls back to a colour background.
        if (image != null && !image.isEmpty()) bg.source = media.ImageSource.of(image);
        else if (bg.type == BackgroundImage.TYPE_IMAGE) bg.type = BackgroundImage.TYPE_COLOR;
        bg.rotation = state.getBackgroundRotation();
        RectF portion = LogoEditorState.deserializeRectF(state.getBackgroundBitmapPortion());
        if (portion != null) bg.bounds = portion;
        bg.clipToShape = state.isBackgroundCircular();
        bg.flipHorizontal = state.isBackgroundFlipH();
        bg.flipVertical = state.isBackgroundFlipV();
        bg.actualWidth = state.getBackgroundActualWidth();
        bg.actualHeight = state.getBackgroundActualHeight();
        bg.forcedDims = state.isBackgroundForcedDims();
        // Marked dirty so its image is prepared again.
        bg.dirty = true;
        backgroundImage = bg;
        rememberCanvasSize();
        if (backgroundHolder != null) {
            backgroundHolder.setUsedImage(bg);
            backgroundHolder.setBrightness(state.getEffectBrightness());
            backgroundHolder.setContrast(state.getEffectContrast());
            backgroundHolder.setSaturation(state.getEffectSaturation());
            backgroundHolder.setHue(state.getEffectHue());
            backgroundHolder.invalidate();
        }
    }

    /** Decodes a sticker's saved image file (an imported or downloaded image). */
    private void loadStickerBitmap(StickerElement s) {
        if (s.sourceUri == null) return;
        File file = new File(s.sourceUri.startsWith("file://") ? s.sourceUri.substring(7) : s.sourceUri);
        if (file.isFile()) {
            s.bitmap = pe.ViewUtils.decodeFile(1, file.getAbsolutePath());
            if (s.bitmap != null) bitmapsById.put(s.id, s.bitmap);
        }
    }

    // ---------------------------------------------------------------------------------------
    // templates: a side's document becomes elements

    /** Builds the page from a template side; a saved editor state in it wins over its lists. */
    public void loadTemplate(LogoApiResponse response) {
        String state = response.getEditorStateJson();
        // A saved editor state that parses wins whole; any parse failure falls through to building
        // from the lists.
        if (state != null && !state.isEmpty()) {
            try {
                LogoEditorState saved = LogoEditorState.fromJson(new JSONObject(state));
                if (saved != null) {
                    applyState(saved);
                    return;
                }
            } catch (Exception e) {
                // not a usable state: the lists below give the design
            }
        }
        loadTemplate(response.getCanvasWidth(), response.getCanvasHeight(), response.getBackgroundColor(),
                response.getBackgroundImage(), response.getBackgroundType(), response.getTextInfo(),
                response.getStickerInfo(), response.getFrameInfo());
    }

    /**
     * Canvas, background and the elements of the lists (positions and sizes in percent of the
     * canvas), stacked by their order. Sticker, frame and background images load in the background.
     */
    public void loadTemplate(int canvasWidth, int canvasHeight, String backgroundColor, String backgroundImagePath,
                             int backgroundType, List<TextInfo> texts, List<StickerInfo> stickers, List<FrameInfo> frames) {
        // The page is cleared without telling the selection listener.
        elements.clear();
        multiSelected.clear();
        selected = null;
        contentFrame = null;
        // A missing or non-positive dimension becomes 800.
        BackgroundImage bg = new BackgroundImage(canvasWidth > 0 ? canvasWidth : 800, canvasHeight > 0 ? canvasHeight : 800);
        bg.color = parseColor(backgroundColor, Color.WHITE);
        backgroundImage = bg;
        rememberCanvasSize();
        if (backgroundHolder != null) backgroundHolder.setUsedImage(bg);
        // An image background is only loaded for the image type with a non-empty path; otherwise
        // the colour shows.
        if (backgroundType == BackgroundImage.TYPE_IMAGE && backgroundImagePath != null && !backgroundImagePath.isEmpty()) {
            loadBackgroundImage(bg, backgroundImagePath);
        }
        List<EditorElement> built = new ArrayList<>();
        if (texts != null) for (TextInfo t : texts) built.add(textOf(t));
        if (stickers != null) for (StickerInfo s : stickers) built.add(stickerOf(s));
        if (frames != null) for (FrameInfo f : frames) built.add(frameOf(f));
        // Sorting before adding makes the z-order follow the template's order across all three
        // kinds of element.
        Collections.sort(built, (a, b) -> Integer.compare(a.order, b.order));
        // addElement keeps ids unique: a template id already in use gets a new one.
        for (EditorElement e : built) addElement(e);
        requestLayout();
        invalidate();
    }

    /**
     * Converts a percent of a length to pixels; 25 percent of 1080 is 270.
     */
    private float px(float percent, float size) {
        return percent / 100f * size;
    }

    private TextElement textOf(TextInfo info) {
        float w = getCanvasWidth();
        float h = getCanvasHeight();
        TextElement t = new TextElement(info.getText());
        t.id = info.getId();
        t.order = info.getOrder();
        t.fontFamily = info.getFontFamily();
        t.color = parseColor(info.getTxtColor(), Color.BLACK);
        t.alpha = info.getAlpha();
        t.alignment = info.getTxtAlign();
        // A size of 0 or less becomes 20.
        t.textSize = info.getTextSizeRaw() > 0 ? info.getTextSizeRaw() : 20f;
        t.allCaps = info.isAllCaps() || info.isCaps();
        t.bold = info.isBold();
        t.italic = info.isItalic();
        t.underline = info.isUnderline();
        t.letterSpacing = info.getLetterSpacing();
        t.lineSpacing = info.getLineSpacing();
        t.locked = info.isLocked();
        t.rotation = info.getRotation();
        // A fill type of 0 or less becomes 1, as for the stroke and background fill types below.
        t.fillType = info.getFillType() > 0 ? info.getFillType() : 1;
        t.textGradient = gradientOf(info.getTextGradientJson());
        t.strokeEnabled = info.isStrokeEnabled();
        t.strokeColor = info.getStrokeColorInt();
        t.strokeWidth = info.getStrokeWidth();
        t.strokeFillType = info.getStrokeFillType() > 0 ? info.getStrokeFillType() : 1;
        t.strokeGradient = gradientOf(info.getStrokeGradientJson());
        t.colorSpans = ColorStopList.fromJson(info.getColorSpansJson());
        t.boldSpans = ColorStopList.fromJson(info.getBoldSpansJson());
        t.italicSpans = ColorStopList.fromJson(info.getItalicSpansJson());
        t.underlineSpans = ColorStopList.fromJson(info.getUnderlineSpansJson());
        t.fontSpans = ColorStopList.fromJson(info.getFontSpansJson());
        t.textCurve = info.getTextCurve();
        t.autoWrapEnabled = info.isAutoWrapEnabled();
        t.autoWrapWidth = info.getAutoWrapWidth();
        t.maxAutoWrapWidth = info.getMaxAutoWrapWidth();
        t.shadowEnabled = info.isShadowEnabled();
        t.shadowOffsetX = info.getShadowOffsetX();
        t.shadowOffsetY = info.getShadowOffsetY();
        t.shadowBlur = info.getShadowBlur();
        t.shadowColor = info.getShadowColorInt();
        t.shadowOpacity = info.getShadowOpacity();
        t.threeDEnabled = info.isThreeDEnabled();
        t.threeDDepth = info.getThreeDDepth();
        t.threeDRotationX = info.getThreeDRotationX();
        t.threeDRotationY = info.getThreeDRotationY();
        t.threeDViewType = info.getThreeDViewType();
        t.threeDObliqueAngle = info.getThreeDObliqueAngle();
        t.threeDDepthDarken = info.getThreeDDepthDarken();
        t.threeDQuality = info.getThreeDQuality();
        t.threeDStrokeInclude = info.isThreeDStrokeInclude();
        t.threeDDepthFillType = info.getThreeDDepthFillType();
        t.threeDDepthColorFill = info.getThreeDDepthColorFillInt();
        t.threeDDepthColorAutomatic = info.isThreeDDepthColorAutomatic();
        t.threeDDepthGradient = gradientOf(info.getThreeDDepthGradientJson());
        t.threeDLightingEnabled = info.isThreeDLightingEnabled();
        t.embossLightAngle = info.getEmbossLightAngle();
        t.threeDLightingIntensity = info.getThreeDLightingIntensity();
        t.threeDLightingShadow = info.getThreeDLightingShadow();
        t.threeDLightingSpecularHardness = info.getThreeDLightingSpecularHardness();
        t.shadow3dEnabled = info.isShadow3DEnabled();
        t.shadow3dColor = info.getShadow3DColorInt();
        t.shadow3dTransparency = info.getShadow3DTransparency();
        t.shadow3dRadius = info.getShadow3DRadius();
        t.shadow3dExpand = info.getShadow3DExpand();
        t.embossEnabled = info.isEmbossEnabled();
        t.embossIntensity = info.getEmbossIntensity();
        t.embossAmbient = info.getEmbossAmbient();
        t.embossHardness = info.getEmbossHardness();
        t.embossBevel = info.getEmbossBevel();
        t.embossIncludeStroke = info.isEmbossIncludeStroke();
        t.reflectionEnabled = info.isReflectionEnabled();
        t.reflectionDy = info.getReflectionDy();
        t.textOpacity = info.getTextOpacity();
        t.opacityIncludeShadow = info.isOpacityIncludeShadow();
        t.backgroundEnabled = info.isBackgroundEnabled();
        t.backgroundFillType = info.getBackgroundFillType() > 0 ? info.getBackgroundFillType() : 1;
        t.backgroundColor = info.getBackgroundColorInt();
        t.backgroundGradient = gradientOf(info.getBackgroundGradientJson());
        t.backgroundPaddingLeft = info.getBackgroundPaddingLeft();
        t.backgroundPaddingRight = info.getBackgroundPaddingRight();
        t.backgroundPaddingTop = info.getBackgroundPaddingTop();
        t.backgroundPaddingBottom = info.getBackgroundPaddingBottom();
        t.backgroundBorderRadius = info.getBackgroundBorderRadius();
        // Position is the box's top-left corner, in percent of the canvas width and height.
        t.x = px(info.getXPosPercent(), w);
        t.y = px(info.getYPosPercent(), h);
        // With a box in the template, its width is a percent of the canvas width and its height a
        // percent of the canvas height.
        if (info.getWidthPercent() > 0 && info.getHeightPercent() > 0) {
            t.width = px(info.getWidthPercent(), w);
            t.height = px(info.getHeightPercent(), h);
            // the box gives the room: a text that doesn't fit it at its size is made smaller
            if (t.measureNaturalWidth() > t.width || t.getLayout().getHeight() > t.height) t.fitTextSizeToBox();
        } else {
            // Without a box the text is sized to its content, as addNewText does.
            t.width = t.measureNaturalWidth() + 2f;
            t.invalidateLayout();
            t.height = t.getLayout().getHeight();
        }
        // Rebuilt after sizing so the drawn layout matches the final box.
        t.invalidateLayout();
        return t;
    }

    private ImageElement stickerOf(StickerInfo info) {
        float w = getCanvasWidth();
        float h = getCanvasHeight();
        ImageElement s = new ImageElement();
        s.id = info.getId();
        // Every load gets a fresh uid; only the id comes from the template.
        s.uid = UUID.randomUUID().toString();
        s.order = info.getOrder();
        s.x = px(info.getXPosPercent(), w);
        s.y = px(info.getYPosPercent(), h);
        // Width and height are at least 8 px even when the template gives 0.
        s.width = Math.max(8f, px(info.getWidthPercent(), w));
        s.height = Math.max(8f, px(info.getHeightPercent(), h));
        s.rotation = info.getRotation();
        s.locked = info.isLocked();
        s.alpha = info.getAlpha();
        s.tintEnabled = info.isTintEnabled();
        s.tintColor = info.getColorTint();
        s.strokeEnabled = info.isStrokeEnabled();
        s.strokeColor = info.getStrokeColor();
        // Stroke width and the colour adjustments below are rounded to whole numbers.
        s.strokeWidth = Math.round(info.getStrokeWidth());
        s.shadowEnabled = info.isShadowEnabled();
        s.shadowColor = info.getShadowColor();
        s.shadowOpacity = info.getShadowOpacity();
        s.setShadowBlurRadius(info.getShadowBlur());
        s.setShadowOffsetX(info.getShadowOffsetX());
        s.setShadowOffsetY(info.getShadowOffsetY());
        s.flipH = info.isFlippedHorizontal();
        s.flipV = info.isFlippedVertical();
        s.hue = Math.round(info.getHueShift());
        s.hueEnabled = info.isUseHueColoring();
        s.brightness = Math.round(info.getBrightness());
        s.contrast = Math.round(info.getContrast());
        s.saturation = Math.round(info.getSaturation());
        s.fillType = info.getFillType() > 0 ? info.getFillType() : 1;
        s.gradient = gradientOf(info.getGradientJson());
        s.removeColorEnabled = info.isRemoveColorEnabled();
        s.removeColorBlur = info.getRemoveColorBlur();
        s.isThreeDEnabled = info.isThreeDEnabled();
        s.threeDViewType = info.getThreeDViewType();
        s.threeDDepth = info.getThreeDDepth();
        s.threeDDepthDarken = info.getThreeDDepthDarken();
        s.isThreeDStrokeInclude = info.isThreeDStrokeInclude();
        s.threeDDepthFillType = info.getThreeDDepthFillType();
        s.threeDDepthColorFill = info.getThreeDDepthColorFill();
        s.isThreeDDepthColorAutomatic = info.isThreeDDepthColorAutomatic();
        s.threeDDepthGradientFill = gradientOf(info.getThreeDDepthGradientJson());
        s.threeDRotationX = info.getThreeDRotationX();
        s.threeDRotationY = info.getThreeDRotationY();
        s.threeDObliqueAngle = info.getThreeDObliqueAngle();
        s.isThreeDLightingEnabled = info.isThreeDLightingEnabled();
        s.threeDLightAngle = info.getEmbossLightAngle();
        s.threeDLightingIntensity = info.getThreeDLightingIntensity();
        s.threeDLightingShadow = info.getThreeDLightingShadow();
        s.threeDLightingSpecularHardness = info.getThreeDLightingSpecularHardness();
        // The image arrives later on the main thread, so the sticker has no bitmap until then; a
        // bare name missing locally is fetched from the sticker folder.
        fetchImage(info.getStImage(), "/images/stickers/", (bitmap, path) -> {
            s.bitmap = bitmap;
            s.sourceUri = path;
            bitmapsById.put(s.id, bitmap);
        });
        return s;
    }

    private FrameElement frameOf(FrameInfo info) {
        float w = getCanvasWidth();
        float h = getCanvasHeight();
        FrameElement f = new FrameElement();
        f.id = info.getId();
        f.order = info.getOrder();
        f.x = px(info.getXPosPercent(), w);
        f.y = px(info.getYPosPercent(), h);
        f.width = Math.max(8f, px(info.getWidthPercent(), w));
        f.height = Math.max(8f, px(info.getHeightPercent(), h));
        f.rotation = info.getRotation();
        f.locked = info.isLocked();
        f.frameType = info.getFrameType();
        f.frameImageUrl = info.getFrameImage();
        f.maskImageUrl = info.getMaskImage();
        // Frame and mask images get no server folder, so a bare name is only looked for in the
        // cache and the assets.
        fetchImage(f.frameImageUrl, (bitmap, path) -> f.frameBitmap = bitmap);
        fetchImage(f.maskImageUrl, (bitmap, path) -> f.maskBitmap = bitmap);
        if (info.hasContent()) {
            ImageElement content = new ImageElement();
            content.type = "frame_content";
            // Content offsets are percent of the frame's own size; 10 percent of a 400-wide frame
            // is 40 px.
            content.contentOffsetX = px(info.getContentXOffset(), f.width);
            content.contentOffsetY = px(info.getContentYOffset(), f.height);
            // A content scale of 0 or less becomes 1.
            content.contentScale = info.getContentScale() > 0 ? info.getContentScale() : 1f;
            f.setImage(content);
            fetchImage(info.getContentImage(), (bitmap, path) -> {
                content.bitmap = bitmap;
                content.sourceUri = path;
            });
        }
        return f;
    }

    private void loadBackgroundImage(BackgroundImage bg, String path) {
        // A bundled asset name is set directly with its size read from the asset, with no
        // decoding; URLs, absolute paths and other names are fetched.
        if (!path.startsWith("http://") && !path.startsWith("https://") && !new File(path).isAbsolute()
                && assetExists(getContext(), path)) {
            // a bundled texture, by its asset name
            int[] size = pe.ViewUtils.getAssetImageSize(getContext(), path);
            bg.setImage(path, size[0], size[1]);
            return;
        }
        fetchImage(path, "/images/backgrounds/", (bitmap, file) -> {
            // The background gets the cached file path and the bitmap's size; the bitmap itself
            // isn't kept here.
            bg.setImage(file, bitmap.getWidth(), bitmap.getHeight());
            if (backgroundHolder != null) backgroundHolder.invalidate();
        });
    }

    private static int parseColor(String value, int fallback) {
        if (value == null || value.isEmpty()) return fallback;
        try {
            // A missing # is added, so values with and without it parse; anything unparsable gives
            // the fallback.
            return Color.parseColor(value.startsWith("#") ? value : "#" + value);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static Gradient gradientOf(String json) {
        // The literal text "null" counts as no gradient, like null and empty.
        return json == null || json.isEmpty() || "null".equals(json) ? null : new Gradient(json);
    }

    private interface ImageResult {
        void onLoaded(Bitmap bitmap, String path);
    }

    /** True while template images are still loading. */
    public boolean isLoadingImages() {
        // Counts only template loads through fetchImage, not reloadImages.
        return pendingImages.get() > 0;
    }

    /** Run once every template image has arrived (at once when none is loading). */
    public void setOnImagesLoaded(Runnable runnable) {
        onImagesLoaded = runnable;
        // With nothing loading it runs at once on the caller's thread; it stays set, so it also
        // runs each time a later batch of loads finishes.
        if (runnable != null && pendingImages.get() == 0) runnable.run();
    }

    /**
     * Loads an image off the main thread: a URL is kept in filesDir/editor_images (so a saved
     * design finds it again), a file path is read as it is, a bare name is looked up there and in
     * the assets. The result is applied on the main thread.
     */
    private void fetchImage(String ref, ImageResult result) {
        fetchImage(ref, null, result);
    }

    /** A bare name not found here is fetched from the content server's folder for its kind. */
    private void fetchImage(String ref, String serverFolder, ImageResult result) {
        // An empty reference is not counted and no result callback runs.
        if (ref == null || ref.isEmpty()) return;
        // Counted before the task is queued, so isLoadingImages is true at once; the post below
        // decrements it whether or not the load worked.
        pendingImages.incrementAndGet();
        // The folder and the application context are taken on the calling thread, before the
        // worker runs.
        File dir = new File(getContext().getFilesDir(), "editor_images");
        Context context = getContext().getApplicationContext();
        imageExecutor.execute(() -> {
            Bitmap bitmap = null;
            String path = null;
            try {
                File file;
                if (ref.startsWith("http://") || ref.startsWith("https://")) {
                    // Cache name: the URL's hash in hex, an underscore, then the last segment of
                    // the URL path; same-named files from different URLs stay apart, and a second
                    // load reuses the file.
                    file = new File(dir, Integer.toHexString(ref.hashCode()) + "_" + new File(new URL(ref).getPath()).getName());
                    if (!file.isFile()) download(ref, file);
                } else if (new File(ref).isAbsolute()) {
                    file = new File(ref);
                } else {
                    file = new File(dir, ref);
                    // A bare name is looked up in the cache folder first and downloaded only when
                    // it is neither cached nor a bundled asset, and only when a server folder was
                    // given.
                    if (!file.isFile() && serverFolder != null && !assetExists(context, ref)) {
                        download(com.bumptech.glide.g.serverOrigin() + serverFolder + ref, file);
                    }
                }
                if (file.isFile()) {
                    bitmap = pe.ViewUtils.decodeFile(1, file.getAbsolutePath());
                    path = file.getAbsolutePath();
                } else {
                    // Not a file: read as an asset; if that fails too, the exception is caught
                    // below and no bitmap results.
                    try (InputStream in = context.getAssets().open(ref)) {
                        bitmap = BitmapFactory.decodeStream(in);
                        path = ref;
                    }
                }
            } catch (Exception e) {
                bitmap = null;
            }
            Bitmap loaded = bitmap;
            String loadedPath = path;
            // the view may not be attached yet: its own post would wait for that
            mainHandler.post(() -> {
                // The result is applied only when a bitmap was loaded; the redraw and the count
                // happen either way.
                if (loaded != null) result.onLoaded(loaded, loadedPath);
                invalidate();
                // The load that brings the count to zero runs onImagesLoaded.
                if (pendingImages.decrementAndGet() == 0 && onImagesLoaded != null) onImagesLoaded.run();
            });
        });
    }

    private static boolean assetExists(Context context, String name) {
        // The asset is opened and closed just to see whether it exists.
        try (InputStream in = context.getAssets().open(name)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void download(String url, File target) throws Exception {
        target.getParentFile().mkdirs();
        // Data goes to a uniquely named .part file and is renamed when complete, so a half
        // download never sits at the target name and two downloads of one file don't share a part
        // file.
        File part = new File(target.getParentFile(), target.getName() + "." + UUID.randomUUID() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 seconds to connect and 30 seconds between reads; a timeout ends the download with an
        // exception.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } catch (Exception e) {
            // A failed transfer deletes the part file and rethrows to the caller.
            part.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
        // The rename can fail when another download already made the target; the part is then
        // dropped, the existing file is kept, and only a missing target is an error.
        if (!part.renameTo(target)) {
            part.delete();
            if (!target.isFile()) throw new java.io.IOException("Download not saved");
        }
    }

    /** Loads every sticker's image file again (after a memory trim); one redraw at the end. */
    public void reloadImages() {
        // A new run clears the flag that cancelImageReloads set.
        cancelled.set(false);
        List<ImageReloadTask> tasks = new ArrayList<>();
        for (StickerElement s : getStickers()) {
            // Only stickers whose sourceUri names an existing file get a task.
            if (s.sourceUri != null && new File(s.sourceUri).isFile()) tasks.add(new ImageReloadTask(s, s.type, s.sourceUri));
        }
        // One-element arrays act as counters shared by every callback of this run, together with
        // the task count.
        int[] success = {0};
        int[] completed = {0};
        for (ImageReloadTask task : tasks) {
            ImageReloadCallback callback = new ImageReloadCallback(this, task, success, completed, tasks.size());
            imageExecutor.execute(() -> {
                // Each file is decoded on the pool; the callback gets the bitmap, or an error when
                // decoding gave null.
                Bitmap b = pe.ViewUtils.decodeFile(1, task.path);
                if (b != null) callback.onImageLoaded(b, task.path);
                else callback.onImageError(new java.io.IOException("Unreadable image"), task.path);
            });
        }
    }

    // ---------------------------------------------------------------------------------------
    // drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ScaleInfo s = getScaleInfo();
        // The canvas is mapped so elements draw in canvas pixels inside the fitted, centred area.
        int save = canvas.save();
        canvas.translate(s.canvasLeft, s.canvasTop);
        canvas.scale(s.scaleX, s.scaleY);
        // Anything outside the canvas is clipped away.
        canvas.clipRect(0, 0, getCanvasWidth(), getCanvasHeight());
        drawElements(canvas);
        // Guides and the selection draw over the elements in canvas units, with widths divided by
        // the scale so they stay the same on screen.
        drawGuides(canvas, s.scaleX);
        drawSelection(canvas, s.scaleX);
        canvas.restoreToCount(save);
        // The mask panel draws after restore, in view pixels, over the selected element's
        // unrotated box.
        if (editingBezierMask && selected != null && bezierMaskPanel != null) {
            bezierMaskPanel.setCanvasBounds(new RectF(s.canvasLeft + selected.x * s.scaleX, s.canvasTop + selected.y * s.scaleY,
                    s.canvasLeft + (selected.x + selected.width) * s.scaleX, s.canvasTop + (selected.y + selected.height) * s.scaleY));
            bezierMaskPanel.draw(canvas);
        }
    }

    /** Draws every visible element in z-order, each inside its mask when it has one. */
    public void drawElements(Canvas canvas) {
        for (EditorElement e : elements) {
            // while the Mask menu is open the element shows the curves being edited
            String paths = editingBezierMask && e == selected && bezierMaskPanel != null ? bezierMaskPanel.serialize() : e.bezierMaskPaths;
            if (e.bezierMaskEnabled && paths != null) {
                int save = canvas.save();
                // The mask path is built at the element's size, moved to its corner plus the mask
                // offset, then rotated with the element about its centre.
                Path mask = BezierMaskPanel.toPath(paths, e.width, e.height);
                mask.offset(e.x + e.maskOffsetX, e.y + e.maskOffsetY);
                Matrix m = new Matrix();
                m.postRotate(e.rotation, e.getCenterX(), e.getCenterY());
                mask.transform(m);
                // bezierMaskIn keeps what is inside the path; otherwise the inside is cut out.
                if (e.bezierMaskIn) canvas.clipPath(mask);
                else canvas.clipOutPath(mask);
                e.draw(canvas);
                // The clip is undone so it doesn't reach the next element.
                canvas.restoreToCount(save);
            } else {
                e.draw(canvas);
            }
        }
    }

    /** The page as a bitmap: background colour or gradient (the holder's image when shown) and elements. */
    public Bitmap renderToBitmap(float scale) {
        // Output size is the canvas size times scale, at least 1 px; 1080x600 at 0.5 gives
        // 540x300.
        int w = Math.max(1, Math.round(getCanvasWidth() * scale));
        int h = Math.max(1, Math.round(getCanvasHeight() * scale));
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        RectF all = new RectF(0, 0, w, h);
        // A gradient fills the whole bitmap in output pixels.
        if (backgroundImage.type == BackgroundImage.TYPE_GRADIENT && backgroundImage.gradient != null) {
            p.setShader(backgroundImage.gradient.createShader(all));
            c.drawRect(all, p);
            p.setShader(null);
        } else if (backgroundImage.type == BackgroundImage.TYPE_IMAGE && backgroundHolder != null
                && backgroundHolder.getCurrentBitmap() != null) {
            // The holder's own drawing is stretched over white from its view size to the output
            // size.
            c.drawColor(Color.WHITE);
            int save = c.save();
            c.scale(w / (float) Math.max(1, backgroundHolder.getWidth()), h / (float) Math.max(1, backgroundHolder.getHeight()));
            backgroundHolder.draw(c);
            c.restoreToCount(save);
        } else {
            c.drawColor(backgroundImage.color);
        }
        // Elements are in canvas pixels, so scaling by scale maps them into the output; the
        // background was already drawn in output pixels.
        c.scale(scale, scale);
        drawElements(c);
        return out;
    }

    private void drawGuides(Canvas canvas, float scale) {
        float w = getCanvasWidth();
        float h = getCanvasHeight();
        // Widths are divided by the scale so lines stay 1 view pixel wide.
        guidePaint.setStrokeWidth(1f / scale);
        if (gridLinesEnabled) {
            // Seven lines each way split the canvas into an 8 by 8 grid.
            for (int i = 1; i < 8; i++) {
                canvas.drawLine(w * i / 8f, 0, w * i / 8f, h, guidePaint);
                canvas.drawLine(0, h * i / 8f, w, h * i / 8f, guidePaint);
            }
        }
        if (safeAreaEnabled) {
            // The safe area is inset by 5 percent of the smaller side; 1080x600 gives 30 px.
            float inset = Math.min(w, h) * 0.05f;
            Paint dashed = new Paint(guidePaint);
            dashed.setColor(0xAAFF5722);
            dashed.setPathEffect(new DashPathEffect(new float[]{10f / scale, 6f / scale}, 0f));
            canvas.drawRect(inset, inset, w - inset, h - inset, dashed);
        }
        snapPaint.setStrokeWidth(2f / scale);
        // Snap lines only show during a drag, along the canvas centre lines.
        if (touchMode == MODE_DRAG && snappedX) canvas.drawLine(w / 2f, 0, w / 2f, h, snapPaint);
        if (touchMode == MODE_DRAG && snappedY) canvas.drawLine(0, h / 2f, w, h / 2f, snapPaint);
        if (selectRect != null) canvas.drawRect(selectRect, snapPaint);
    }

    private void drawSelection(Canvas canvas, float scale) {
        selectionPaint.setStrokeWidth(2f / scale);
        // Multi-select draws outlines only, with no handles.
        if (multiSelectMode) {
            for (EditorElement e : multiSelected) drawBox(canvas, e);
            return;
        }
        if (contentFrame != null) {
            drawBox(canvas, contentFrame);
            return;
        }
        if (selected == null || editingBezierMask) return;
        drawBox(canvas, selected);
        // A locked element gets its outline but no handles, matching startMode, which gives it no
        // handle modes.
        if (selected.locked) return;
        if (cropMode) {
            // Crop handles are squares at corners 0 and 1 and corners 4 and 5, the same points
            // startMode tests for the two crop modes.
            float[] corners = selected.getCorners();
            float size = dp(HANDLE_RADIUS_DP) / scale;
            canvas.drawRect(corners[0] - size, corners[1] - size, corners[0] + size, corners[1] + size, handlePaint);
            canvas.drawRect(corners[4] - size, corners[5] - size, corners[4] + size, corners[5] + size, handlePaint);
            return;
        }
        float r = dp(HANDLE_RADIUS_DP) / scale;
        float[] c = selected.getCorners();
        // The scale handle sits on corner 4 and 5, the point startMode tests for
        // MODE_HANDLE_SCALE.
        canvas.drawCircle(c[4], c[5], r, handlePaint);
        PointF rot = rotateHandle(selected, scale);
        canvas.drawCircle(rot.x, rot.y, r, handlePaint);
    }

    private void drawBox(Canvas canvas, EditorElement e) {
        // The outline follows the rotated corners, so it turns with the element.
        float[] c = e.getCorners();
        Path p = new Path();
        p.moveTo(c[0], c[1]);
        p.lineTo(c[2], c[3]);
        p.lineTo(c[4], c[5]);
        p.lineTo(c[6], c[7]);
        p.close();
        canvas.drawPath(p, selectionPaint);
    }

    /** The rotate handle: above the middle of the top edge. */
    private PointF rotateHandle(EditorElement e, float scale) {
        // A point above the middle of the unrotated top edge, then rotated with the element about
        // its centre; the offset is divided by scale so it stays 36 dp on screen.
        float[] pt = {e.getCenterX(), e.y - dp(ROTATE_HANDLE_OFFSET_DP) / scale};
        Matrix m = new Matrix();
        m.postRotate(e.rotation, e.getCenterX(), e.getCenterY());
        m.mapPoints(pt);
        return new PointF(pt[0], pt[1]);
    }

    // ---------------------------------------------------------------------------------------
    // touch

    /** The topmost visible element under a canvas point. */
    public EditorElement elementAt(float cx, float cy) {
        // Searched from the top of the stack down; invisible elements are skipped.
        for (int i = elements.size() - 1; i >= 0; i--) {
            EditorElement e = elements.get(i);
            if (e.visible && e.contains(cx, cy)) return e;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // while the Mask menu edits the path, touches drag or move its points
        if (editingBezierMask && bezierMaskPanel != null && selected != null) {
            // The panel is given the selected element's box in view pixels before each touch, so
            // its points follow zoom and layout.
            ScaleInfo s = getScaleInfo();
            bezierMaskPanel.setCanvasBounds(new RectF(s.canvasLeft + selected.x * s.scaleX, s.canvasTop + selected.y * s.scaleY,
                    s.canvasLeft + (selected.x + selected.width) * s.scaleX, s.canvasTop + (selected.y + selected.height) * s.scaleY));
            bezierMaskPanel.editTouch(event, bezierMode);
            invalidate();
            return true;
        }
        float scale = getScale();
        PointF p = toCanvas(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = p.x;
                downY = lastY = p.y;
                // The selected element wins when it is under the finger even if another lies above
                // it, so it can be dragged from beneath others.
                dragged = selected != null && selected.contains(p.x, p.y) ? selected : elementAt(p.x, p.y);
                // The snap offset from the previous gesture is dropped.
                snapOffsetX = snapOffsetY = 0f;
                moved = false;
                touchMode = startMode(p, scale);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger on a selected, unlocked frame image pinches its content scale;
                // on a selected unlocked element outside multi-select it scales and rotates it.
                if (event.getPointerCount() == 2 && contentFrame != null && !contentFrame.locked) {
                    pinchStartDist = spacing(event);
                    startContentScale = contentFrame.getImage().contentScale;
                    touchMode = MODE_PINCH;
                    // A pinch opens its transaction at once, unlike single-finger modes, which
                    // wait for the first real move.
                    openTransaction("Transform");
                } else if (event.getPointerCount() == 2 && selected != null && !selected.locked && !multiSelectMode) {
                    pinchStartDist = spacing(event);
                    pinchStartAngle = angle(event);
                    rememberStart(selected);
                    touchMode = MODE_PINCH;
                    openTransaction("Transform");
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(event, p, scale);
                // The last point only advances once the move threshold is passed, so the first
                // real step includes the distance covered before it.
                if (moved) {
                    lastX = p.x;
                    lastY = p.y;
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the pinch; the remaining finger does nothing
                // until a new gesture starts.
                if (touchMode == MODE_PINCH) touchMode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_UP:
                onUp(p, scale);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel commits any open transaction and ends the gesture without the tap
                // handling of onUp.
                closeTransaction();
                touchMode = MODE_NONE;
                selectRect = null;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int startMode(PointF p, float scale) {
        // Tried in order: crop handles, then the selected frame image, then the scale and rotate
        // handles, then an element to drag, then an empty spot for rectangle select.
        if (cropMode && getSelectedSticker() != null && !selected.locked) {
            // Handles are hit within 1.5 times their drawn radius.
            float r = dp(HANDLE_RADIUS_DP) * 1.5f / scale;
            float[] c = selected.getCorners();
            if (Math.hypot(p.x - c[0], p.y - c[1]) <= r) return MODE_CROP_TOP_LEFT;
            if (Math.hypot(p.x - c[4], p.y - c[5]) <= r) return MODE_CROP_BOTTOM_RIGHT;
        }
        if (contentFrame != null && contentFrame.contains(p.x, p.y)) {
            // A touch inside the frame whose image is selected moves that image, unless the frame
            // is locked.
            return contentFrame.locked ? MODE_NONE : MODE_DRAG;
        }
        if (selected != null && contentFrame == null && !selected.locked && !multiSelectMode) {
            float r = dp(HANDLE_RADIUS_DP) * 1.5f / scale;
            float[] c = selected.getCorners();
            if (Math.hypot(p.x - c[4], p.y - c[5]) <= r) {
                rememberStart(selected);
                return MODE_HANDLE_SCALE;
            }
            PointF rot = rotateHandle(selected, scale);
            if (Math.hypot(p.x - rot.x, p.y - rot.y) <= r) {
                rememberStart(selected);
                return MODE_HANDLE_ROTATE;
            }
        }
        EditorElement hit = elementAt(p.x, p.y);
        // On an empty spot a rectangle select starts when enabled; otherwise the gesture does
        // nothing but a possible tap.
        if (hit == null && dragToSelectEnabled) return MODE_RECT_SELECT;
        // Locked elements also get MODE_DRAG, so dragging still selects them, while dragTo leaves
        // them in place.
        return hit != null ? MODE_DRAG : MODE_NONE;
    }

    private void rememberStart(EditorElement e) {
        startWidth = e.width;
        startHeight = e.height;
        startRotation = e.rotation;
        // Text size is kept so resizeTo can scale it with the box; 0 for other elements.
        startTextSize = e instanceof TextElement ? ((TextElement) e).textSize : 0f;
    }

    private void onMove(MotionEvent event, PointF p, float scale) {
        // Moves under 4 dp from the down point, measured in view pixels, are ignored until the
        // threshold has been passed once.
        if (!moved && Math.hypot(p.x - downX, p.y - downY) * scale < dp(4f)) return;
        moved = true;
        switch (touchMode) {
            case MODE_DRAG:
                dragTo(p, scale);
                break;
            case MODE_HANDLE_SCALE: {
                // Transactions open on the first real move, so a plain tap records no undo step;
                // later calls are ignored while one is open.
                openTransaction("Resize");
                // Factor = finger distance from the centre divided by the starting half-diagonal.
                // Example: a 200x150 box has d0 = 125; a finger 250 from the centre gives 2, so
                // 400x300. It never drops below 0.05.
                float d0 = (float) Math.hypot(startWidth / 2f, startHeight / 2f);
                float d1 = (float) Math.hypot(p.x - selected.getCenterX(), p.y - selected.getCenterY());
                resizeTo(selected, Math.max(0.05f, d1 / Math.max(1f, d0)));
                break;
            }
            case MODE_HANDLE_ROTATE: {
                openTransaction("Rotate");
                // The finger's angle around the centre plus 90, so straight above the centre,
                // where the handle sits, is 0 degrees.
                float a = (float) Math.toDegrees(Math.atan2(p.y - selected.getCenterY(), p.x - selected.getCenterX())) + 90f;
                selected.setRotation(snappingEnabled ? snapAngle(a) : a);
                break;
            }
            case MODE_PINCH:
                if (event.getPointerCount() >= 2 && contentFrame != null) {
                    // The frame's image is never scaled below 1.
                    contentFrame.getImage().contentScale = Math.max(1f, startContentScale * spacing(event) / Math.max(1f, pinchStartDist));
                } else if (event.getPointerCount() >= 2 && selected != null) {
                    resizeTo(selected, spacing(event) / Math.max(1f, pinchStartDist));
                    // The rotation follows the change in the two fingers' angle since the pinch
                    // began.
                    selected.setRotation(startRotation + angle(event) - pinchStartAngle);
                }
                break;
            case MODE_CROP_TOP_LEFT:
            case MODE_CROP_BOTTOM_RIGHT:
                openTransaction("Crop");
                // The crop moves by the step since the last applied point.
                cropBy(getSelectedSticker(), p.x - lastX, p.y - lastY, touchMode == MODE_CROP_TOP_LEFT);
                break;
            case MODE_RECT_SELECT:
                // Normalised from the down point to the finger, whichever way the finger went.
                selectRect = new RectF(Math.min(downX, p.x), Math.min(downY, p.y), Math.max(downX, p.x), Math.max(downY, p.y));
                break;
            default:
                break;
        }
        invalidate();
    }

    /**
     * Moves one corner of an image's crop: the box shrinks or grows with it and the image keeps
     * its size and place, so the crop (percent of the image) follows. The drag is turned into
     * the sticker's own axes first.
     */
    private void cropBy(StickerElement s, float dx, float dy, boolean topLeft) {
        if (s == null || s.bitmap == null) return;
        float[] d = {dx, dy};
        Matrix m = new Matrix();
        m.setRotate(-s.rotation);
        // The canvas step is rotated back into the sticker's own axes.
        m.mapVectors(d);
        // The size the whole image has at the current zoom: a 200 px box showing 50 percent of the
        // width means 400 px full width.
        float fullW = s.width * 100f / Math.max(1f, s.crop.width());
        float fullH = s.height * 100f / Math.max(1f, s.crop.height());
        // The crop is kept at least 5 percent wide and tall.
        float min = 5f;
        RectF crop = new RectF(s.crop);
        if (topLeft) {
            // Example: full width 400 and a 20 px drag right move left by 5 percent; left stays
            // between 0 and right minus 5.
            crop.left = clamp(crop.left + d[0] / fullW * 100f, 0f, crop.right - min);
            crop.top = clamp(crop.top + d[1] / fullH * 100f, 0f, crop.bottom - min);
        } else {
            crop.right = clamp(crop.right + d[0] / fullW * 100f, crop.left + min, 100f);
            crop.bottom = clamp(crop.bottom + d[1] / fullH * 100f, crop.top + min, 100f);
        }
        // the edges that stay put keep their place on the canvas
        float[] anchor = topLeft ? new float[]{s.x + s.width, s.y + s.height} : new float[]{s.x, s.y};
        // The opposite corner is taken in canvas coordinates before the size changes.
        Matrix toCanvas = new Matrix();
        toCanvas.postRotate(s.rotation, s.getCenterX(), s.getCenterY());
        toCanvas.mapPoints(anchor);
        s.crop = crop;
        // The new size comes from the new crop at the same full size, so the image itself doesn't
        // rescale.
        s.width = fullW * crop.width() / 100f;
        s.height = fullH * crop.height() / 100f;
        // place the box so the fixed corner lands where it was
        float[] corner = topLeft ? new float[]{s.width / 2f, s.height / 2f} : new float[]{-s.width / 2f, -s.height / 2f};
        Matrix rot = new Matrix();
        rot.setRotate(s.rotation);
        // The centre is the anchor minus the rotated half-diagonal from the centre to the fixed
        // corner.
        rot.mapVectors(corner);
        s.setCenterX(anchor[0] - corner[0]);
        s.setCenterY(anchor[1] - corner[1]);
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    /** Scales the element from its size at the gesture start. */
    private void resizeTo(EditorElement e, float factor) {
        float cx = e.getCenterX();
        float cy = e.getCenterY();
        // Scaled from the start size, not the current one, so repeated moves don't compound; at
        // least 8 px.
        e.width = Math.max(8f, startWidth * factor);
        e.height = Math.max(8f, startHeight * factor);
        e.setCenterX(cx);
        e.setCenterY(cy);
        // Text size scales with the box, at least 1, and the layout is rebuilt.
        if (e instanceof TextElement) {
            ((TextElement) e).textSize = Math.max(1f, startTextSize * factor);
            ((TextElement) e).invalidateLayout();
        }
    }

    private void dragTo(PointF p, float scale) {
        // Multi-select moves every picked element by the step, locked ones too, with no snapping.
        if (multiSelectMode) {
            openTransaction("Move");
            for (EditorElement e : multiSelected) e.translateBy(p.x - lastX, p.y - lastY);
            return;
        }
        // When the gesture began inside the selected frame, the drag moves the frame's image
        // within it, in the frame's own axes.
        if (contentFrame != null && contentFrame.contains(downX, downY)) {
            openTransaction("Move");
            float[] d = {p.x - lastX, p.y - lastY};
            Matrix m = new Matrix();
            m.setRotate(-contentFrame.rotation);
            m.mapVectors(d);
            ImageElement image = contentFrame.getImage();
            image.contentOffsetX += d[0];
            image.contentOffsetY += d[1];
            return;
        }
        EditorElement e = dragged;
        if (e == null) return;
        // Dragging selects the element under the finger first, which also tells the listener.
        if (e != selected) select(e);
        // a locked element stays where it is
        if (e.locked) return;
        openTransaction("Move");
        // Elements sharing a group id move together.
        List<EditorElement> group = groupOf(e);
        // back onto the finger's path first, so the snap follows the finger
        float dx = p.x - lastX - snapOffsetX;
        float dy = p.y - lastY - snapOffsetY;
        // The whole group moves by the corrected step.
        for (EditorElement g : group) g.translateBy(dx, dy);
        if (snappingEnabled) snapToCentre(e, group, scale);
    }

    private List<EditorElement> groupOf(EditorElement e) {
        List<EditorElement> group = new ArrayList<>();
        if (e.groupId == null) {
            group.add(e);
            return group;
        }
        // Every element with the same group id, including e, in z-order.
        for (EditorElement other : elements) if (e.groupId.equals(other.groupId)) group.add(other);
        return group;
    }

    /** Pulls the element's centre onto the canvas's centre lines when close. */
    private void snapToCentre(EditorElement e, List<EditorElement> group, float scale) {
        // Example: 8 dp at density 2 is 16 view pixels; at scale 0.5 that is 32 canvas pixels.
        float limit = dp(SNAP_DISTANCE_DP) / scale;
        float dx = getCanvasWidth() / 2f - e.getCenterX();
        float dy = getCanvasHeight() / 2f - e.getCenterY();
        boolean wasX = snappedX;
        boolean wasY = snappedY;
        snappedX = Math.abs(dx) <= limit;
        snappedY = Math.abs(dy) <= limit;
        // The offset is stored so dragTo removes it from the next step; once the centre leaves the
        // zone the element falls back onto the finger's path.
        snapOffsetX = snappedX ? dx : 0f;
        snapOffsetY = snappedY ? dy : 0f;
        for (EditorElement g : group) g.translateBy(snapOffsetX, snapOffsetY);
        // The haptic tick fires only on entering a snap line, not while staying on it.
        if (hapticEnabled && ((snappedX && !wasX) || (snappedY && !wasY))) {
            performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
        }
    }

    private static float snapAngle(float a) {
        // Angles within 4 degrees of a multiple of 45 snap to it: 88 becomes 90, 80 stays 80.
        float n = Math.round(a / 45f) * 45f;
        return Math.abs(a - n) < 4f ? n : a;
    }

    private void onUp(PointF p, float scale) {
        if (touchMode == MODE_RECT_SELECT && selectRect != null) {
            // Elements are picked when their centre lies inside the rectangle; hidden ones are
            // skipped.
            List<EditorElement> inside = new ArrayList<>();
            for (EditorElement e : elements) {
                if (e.visible && selectRect.contains(e.getCenterX(), e.getCenterY())) inside.add(e);
            }
            // A rectangle with nothing inside changes nothing.
            if (!inside.isEmpty()) {
                if (!multiSelectMode) setMultiSelectMode(true);
                multiSelected.clear();
                multiSelected.addAll(inside);
            }
        } else if (!moved) {
            EditorElement hit = elementAt(p.x, p.y);
            // The slot under the tap; any tap that isn't on a frame resets it to null.
            tappedSlot = hit instanceof FrameElement ? ((FrameElement) hit).slotAt(p.x, p.y) : null;
            if (multiSelectMode) {
                if (hit != null) toggleMultiSelected(hit);
            } else if (contentFrame != null && hit == contentFrame) {
                // still on the frame's content
            } else if (hit != null && hit == selected && hit instanceof FrameElement) {
                // a second tap on a frame goes to its image
                selectFrameContent((FrameElement) hit);
            } else if (hit != selected) {
                // A tap on empty canvas deselects, since the hit is then null.
                select(hit);
            }
        }
        // the editor's multi-select toolbar follows the canvas's selection
        if (multiSelectMode) select(null);
        // Every gesture ends by committing its transaction, if one was opened, and clearing the
        // snap state and rectangle.
        closeTransaction();
        touchMode = MODE_NONE;
        snappedX = snappedY = false;
        selectRect = null;
        invalidate();
    }

    private void openTransaction(String name) {
        // Without an undo manager nothing is recorded; only one transaction is open at a time.
        if (transactionOpen || undoManager == null) return;
        transactionOpen = true;
        undoManager.beginTransaction(name);
    }

    private void closeTransaction() {
        if (!transactionOpen) return;
        transactionOpen = false;
        // closeTransaction only commits a transaction that openTransaction began.
        undoManager.commitTransaction();
    }

    private static float spacing(MotionEvent e) {
        // Distance between the first two pointers in view pixels; only ratios of it are used, so
        // the view scale cancels out.
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        // Angle from pointer 0 to pointer 1 in degrees; only differences from the starting angle
        // are used.
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
