/*
 * Runs the design editor. At start it either opens a blank canvas of the size given in the intent
 * or reads a stored project, then builds one pager page per side and fills each page once its
 * fragment reports ready: from saved state, a downloaded side, the template's lists or a collage.
 * Each edit from buttons, pickers and menus goes through executeWithTransaction onto the active
 * page's own ProfessionalUndoManager. canvasWidth and canvasHeight are shared by every page and by
 * export, printing and saving. Downloads and exports run on one single-thread executor and come
 * back through mainHandler; the launch placeholder stays until pendingStickerLoads reaches zero.
 */
package com.sk.businesscardmaker.editor;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.utils.ImageCropperDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.sk.businesscardmaker.core.TemplateEditorHelper;
import com.sk.businesscardmaker.data.local.ProjectDao;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.data.local.ProjectEntity;
import com.sk.businesscardmaker.editor.fm.BaseEditorFragment;
import com.sk.businesscardmaker.editor.fm.MultiSelectCallback;
import com.sk.businesscardmaker.editor.fm.MultiSelectFragment;
import com.sk.businesscardmaker.editor.fm.TextEditFragment;
import com.sk.businesscardmaker.editor.network.LogoApiResponse;
import com.sk.businesscardmaker.editor.network.model.StickerInfo;
import com.sk.businesscardmaker.editor.network.model.TextInfo;
import com.sk.businesscardmaker.editor.state.LogoEditorState;
import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.editor.tabs.ControlsHolder;
import com.sk.businesscardmaker.editor.tabs.OptionFragmentFactory;
import com.sk.businesscardmaker.view.ArrowPanel;
import com.sk.businesscardmaker.view.ColorPickerTool;
import com.sk.businesscardmaker.view.DrawingPanel;
import com.sk.businesscardmaker.view.EditorSkeletonView;
import com.sk.businesscardmaker.view.PerspectiveTool;
import com.sk.businesscardmaker.view.ShapeCreatorView;
import com.sk.businesscardmaker.view.ZoomButton;
import com.sk.businesscardmaker.view.ZoomLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import gradient.Gradient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import element.EditorElement;
import element.FrameElement;
import element.FrameSlot;
import element.Fonts;
import element.ImageElement;
import element.StickerElement;
import element.TextElement;
import api.ApiEndpoints;
import billing.BillingRepository;
import callback.ExportCallback;
import com.sk.businesscardmaker.editor.export.PrintSheetBottomSheetFragment;
import com.sk.businesscardmaker.editor.export.SaveAsBottomSheetFragment;
import gd.DieCutSpec;
import kd.ApiCallback;
import com.bumptech.glide.g;
import media.ImageSource;
import pe.BackgroundImage;
import util.ImageLoadListener;
import export.ExportListener;
import export.ProgressDialog2;
import pe.ZoomButtonListener;
import textstyle.ColorStopList;
import utils.ToastUtils;

/**
 * The editor: one or more pages (front/back) in a pager, each an EditorPageFragment with its own
 * canvas; the bottom bar (ControlsHolder) whose option buttons come to doActionFor; undo/redo
 * through ProfessionalUndoManager; saving into the projects table.
 */
public class EditorActivity extends AppCompatActivity implements ActivityCallback,
        BaseEditorFragment.EditorFragmentCallback, MultiSelectCallback, ZoomButtonListener,
        ExportCallback, BaseOptionFragment.Callback {

    /**
     * Intent key of the stored project to open; 0 or a missing extra means a new blank canvas.
     */
    public static final String EXTRA_PROJECT_ID = "project_id";

    // Action codes the editor carries out itself; every other code opens an option menu.
    public static final int ACTION_DELETE = 0;
    public static final int ACTION_ADD_TEXT = 1;
    public static final int ACTION_EDIT_TEXT = 2;
    public static final int ACTION_ADD_STICKER = 3;
    /** The sticker tab's Shapes and Text Art: the picker's catalog types 2 and 3 (1 is graphics). */
    public static final int ACTION_ADD_SHAPE_STICKER = 102;
    /**
     * Set 100 above their picker catalog types, so doActionFor turns them into catalog types by
     * subtraction.
     */
    public static final int ACTION_ADD_TEXT_ART = 103;
    public static final int ACTION_DUPLICATE = 14;
    public static final int ACTION_RESIZE_CANVAS = 21;
    public static final int ACTION_PRINT = 22;
    public static final int ACTION_BACKGROUND_IMAGE = 23;
    public static final int ACTION_BRING_FRONT = 26;
    public static final int ACTION_SEND_BACK = 44;

    /**
     * Returned by fontPathOf for a font name that is null, empty or "default".
     */
    private static final String DEFAULT_FONT = "fonts/Basic/ABeeZee-Regular.otf";

    /** Kind of the selected element; the bottom bar and the option menus follow it. */
    public enum ComponentType implements Serializable {
        TEXT, STICKER, FRAME, FRAME_CONTENT, NONE
    }

    public interface BitmapCallback {
        void onLoaded(Bitmap bitmap, String resourceName);

        void onError(Exception e);
    }

    /** Views of the active page that tools outside the activity draw against. */
    public static class helperClass {
        /**
         * Static, so they outlive a page switch; activatePage points them at the current page and
         * onDestroy clears them only while they still point at this activity's view.
         */
        public static View canvasView;
        public static View containerView;
        public static com.sk.businesscardmaker.widgets.GridPanel gridPanel;
    }

    /** The layer list; hidden until a layer panel is opened. */
    public static class LayerManager {
        public boolean isShowing;

        public void hide() {
            isShowing = false;
        }
    }

    /**
     * Loads images of the design (saved files or server images) off the main thread and keeps the
     * ones already in memory by their path.
     */
    public static class ImageLoadHelper {
        private final Map<String, Bitmap> cache = new HashMap<>();
        /**
         * Two threads, so two images can download or decode at once; onDestroy shuts this pool
         * down.
         */
        private final ExecutorService loader = Executors.newFixedThreadPool(2);

        /**
         * synchronized together with get, because both loader threads write the map while other
         * threads read it.
         */
        public synchronized void cacheBitmap(Bitmap bitmap, String path) {
            cache.put(path, bitmap);
        }

        public synchronized Bitmap get(String path) {
            return cache.get(path);
        }

        /** The listener hears back on the loading thread. */
        public void load(String path, ImageLoadListener listener) {
            // All work runs on a pool thread; a bitmap already in the cache skips both network and
            // disk.
            loader.execute(() -> {
                try {
                    Bitmap bitmap = get(path);
                    if (bitmap == null) {
                        // Server addresses are fetched over HTTP with 15-second connect and read
                        // limits; anything else is read as a local file.
                        if (path.startsWith("http://") || path.startsWith("https://")) {
                            HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                            connection.setConnectTimeout(15000);
                            connection.setReadTimeout(15000);
                            try (InputStream in = connection.getInputStream()) {
                                bitmap = BitmapFactory.decodeStream(in);
                            } finally {
                                connection.disconnect();
                            }
                        } else {
                            bitmap = BitmapFactory.decodeFile(path.startsWith("file://") ? path.substring(7) : path);
                        }
                        // decodeStream and decodeFile return null on data they cannot read;
                        // turning that into an exception sends it to onImageError and keeps nulls
                        // out of the cache.
                        if (bitmap == null) throw new java.io.IOException("Can't decode " + path);
                        cacheBitmap(bitmap, path);
                    }
                    // Listeners that touch views must post to the main thread themselves, as
                    // FrameImageListener does.
                    listener.onImageLoaded(bitmap, path);
                } catch (Exception e) {
                    listener.onImageError(e, path);
                }
            });
        }
    }

    /**
     * Where results from the executors come back to touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so font downloads, side requests and export writes run one at a time in the
     * order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Counts images and template pages still arriving; buildTemplatePage and reloadMissingImages
     * add to it, and isEditorReady waits for it to be zero or below.
     */
    private final AtomicInteger pendingStickerLoads = new AtomicInteger(0);
    /**
     * onSaveToLocal takes it with compareAndSet, so a second tap during an export does nothing;
     * openPrintSheet also refuses while it is set.
     */
    private final AtomicBoolean exportingFlag = new AtomicBoolean(false);
    private final ImageLoadHelper imageLoadHelper = new ImageLoadHelper();
    private final LayerManager layerManager = new LayerManager();
    private final Gson projectGson = new Gson();

    /**
     * Page ids in display order; the pager adapter reads its count, positions and stable ids from
     * this list, so a change to it needs a notifyDataSetChanged.
     */
    private final List<Long> pageOrder = new ArrayList<>();
    /**
     * Filled as each page fragment reports ready; a page whose fragment is not created yet has no
     * entry.
     */
    private final Map<Long, EditorPageFragment> pageFragments = new HashMap<>();
    /**
     * Saved editor state per page id, read when a page is created and refreshed for every live
     * page on save.
     */
    private final Map<Long, String> pageStateJson = new HashMap<>();
    /**
     * Template sides from the server by page id; their side name sets the Front/Back labels and
     * their die-cut type comes first in dieCutSpec.
     */
    private final Map<Long, LogoApiResponse> downloadedSides = new HashMap<>();
    /**
     * Pages already given content, so a page made again does not load the template or collage a
     * second time.
     */
    private final Set<Long> loadedPages = new HashSet<>();
    /**
     * Page ids with a side request under way; requestSide's add check drops a second request for
     * the same page.
     */
    private final Set<Long> pagesContentLoading = new HashSet<>();
    /**
     * The page whose view, undo history and zoom the toolbar acts on.
     */
    private long activePageId = 0L;

    // each page keeps its own history; undoManager is the active page's
    private final Map<Long, ProfessionalUndoManager> undoManagers = new HashMap<>();
    private ProfessionalUndoManager undoManager;
    private LogoEditorView logoEditorView;
    private ShapeCreatorView shapeCreatorView;
    private DrawingPanel drawingPanel;
    private ArrowPanel arrowPanel;
    private ComponentType currentSelectedType = ComponentType.NONE;
    private final CanvasSizeListener canvasSizeListener = new CanvasSizeListener(this);

    /**
     * Canvas size in canvas units, shared by every page; 1050 x 600 holds until the intent or a
     * project sets another size.
     */
    private int canvasWidth = 1050;
    private int canvasHeight = 600;
    private int canvasOriginalDpi = 72;
    private float canvasPhysicalWidthInches = 0f;
    private float canvasPhysicalHeightInches = 0f;
    /**
     * Set by setupPages; isEditorReady stays false until pages exist.
     */
    private boolean canvasInitialized = false;
    private boolean pendingCanvasResizeElementScale = false;
    /**
     * When true the launch placeholder may go even while images are still loading;
     * loadSavedEditorState sets it when the saved state cannot be parsed.
     */
    private boolean launchRevealForced = false;
    private boolean cropEnabled = false;
    /**
     * 0 for a design not stored yet; the first successful save replaces it with the new row id, so
     * later saves update that row.
     */
    private int projectId = 0;
    /**
     * Carried into every save; it changes only when saveCurrentProject is asked to take a
     * thumbnail.
     */
    private String thumbnailPath;
    /**
     * The loaded or last saved project data; saving reuses it, so fields this class does not set,
     * such as postId and fontFiles, are kept.
     */
    private TemplateEditorHelper.TemplateProjectData projectData;

    private ViewPager2 pagesPager;
    private LinearLayout pagesBar;
    private View quickActions;
    private View optionContainer;
    private View multiSelectContainer;
    private View controlsContainer;
    private ImageView btnCropMode;
    private View btnTopEraser;
    private View slotTopEraser;
    private TextView btnUndo;
    private TextView btnRedo;
    private ZoomButton zoomButton;
    private EditorSkeletonView launchPlaceholder;
    private ControlsHolder controlsHolder;
    private MultiSelectFragment multiSelectFragment;
    private AlertDialog resourceProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // Fonts are set up before any page can lay out text.
        Fonts.init(this);
        // Registered with recursive set to true, so child fragments such as each page's are seen
        // as well.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new EditorActivity$1(this), true);

        pagesPager = findViewById(R.id.pages_pager);
        pagesBar = findViewById(R.id.pages_bar);
        quickActions = findViewById(R.id.quick_actions);
        optionContainer = findViewById(R.id.option_container);
        multiSelectContainer = findViewById(R.id.multi_select_container);
        controlsContainer = findViewById(R.id.controls_container);
        btnCropMode = findViewById(R.id.btnCropMode);
        btnTopEraser = findViewById(R.id.btn_top_eraser);
        slotTopEraser = findViewById(R.id.slot_top_eraser);
        btnUndo = findViewById(R.id.btn_undo);
        btnRedo = findViewById(R.id.btn_redo);
        zoomButton = findViewById(R.id.btn_zoom);
        launchPlaceholder = findViewById(R.id.launch_placeholder);


        // Back goes through the dispatcher, so any registered back callbacks run first.
        findViewById(R.id.btnBack).setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        btnUndo.setOnClickListener(v -> undo());
        btnRedo.setOnClickListener(v -> redo());
        findViewById(R.id.btn_save).setOnClickListener(v -> saveProject());
        findViewById(R.id.btnSetting).setOnClickListener(v -> openSettings());
        btnCropMode.setOnClickListener(v -> toggleCropMode());
        // A long press returns openImageCropper's result, so the press is consumed only when the
        // cropper actually opened.
        btnCropMode.setOnLongClickListener(v -> openImageCropper());
        btnTopEraser.setOnClickListener(v -> openEraser());
        findViewById(R.id.quick_delete).setOnClickListener(v -> doActionFor(ACTION_DELETE, currentSelectedType, null));
        findViewById(R.id.quick_duplicate).setOnClickListener(v -> doActionFor(ACTION_DUPLICATE, currentSelectedType, null));
        findViewById(R.id.quick_front).setOnClickListener(v -> doActionFor(ACTION_BRING_FRONT, currentSelectedType, null));
        findViewById(R.id.quick_back).setOnClickListener(v -> doActionFor(ACTION_SEND_BACK, currentSelectedType, null));
        zoomButton.setZoomListener(this);

        // On first launch the bottom bar is added at once with commitNow; after recreation the
        // fragment manager has restored it, and adding it again would make a second one.
        if (savedInstanceState == null) {
            controlsHolder = new ControlsHolder();
            getSupportFragmentManager().beginTransaction().replace(R.id.controls_container, controlsHolder).commitNow();
        } else {
            controlsHolder = (ControlsHolder) getSupportFragmentManager().findFragmentById(R.id.controls_container);
        }

        Intent intent = getIntent();
        // A positive id opens that project; the blank-canvas flag forces a new canvas even when an
        // id is given.
        projectId = intent.getIntExtra(EXTRA_PROJECT_ID, 0);
        if (intent.getBooleanExtra("is_blank_canvas", false) || projectId <= 0) {
            // Sizes below 1 are raised to 1, so fitCanvas never divides by zero; missing extras
            // keep 1050 x 600.
            canvasWidth = Math.max(1, intent.getIntExtra("canvas_width", canvasWidth));
            canvasHeight = Math.max(1, intent.getIntExtra("canvas_height", canvasHeight));
            setupPages(1);
        } else {
            // Pages are made later, once the project row has been read on the DAO thread.
            loadProject(projectId);
        }
        // Before any page exists undoManager is null and this returns without change.
        updateUndoRedoButtons();
    }

    // ------------------------------------------------------------------
    // Pages
    // ------------------------------------------------------------------

    /** Creates the pager with `count` pages (ids 1..count); the first one becomes active. */
    private void setupPages(int count) {
        // Ids run 1..count, e.g. two pages give [1, 2]; restoreExtraPages stores saved extra pages
        // under the same numbering.
        pageOrder.clear();
        for (int i = 1; i <= count; i++) pageOrder.add((long) i);
        activePageId = pageOrder.get(0);
        // Swiping is off; the page changes only through the chips of the pages bar.
        pagesPager.setUserInputEnabled(false);
        // Keeps every page alive, so each keeps its canvas and undo history while another is
        // shown; the limit must be at least 1.
        pagesPager.setOffscreenPageLimit(Math.max(1, count));
        pagesPager.setAdapter(new PagesAdapter(this));
        pagesPager.registerOnPageChangeCallback(new EditorActivity$2(this));
        // From here isEditorReady can turn true, once a page reports ready and no load is pending.
        canvasInitialized = true;
        callUpdatePagesBar(this);
    }

    /**
     * Stable ids come from pageOrder, so pages added later get new fragments while existing ones
     * keep theirs.
     */
    private class PagesAdapter extends FragmentStateAdapter {
        PagesAdapter(FragmentActivity activity) {
            super(activity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return EditorPageFragment.newInstance(pageOrder.get(position));
        }

        @Override
        public int getItemCount() {
            return pageOrder.size();
        }

        @Override
        public long getItemId(int position) {
            // The page id as item id, together with containsItem, lets FragmentStateAdapter match
            // fragments to pages after notifyDataSetChanged.
            return pageOrder.get(position);
        }

        @Override
        public boolean containsItem(long itemId) {
            return pageOrder.contains(itemId);
        }
    }

    @Override
    public void onPageFragmentReady(EditorPageFragment fragment, long pageId) {
        // Registered first, so activatePage and renderPageFor can find this page from here on.
        pageFragments.put(pageId, fragment);
        fragment.zoomLayout.setChild(fragment.workingArea);
        fragment.logoEditorView.setOnElementSelectedListener(new EditorActivity$10(this));
        fragment.logoEditorView.setBackgroundHolder(fragment.bgHolder);
        // two fingers on the canvas scale the selection; the page zooms only in zoom mode
        fragment.zoomLayout.setPinchZoomAlwaysEnabled(false);
        // Posted because the zoom layout has no size until it is laid out; fitCanvas also returns
        // early on a zero size.
        fragment.zoomLayout.post(() -> fitCanvas(fragment));
        // the active page first, so selection callbacks of its content find it
        if (pageId == activePageId) activatePage(pageId);
        initPageContent(fragment, pageId);
        // Content that needed no waiting can make the editor ready here; otherwise a later image
        // callback removes the placeholder.
        if (isEditorReady()) runDismissLaunchPlaceholder();
    }

    /** Fills a page that has just been created: saved state, downloaded side or a blank canvas. */
    private void initPageContent(EditorPageFragment fragment, long pageId) {
        LogoEditorView view = fragment.logoEditorView;
        // Size first, so states and templates are laid out against the shared canvas.
        view.setCanvasSize(canvasWidth, canvasHeight);
        // The checks go in order: saved state before a downloaded side, before the project's
        // template lists, before a collage from the intent; only the first page takes the template
        // or collage, and only once.
        String state = pageStateJson.get(pageId);
        if (state != null) {
            applyEditorState(view, state);
        } else if (downloadedSides.containsKey(pageId)) {
            buildSidePage(view, downloadedSides.get(pageId));
        } else if (pageId == pageOrder.get(0) && projectData != null && !loadedPages.contains(pageId)) {
            loadTemplateFromProjectData(projectData);
        } else if (pageId == pageOrder.get(0) && getIntent().hasExtra("collage_json") && !loadedPages.contains(pageId)) {
            addCollage(view, getIntent().getStringExtra("collage_json"));
        } else {
            view.invalidate();
        }
        // Marked even when the page stayed blank, so a page made again does not load the template
        // or collage a second time.
        loadedPages.add(pageId);
    }

    /** The collage maker's result: one collage frame over the canvas, each slot with its photo and mask. */
    private void addCollage(LogoEditorView view, String json) {
        try {
            // Expected shape: {"slots":[{"x","y","w","h","mask_path","path"}]}; a slot missing x,
            // y, w or h throws, stops the loop and ends in a plain redraw.
            JSONArray slots = new JSONObject(json).getJSONArray("slots");
            // One frame over the whole canvas, with no frame or mask address of its own.
            FrameElement frame = view.addFrame(null, null, canvasWidth, canvasHeight);
            frame.isCollage = true;
            for (int i = 0; i < slots.length(); i++) {
                JSONObject o = slots.getJSONObject(i);
                FrameSlot slot = new FrameSlot();
                slot.x = (float) o.getDouble("x");
                slot.y = (float) o.getDouble("y");
                slot.width = (float) o.getDouble("w");
                slot.height = (float) o.getDouble("h");
                slot.maskImageUrl = o.optString("mask_path", "");
                slot.maskBitmap = pe.ViewUtils.decodeFile(1, slot.maskImageUrl);
                // A photo that decodes is placed at once; one that does not, but has a path, is
                // kept as an address for reloadMissingImages to load.
                Bitmap photo = pe.ViewUtils.decodeFile(1, o.optString("path", ""));
                if (photo != null) {
                    slot.imageElement = new ImageElement();
                    slot.imageElement.bitmap = photo;
                    slot.imageElement.sourceUri = o.optString("path");
                    slot.refresh();
                } else if (!o.optString("path", "").isEmpty()) {
                    // a picked server background loads like a saved slot image
                    slot.content = new ImageElement();
                    slot.content.sourceUri = o.optString("path");
                }
                frame.slots.add(slot);
            }
            view.clearSelection();
            // Queues the server images of the slots just added.
            reloadMissingImages(view);
        } catch (JSONException e) {
            view.invalidate();
        }
    }

    /** Sizes the working area to the canvas aspect inside the page's zoom layout. */
    private void fitCanvas(EditorPageFragment fragment) {
        ZoomLayout zoom = fragment.zoomLayout;
        if (zoom == null || zoom.getWidth() == 0 || zoom.getHeight() == 0) return;
        // 16 dp of space on each side, turned into pixels.
        float margin = 16 * getResources().getDisplayMetrics().density;
        // The smaller scale keeps the whole canvas visible: e.g. a 1080 x 1500 px layout at
        // density 2.5 leaves 1000 x 1420, and a 1050 x 600 canvas gets min(0.952, 2.367) = 0.952,
        // which is 1000 x 571.
        float scale = Math.min((zoom.getWidth() - 2 * margin) / canvasWidth, (zoom.getHeight() - 2 * margin) / canvasHeight);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fragment.workingArea.getLayoutParams();
        // At least 1 px, so a tiny layout never gives a zero-sized area.
        lp.width = Math.max(1, Math.round(canvasWidth * scale));
        lp.height = Math.max(1, Math.round(canvasHeight * scale));
        lp.gravity = android.view.Gravity.CENTER;
        fragment.workingArea.setLayoutParams(lp);
    }

    private void activatePage(long pageId) {
        EditorPageFragment fragment = pageFragments.get(pageId);
        // A page whose fragment is not created yet cannot be activated; onPageFragmentReady
        // activates it when it arrives.
        if (fragment == null) return;
        // The old page's selection is dropped, so no handles stay on a page that is no longer
        // edited.
        if (logoEditorView != null && logoEditorView != fragment.logoEditorView) {
            logoEditorView.clearSelection();
        }
        activePageId = pageId;
        logoEditorView = fragment.logoEditorView;
        undoManager = undoManagers.get(pageId);
        // Each page gets its undo manager on first activation and keeps it for the rest of the
        // activity.
        if (undoManager == null) {
            undoManager = new ProfessionalUndoManager(logoEditorView);
            // The buttons refresh whichever manager changes, but updateUndoRedoButtons shows only
            // the active page's state.
            undoManager.setListener((canUndo, canRedo) -> updateUndoRedoButtons());
            undoManagers.put(pageId, undoManager);
        }
        logoEditorView.setUndoManager(undoManager);
        updateUndoRedoButtons();
        // Writes the editor settings onto every live page, not only this one.
        applyEditorSwitches();
        helperClass.canvasView = fragment.logoEditorView;
        helperClass.containerView = fragment.workingArea;
        // The zoom button now follows this page's zoom layout.
        fragment.zoomLayout.setNotifyOnChange(zoomButton);
        // Activation starts with nothing selected, so the quick actions hide.
        setCurrentSelectedType(this, ComponentType.NONE);
        callToggleQuickActions(this, false);
        callUpdatePagesBar(this);
    }

    public static void forwardActivatePage(EditorActivity activity, long pageId) {
        activity.activatePage(pageId);
    }

    public static void onPageSelectionSettled(EditorActivity activity) {
        callUpdatePageStripVisibility(activity);
    }

    public static void callUpdatePagesBar(EditorActivity activity) {
        LinearLayout bar = activity.pagesBar;
        if (bar == null) return;
        // Rebuilt from scratch each time, so the chips always match pageOrder and the active page.
        bar.removeAllViews();
        for (int i = 0; i < activity.pageOrder.size(); i++) {
            // Captured per chip, so each tap moves the pager to its own position.
            final int position = i;
            long pageId = activity.pageOrder.get(i);
            TextView chip = new TextView(activity);
            // The label comes from isBackPage, which looks at downloaded sides and the page count.
            chip.setText(activity.isBackPage(pageId, i) ? R.string.editor_page_back : R.string.editor_page_front);
            chip.setPadding(24, 8, 24, 8);
            // The active page's chip is highlighted; the others are white.
            chip.setTextColor(pageId == activity.activePageId ? Color.parseColor("#FFFFB300") : Color.WHITE);
            chip.setOnClickListener(v -> activity.pagesPager.setCurrentItem(position, true));
            bar.addView(chip);
        }
        callUpdatePageStripVisibility(activity);
    }

    /**
     * A downloaded side names itself; a template's main page is its back when a front came too. A
     * reopened design keeps that order: its main page, then the front saved after it.
     */
    private boolean isBackPage(long pageId, int position) {
        LogoApiResponse side = downloadedSides.get(pageId);
        // Example: a template whose page 1 has no downloaded side and whose page 2 came back as
        // "front" shows page 1 as Back and page 2 as Front.
        if (side != null) return "back".equals(side.getSide());
        if (position == 0) {
            for (LogoApiResponse other : downloadedSides.values()) {
                if ("front".equals(other.getSide())) return true;
            }
            // With no downloaded front, the first page is Back only when there is more than one
            // page; a single page is Front.
            return pageOrder.size() > 1;
        }
        // A later page with no downloaded side is labelled Front.
        return false;
    }

    /** The page strip shows for designs with more than one side while nothing is selected. */
    public static void callUpdatePageStripVisibility(EditorActivity activity) {
        if (activity.pagesBar == null) return;
        boolean show = activity.pageOrder.size() > 1 && activity.currentSelectedType == ComponentType.NONE;
        activity.pagesBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public static View getPagesBar(EditorActivity activity) {
        return activity.pagesBar;
    }

    /** Moves the pages bar into a fragment's landscape slot. */
    public static void attachPagesBar(EditorActivity activity) {
        // Only in landscape; in portrait the bar stays where the layout put it.
        if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) return;
        View slot = activity.findViewById(R.id.landPagesBarSlot);
        LinearLayout bar = activity.pagesBar;
        // Stops when the slot is missing, the bar is gone or it is already in the slot, so
        // repeated calls do not remove and re-add it.
        if (!(slot instanceof ViewGroup) || bar == null || bar.getParent() == slot) return;
        ((ViewGroup) bar.getParent()).removeView(bar);
        ((ViewGroup) slot).addView(bar);
    }

    /** Fragment views of the editor keep their own state; pages would clash on equal ids. */
    public static void setupFragmentView(EditorActivity activity, View view) {
        // Only views that hold a canvas are changed; other fragment views keep normal state
        // saving.
        if (view.findViewById(R.id.logoEditorView) != null) EditorPageFragment.disableSaveState(view);
    }

    public static boolean isCanvasInitialized(EditorActivity activity) {
        return activity.canvasInitialized;
    }

    public static long getActivePageId(EditorActivity activity) {
        return activity.activePageId;
    }

    public List<Long> getPageOrder() {
        // The live list, not a copy; whoever changes it must also refresh the pager.
        return pageOrder;
    }

    public static List<Long> getPageOrder(EditorActivity activity) {
        return activity.pageOrder;
    }

    public Map<Long, String> getPageStateJson() {
        return pageStateJson;
    }

    public Set<Long> getLoadedPages() {
        return loadedPages;
    }

    public Set<Long> getPagesContentLoading() {
        return pagesContentLoading;
    }

    // ------------------------------------------------------------------
    // Loading
    // ------------------------------------------------------------------

    private void loadProject(int id) {
        // Reads on the DAO's single thread, so the read waits behind any save already queued
        // there.
        ProjectDao dao = new ProjectDao(this);
        ProjectLoadCallback callback = new ProjectLoadCallback(this, id);
        dao.executor.execute(() -> {
            try {
                ProjectEntity project = dao.getById(id);
                // Cover and callback both run on the main thread; a missing row arrives as null.
                mainHandler.post(() -> {
                    showCover(project);
                    callback.onSuccess(project);
                });
            } catch (RuntimeException e) {
                // Only runtime exceptions from the query are caught, and they reach the callback
                // as a message.
                mainHandler.post(() -> callback.onError(e.getMessage()));
            }
        });
    }

    /** While the project loads, its last image stands in for the canvas. */
    private void showCover(ProjectEntity project) {
        // No cover when there is no row, no thumbnail or its file is gone; the placeholder then
        // shows alone.
        if (project == null || project.thumbnailPath == null || !new File(project.thumbnailPath).exists()) return;
        View cover = findViewById(R.id.editor_cover);
        ShimmerFrameLayout coverShimmer = findViewById(R.id.cover_shimmer);
        cover.setVisibility(View.VISIBLE);
        coverShimmer.startShimmer();
        Glide.with(this).load(new File(project.thumbnailPath))
                .listener(new CoverShimmerListener(this, coverShimmer))
                .into((ImageView) findViewById(R.id.cover_image));
    }

    public Gson getProjectGson() {
        return projectGson;
    }

    public ExecutorService getExecutorOf() {
        return executor;
    }

    public static ExecutorService getExecutor(EditorActivity activity) {
        return activity.executor;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public static Handler getMainHandler(EditorActivity activity) {
        return activity.mainHandler;
    }

    public static AtomicInteger getPendingStickerLoads(EditorActivity activity) {
        return activity.pendingStickerLoads;
    }

    public static ImageLoadHelper getImageLoadHelper(EditorActivity activity) {
        return activity.imageLoadHelper;
    }

    /** Fonts of a project are bundled or already on disk; the load goes on at once. */
    /** Fonts of the project that are neither bundled nor downloaded yet come from the server first. */
    public void ensureProjectFontsReady(TemplateEditorHelper.TemplateProjectData data, Runnable onReady) {
        ArrayList<String> missing = new ArrayList<>();
        // The caller can set project_fonts_prechecked to skip the check after fetching the fonts
        // itself.
        if (data.fontFiles != null && !getIntent().getBooleanExtra("project_fonts_prechecked", false)) {
            for (String name : data.fontFiles) {
                if (!isFontAvailable(name)) missing.add(name);
            }
        }
        // E.g. all fonts bundled: onReady runs at once on the caller's thread and no dialog shows.
        if (missing.isEmpty()) {
            onReady.run();
            return;
        }
        // Shows 0 / n before the first download starts.
        updateResourceDownloadProgress(0, missing.size(), missing.get(0));
        downloadFonts(missing, new TemplateFontsCallback(this, data, onReady, missing));
    }

    private File fontsDir() {
        File dir = new File(getFilesDir(), "fonts");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    private boolean isFontAvailable(String name) {
        // Null, empty and "default" mean the bundled default font, so they count as present.
        if (name == null || name.isEmpty() || "default".equals(name)) return true;
        // Only the file name is compared: "fonts/Basic/A.otf" is looked for as
        // filesDir/fonts/A.otf.
        if (new File(fontsDir(), new File(name).getName()).isFile()) return true;
        // Then the assets, with "fonts/" put in front when missing; opening the stream is the test
        // and try-with-resources closes it at once.
        try (InputStream in = getAssets().open(name.startsWith("fonts/") ? name : "fonts/" + name)) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** Fetches the fonts into filesDir/fonts, one after the other, telling the callback the progress. */
    private void downloadFonts(List<String> names, ApiCallback callback) {
        // Runs on the shared single thread, so it waits behind side requests and exports.
        executor.execute(() -> {
            try {
                for (int i = 0; i < names.size(); i++) {
                    String name = new File(names.get(i)).getName();
                    // Progress is reported before each file with a 0-based index; a last call with
                    // the index equal to the total marks the end.
                    callback.onProgress(i, names.size(), name);
                    // Each font comes from the API base plus fonts/ and its file name.
                    download(g.apiBase() + "fonts/" + name, new File(fontsDir(), name));
                }
                callback.onProgress(names.size(), names.size(), null);
                callback.onSuccess(null);
            } catch (Exception e) {
                // The first failure stops the loop; fonts already saved stay on disk.
                callback.onFailure(e.getMessage());
            }
        });
    }

    private static void download(String url, File target) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        // Bytes go into a .part file and are renamed at the end, so an interrupted download never
        // leaves a half font under the name isFontAvailable checks.
        File part = new File(target.getPath() + ".part");
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } finally {
            connection.disconnect();
        }
        // A rename that fails counts as a failed download.
        if (!part.renameTo(target)) throw new java.io.IOException("Could not save " + target.getName());
    }

    /** Reads the typefaces of the project's fonts before its texts are laid out. */
    public void loadFontsFromDirectory(ArrayList<String> fontFiles, Runnable onReady) {
        Fonts.init(this);
        if (fontFiles != null) {
            // Each name goes through fontPathOf, so a downloaded copy comes before a bundled one.
            for (String name : fontFiles) Fonts.get(fontPathOf(name));
        }
        // Runs synchronously on the caller's thread; onReady may be null.
        if (onReady != null) onReady.run();
    }

    public boolean isUsableEditorState(String json) {
        if (json == null || json.trim().isEmpty()) return false;
        try {
            // Blank text, bad JSON or a state that parses to null all count as unusable; no
            // exception leaves this method.
            return LogoEditorState.fromJson(new JSONObject(json)) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Restores a saved design: canvas size from the state, then its elements on page one. */
    public void loadSavedEditorState(TemplateEditorHelper.TemplateProjectData data) {
        projectData = data;
        try {
            LogoEditorState state = LogoEditorState.fromJson(new JSONObject(data.editorStateJson));
            // The state's own size comes first, the project's stored size second; with neither the
            // current size stays.
            if (state.getCanvasWidth() > 0 && state.getCanvasHeight() > 0) {
                canvasWidth = state.getCanvasWidth();
                canvasHeight = state.getCanvasHeight();
            } else if (data.canvasWidth > 0 && data.canvasHeight > 0) {
                canvasWidth = data.canvasWidth;
                canvasHeight = data.canvasHeight;
            }
        } catch (Exception e) {
            // The placeholder will not wait for readiness once this is set.
            markLaunchRevealForced();
        }
        // Stored under page 1, where initPageContent applies it once that page is created.
        pageStateJson.put(1L, data.editorStateJson);
        // Pages are built only on the first call; later calls only update the stored state.
        if (pageOrder.isEmpty()) setupPages(1);
    }

    /** Extra pages (the back side) are saved as a JSON array of editor states. */
    public void restoreExtraPages(String pagesJson) {
        if (pagesJson == null || pagesJson.isEmpty()) return;
        try {
            JSONArray pages = new JSONArray(pagesJson);
            // Page 1 is the main state, so e.g. a two-item array fills pages 2 and 3 for a total
            // of 3.
            int total = 1 + pages.length();
            for (int i = 0; i < pages.length(); i++) {
                pageStateJson.put((long) (i + 2), pages.getString(i));
            }
            // The pager grows only when it has fewer pages than were saved; ids again run
            // 1..total.
            if (pageOrder.size() < total) {
                pageOrder.clear();
                for (int i = 1; i <= total; i++) pageOrder.add((long) i);
                // Skipped while the pager has no adapter yet.
                if (pagesPager.getAdapter() != null) pagesPager.getAdapter().notifyDataSetChanged();
                pagesPager.setOffscreenPageLimit(total);
                callUpdatePagesBar(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A project that has no editor state yet: build page one from the template's lists. */
    public void loadTemplateFromProjectData(TemplateEditorHelper.TemplateProjectData data) {
        projectData = data;
        // Only a positive width and height replace the canvas size.
        if (data.canvasWidth > 0 && data.canvasHeight > 0) {
            canvasWidth = data.canvasWidth;
            canvasHeight = data.canvasHeight;
        }
        // With no pages yet, setupPages makes them, and the first page's initPageContent calls
        // back here to build it.
        if (pageOrder.isEmpty()) {
            setupPages(1);
            return;
        }
        EditorPageFragment page = pageFragments.get(pageOrder.get(0));
        // Nothing is built until the first page's fragment exists.
        if (page == null) return;
        buildTemplatePage(page.logoEditorView, data.textInfoList, data.stickerInfoList, data.backgroundColorStr,
                data.backgroundImage, data.backgroundType);
        // Marked here so the page is not built a second time.
        loadedPages.add(pageOrder.get(0));
        // the draft holds the template's main (back) side; its front comes from the server
        if (data.postId > 0 && pageOrder.size() == 1) requestSide(2L, data.postId, "front");
    }

    /**
     * Downloads one side of a template for a page, then the fonts it names. A template without
     * that side (404) simply has no such page.
     */
    private void requestSide(long pageId, int postId, String side) {
        // Set.add returns false when the page is already loading, which drops a second request for
        // it.
        if (!pagesContentLoading.add(pageId)) return;
        ApiCallback callback = new LogoPageLoadCallback(this, pageId);
        executor.execute(() -> {
            try {
                // A JSON POST of post_id and side to the template detail endpoint.
                HttpURLConnection connection = (HttpURLConnection) new URL(ApiEndpoints.templateDetail).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                JSONObject body = new JSONObject().put("post_id", postId).put("side", side);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
                // A missing side clears the loading mark on the main thread and adds no page; the
                // callback is not called.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    connection.disconnect();
                    mainHandler.post(() -> pagesContentLoading.remove(pageId));
                    return;
                }
                String text;
                try (InputStream in = connection.getInputStream()) {
                    text = new String(readAll(in), java.nio.charset.StandardCharsets.UTF_8);
                } finally {
                    connection.disconnect();
                }
                // The side name is set from the request, so the labels in isBackPage rely on the
                // side that was asked for.
                LogoApiResponse response = LogoApiResponse.parseSmart(new JSONObject(text), false);
                response.setSide(side);
                List<String> fonts = new ArrayList<>();
                if (response.getFontFiles() != null) {
                    for (String name : response.getFontFiles()) {
                        if (!isFontAvailable(name)) fonts.add(name);
                    }
                }
                // The side's missing fonts are fetched here, on the same thread and before
                // onSuccess, so the page renders with them present.
                for (int i = 0; i < fonts.size(); i++) {
                    String name = new File(fonts.get(i)).getName();
                    callback.onProgress(i, fonts.size(), name);
                    download(g.apiBase() + "fonts/" + name, new File(fontsDir(), name));
                }
                callback.onSuccess(response);
            } catch (Exception e) {
                // Any network, HTTP or JSON error reaches onFailure as a message.
                callback.onFailure(e.getMessage());
            }
        });
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Reads until the stream ends, 16 KB at a time.
        byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public Map<Long, LogoApiResponse> getDownloadedSides() {
        return downloadedSides;
    }

    public void loadFontsFromResponse(LogoApiResponse response, Runnable onReady) {
        // Copied into an ArrayList because loadFontsFromDirectory takes one; a null list passes on
        // as null.
        loadFontsFromDirectory(response.getFontFiles() != null ? new ArrayList<>(response.getFontFiles()) : null, onReady);
    }

    /** A downloaded side: a new page shows it, or the page that waits for it. */
    public void renderPageFor(long pageId, LogoApiResponse response) {
        // The page is no longer loading, whichever branch follows.
        pagesContentLoading.remove(pageId);
        EditorPageFragment page = pageFragments.get(pageId);
        // A page that already exists gets the side now.
        if (page != null) {
            buildSidePage(page.logoEditorView, response);
            loadedPages.add(pageId);
        } else if (!pageOrder.contains(pageId)) {
            pageOrder.add(pageId);
            // Every page stays alive, as in setupPages.
            pagesPager.setOffscreenPageLimit(pageOrder.size());
            pagesPager.getAdapter().notifyDataSetChanged();
            callUpdatePagesBar(this);
        }
    }

    private void buildSidePage(LogoEditorView view, LogoApiResponse response) {
        if (response.getTextInfo() != null) {
            // Font names become paths first, downloaded files before bundled ones.
            for (TextInfo info : response.getTextInfo()) info.setFontFamily(fontPathOf(info.getFontFamily()));
        }
        // The side is laid out at the editor's canvas size, not at a size of its own.
        response.setCanvasWidth(canvasWidth);
        response.setCanvasHeight(canvasHeight);
        view.loadTemplate(response);
    }

    /**
     * Turns a template side into elements: positions and sizes are percent of the canvas, text
     * sizes canvas pixels; sticker images load in the background and join in their order.
     */
    private void buildTemplatePage(LogoEditorView view, List<TextInfo> texts, List<StickerInfo> stickers,
                                   String backgroundColor, String backgroundImage, int backgroundType) {
        // texts use the fonts downloaded for the project where there are some
        if (texts != null) {
            for (TextInfo info : texts) info.setFontFamily(fontPathOf(info.getFontFamily()));
        }
        // Counted before loading starts, so isEditorReady cannot turn true in the gap; the
        // images-loaded callback below takes it off again.
        pendingStickerLoads.incrementAndGet();
        view.loadTemplate(canvasWidth, canvasHeight, backgroundColor, backgroundImage, backgroundType, texts, stickers, null);
        // the page's images count as pending sticker loads until they have all arrived
        view.setOnImagesLoaded(() -> {
            pendingStickerLoads.decrementAndGet();
            // Tries to drop the placeholder once this page is complete.
            runDismissLaunchPlaceholder();
        });
        view.invalidate();
    }

    /** A template font: downloaded into filesDir/fonts, else a bundled one of that name. */
    private String fontPathOf(String name) {
        if (name == null || name.isEmpty() || "default".equals(name)) return DEFAULT_FONT;
        File downloaded = new File(new File(getFilesDir(), "fonts"), new File(name).getName());
        // Example: "Basic/X.otf" with filesDir/fonts/X.otf present gives that file's absolute
        // path; otherwise it becomes "fonts/Basic/X.otf" in the assets.
        if (downloaded.isFile()) return downloaded.getAbsolutePath();
        return name.startsWith("fonts/") ? name : "fonts/" + name;
    }

    private void applyEditorState(LogoEditorView view, String json) {
        try {
            view.applyState(LogoEditorState.fromJson(new JSONObject(json)));
        } catch (Exception e) {
            e.printStackTrace();
            // A state that fails to parse or apply leaves the page as it was and loads no images.
            return;
        }
        // Saved states keep addresses rather than bitmaps, so the images are requested after the
        // state is applied.
        reloadMissingImages(view);
    }

    /** A pending image: once its listener has placed it, the launch placeholder may go. */
    private void loadPendingImage(String path, ImageLoadListener listener) {
        imageLoadHelper.load(path, new ImageLoadListener() {
            @Override
            public void onImageLoaded(@NonNull Bitmap bitmap, @NonNull String p) {
                // The caller's listener runs on the loader thread; only the placeholder check is
                // posted to the main thread.
                listener.onImageLoaded(bitmap, p);
                mainHandler.post(EditorActivity.this::runDismissLaunchPlaceholder);
            }

            @Override
            public void onImageError(@NonNull Exception e, @NonNull String p) {
                // The placeholder check runs after a failed image as well.
                listener.onImageError(e, p);
                mainHandler.post(EditorActivity.this::runDismissLaunchPlaceholder);
            }
        });
    }

    /**
     * Saved images that are not on this device (a template's server images) load in the
     * background; each result restores its element, frame content or collage slot.
     */
    private void reloadMissingImages(LogoEditorView view) {
        // Iterates over a copy, so restoring a sticker can change the view's list while the loop
        // runs.
        for (StickerElement sticker : new ArrayList<>(view.getStickers())) {
            // Only stickers with no bitmap and a non-empty address load; each adds one pending
            // load.
            if (sticker.bitmap == null && sticker.sourceUri != null && !sticker.sourceUri.isEmpty()) {
                pendingStickerLoads.incrementAndGet();
                loadPendingImage(sticker.sourceUri, new EditorActivity$16(this, sticker));
            }
        }
        for (FrameElement frame : view.getFrames()) {
            StickerElement content = frame.content;
            // a saved content image comes back without its bitmap
            if ((frame.getImage() == null || frame.getImage().bitmap == null) && content != null && content.sourceUri != null && !content.sourceUri.isEmpty()) {
                pendingStickerLoads.incrementAndGet();
                loadPendingImage(content.sourceUri, new EditorActivity$15(this, frame, content));
            }
            // a saved frame keeps the addresses of its frame and mask images, not the images
            if (frame.frameBitmap == null && frame.frameImageUrl != null && !frame.frameImageUrl.isEmpty()) {
                // Frame and mask images are not counted as pending, so the placeholder does not
                // wait for them.
                imageLoadHelper.load(frame.frameImageUrl, new FrameImageListener(frame, false));
            }
            if (frame.maskBitmap == null && frame.maskImageUrl != null && !frame.maskImageUrl.isEmpty()) {
                imageLoadHelper.load(frame.maskImageUrl, new FrameImageListener(frame, true));
            }
            for (FrameSlot slot : frame.slots) {
                if (slot.maskBitmap == null && slot.maskImageUrl != null && !slot.maskImageUrl.isEmpty()) {
                    imageLoadHelper.load(slot.maskImageUrl, new FrameImageListener(frame, slot));
                }
                // A slot whose image was never built but has a content address loads like a
                // frame's content; a null address is skipped.
                if (slot.imageElement == null && slot.content != null && slot.content.sourceUri != null) {
                    pendingStickerLoads.incrementAndGet();
                    loadPendingImage(slot.content.sourceUri, new EditorActivity$14(this, slot.content, frame, slot));
                }
            }
        }
    }

    public void updateResourceDownloadProgress(int loaded, int total, String currentFile) {
        // Can be called from the download thread, so the dialog work runs on the UI thread.
        runOnUiThread(() -> {
            // Nothing is shown once the activity is closing.
            if (isFinishing() || isDestroyed()) return;
            if (resourceProgressDialog == null) {
                // Made once and reused; the user cannot cancel it.
                resourceProgressDialog = new AlertDialog.Builder(this).setCancelable(false).create();
            }
            // Counts only, e.g. "1 / 3".
            resourceProgressDialog.setMessage(loaded + " / " + total);
            if (!resourceProgressDialog.isShowing()) resourceProgressDialog.show();
        });
    }

    public void dismissResourceDownloadProgress() {
        runOnUiThread(() -> {
            // Does nothing when the dialog was never made or is already hidden.
            if (resourceProgressDialog != null && resourceProgressDialog.isShowing()) resourceProgressDialog.dismiss();
        });
    }

    public void showFontDownloadFailureDialog(TemplateEditorHelper.TemplateProjectData data, Runnable onReady, int count, String message) {
        if (isFinishing() || isDestroyed()) return;
        // OK is the only way out, and it carries on with onReady, so the design opens with
        // whatever fonts there are.
        new AlertDialog.Builder(this)
                .setMessage(count + " font(s) could not be downloaded: " + message)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (onReady != null) onReady.run();
                })
                .setCancelable(false)
                .show();
    }

    /** Ready when every page shown has its content and no saved image is still loading. */
    public boolean isEditorReady() {
        // All three must hold: pages made, at least one page ready, and no counted image still
        // loading.
        return canvasInitialized && pendingStickerLoads.get() <= 0 && !pageFragments.isEmpty();
    }

    public void markLaunchRevealForced() {
        launchRevealForced = true;
    }

    public void runDismissLaunchPlaceholder() {
        // Once hidden it stays hidden, so the many calls from image callbacks do nothing after
        // that.
        if (launchPlaceholder == null || launchPlaceholder.getVisibility() != View.VISIBLE) return;
        // A forced reveal skips the readiness check.
        if (!launchRevealForced && !isEditorReady()) return;
        // The project cover goes at once; the placeholder fades out over 200 ms and is then
        // removed from layout.
        findViewById(R.id.editor_cover).setVisibility(View.GONE);
        launchPlaceholder.animate().alpha(0f).setDuration(200)
                .withEndAction(() -> launchPlaceholder.setVisibility(View.GONE)).start();
    }

    public static boolean isActivityDestroyed(EditorActivity activity) {
        return activity.isDestroyed();
    }

    // ------------------------------------------------------------------
    // Canvas size
    // ------------------------------------------------------------------

    public void setCanvasPhysicalWidthInches(float inches) {
        canvasPhysicalWidthInches = inches;
    }

    public void setCanvasPhysicalHeightInches(float inches) {
        canvasPhysicalHeightInches = inches;
    }

    public void setCanvasOriginalDpi(int dpi) {
        canvasOriginalDpi = dpi;
    }

    public void markPendingCanvasResizeElementScale() {
        pendingCanvasResizeElementScale = true;
    }

    public CanvasSizeListener getCanvasSizeListener() {
        return canvasSizeListener;
    }

    /** Applies the background's (new) size to the canvas of the active page. */
    public void updateBackground(boolean resized) {
        if (logoEditorView == null) return;
        if (resized) {
            // The canvas takes the background image's size, e.g. a 1200 x 800 background gives a
            // 1200 x 800 canvas.
            canvasWidth = logoEditorView.getBackgroundImage().width;
            canvasHeight = logoEditorView.getBackgroundImage().height;
            // Only the active page's view gets the new size here, but every page's working area is
            // refitted below.
            logoEditorView.setCanvasSize(canvasWidth, canvasHeight);
            // The pending element-scale mark is cleared by an applied resize.
            pendingCanvasResizeElementScale = false;
            for (EditorPageFragment page : pageFragments.values()) {
                page.zoomLayout.post(() -> fitCanvas(page));
            }
        }
        // the page's background is drawn by its holder, below the canvas
        if (logoEditorView.getBackgroundHolder() != null) logoEditorView.getBackgroundHolder().invalidate();
        logoEditorView.invalidate();
    }

    public void updateBackground() {
        updateBackground(false);
    }

    public void showResizeDialog() {
        LinearLayout fields = new LinearLayout(this);
        fields.setOrientation(LinearLayout.HORIZONTAL);
        EditText width = new EditText(this);
        EditText height = new EditText(this);
        width.setInputType(InputType.TYPE_CLASS_NUMBER);
        height.setInputType(InputType.TYPE_CLASS_NUMBER);
        width.setText(String.valueOf(canvasWidth));
        height.setText(String.valueOf(canvasHeight));
        // Equal weights split the row in half between width and height.
        fields.addView(width, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        fields.addView(height, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // the Create tab's print sizes, in inches at its DPI, above a pixel size of one's own
        List<com.sk.businesscardmaker.data.model.DatabaseHelper> presets = com.sk.businesscardmaker.ui.create.CreateFragment.printPresets(this);
        String[] labels = new String[presets.size()];
        // One list item per preset, labelled with its title.
        for (int i = 0; i < labels.length; i++) labels[i] = presets.get(i).getTitle();
        int dpi = com.sk.businesscardmaker.ui.create.CreateFragment.PRESET_DPI;
        // A preset's inches are its pixels over the preset DPI, e.g. 1050 px at 300 DPI is 3.5 in.
        new AlertDialog.Builder(this)
                .setTitle(R.string.editor_setting_resize)
                .setItems(labels, (d, i) -> canvasSizeListener.onPrintPresetPicked(presets.get(i).getWidth() / (float) dpi,
                        presets.get(i).getHeight() / (float) dpi, presets.get(i).getWidth(), presets.get(i).getHeight(), dpi, true))
                .setView(fields)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // an empty side reads as 0, as on the Create tab, and gets its minimum-size toast
                    int newW = 0, newH = 0;
                    // Both sides parse in one try, so a bad width leaves the height at 0 as well.
                    try {
                        newW = Integer.parseInt(width.getText().toString().trim());
                        newH = Integer.parseInt(height.getText().toString().trim());
                    } catch (NumberFormatException ignored) {
                    }
                    // The Create tab's own check decides; a rejected size changes nothing.
                    if (com.sk.businesscardmaker.ui.create.CreateFragment.isSizeAllowed(this, newW, newH)) {
                        // A typed size is taken at 72 DPI.
                        canvasSizeListener.onSizePicked(newW, newH, 72, true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // ------------------------------------------------------------------
    // Selection
    // ------------------------------------------------------------------

    public LogoEditorView getLogoEditorView() {
        return logoEditorView;
    }

    public static LogoEditorView getLogoEditorView(EditorActivity activity) {
        return activity.logoEditorView;
    }

    @Override
    public LogoEditorView getEditorView() {
        return logoEditorView;
    }

    public EditorElement getSelectedElementOf() {
        // Null when no page is active.
        return logoEditorView != null ? logoEditorView.getSelectedElement() : null;
    }

    public static ComponentType getCurrentSelectedType(EditorActivity activity) {
        return activity.currentSelectedType;
    }

    public static void setCurrentSelectedType(EditorActivity activity, ComponentType type) {
        activity.currentSelectedType = type;
    }

    public static void callToggleQuickActions(EditorActivity activity, boolean show) {
        if (activity.quickActions != null) activity.quickActions.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public static boolean isCropEnabled(EditorActivity activity) {
        return activity.cropEnabled;
    }

    public static void clearCropMode(EditorActivity activity) {
        activity.cropEnabled = false;
    }

    private void toggleCropMode() {
        // No page, no change.
        if (logoEditorView == null) return;
        cropEnabled = !cropEnabled;
        logoEditorView.setCropModeEnabled(cropEnabled);
        // The button is tinted while crop mode is on.
        btnCropMode.setColorFilter(cropEnabled ? Color.parseColor("#FFFFB300") : Color.WHITE);
    }

    /** The cropper on the selected image: its crop, quarter turns and flips go onto the sticker. */
    private boolean openImageCropper() {
        StickerElement s = logoEditorView == null ? null : logoEditorView.getSelectedSticker();
        // Only an image sticker that has its bitmap can be cropped; returning false leaves the
        // long press unconsumed.
        if (s == null || !s.isImage() || s.bitmap == null) return false;
        ImageSource source = ImageSource.of(s.sourceUri);
        // Server images and images without an address are written to one cache file and cropped
        // from there; each use rewrites that file.
        if (s.sourceUri == null || s.sourceUri.startsWith("http")) {
            // an image from the server is cropped from the copy on the canvas
            File copy = new File(getCacheDir(), "crop_source.png");
            try (FileOutputStream out = new FileOutputStream(copy)) {
                s.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                return false;
            }
            source = new ImageSource(ImageSource.KIND_FILE, copy.getPath());
        }
        // a sticker the circle crop left round opens round
        boolean round = s.bezierMaskEnabled && s.bezierMaskIn && circleCropOval().equals(s.bezierMaskPaths);
        ImageCropperDialog dialog = ImageCropperDialog.newInstance(source, s.crop, 0, round, true, s.flipH, s.flipV, false);
        // The whole change is one undo step named Crop.
        dialog.listener = (bounds, rotation, flipH, flipV, circle, newSize) -> executeWithTransaction("Crop", () -> {
            // the image keeps its scale and centre; the box takes the new crop's size
            float fullW = s.width * 100f / Math.max(1f, s.crop.width());
            float fullH = s.height * 100f / Math.max(1f, s.crop.height());
            float cx = s.getCenterX();
            float cy = s.getCenterY();
            s.setCrop(bounds);
            s.width = fullW * bounds.width() / 100f;
            s.height = fullH * bounds.height() / 100f;
            s.setCenterX(cx);
            s.setCenterY(cy);
            // The cropper's turn adds to the sticker's rotation.
            s.rotation += rotation;
            // the cropper flips after its turn, the sticker before: across a quarter turn a flip
            // takes the other axis
            boolean quarter = rotation % 180 != 0;
            s.flipH = quarter ? flipV : flipH;
            s.flipV = quarter ? flipH : flipV;
            if (circle) {
                // the round crop is an oval mask over the box, saved and undone as masks are
                s.bezierMaskPaths = circleCropOval();
                s.bezierMaskEnabled = true;
                s.bezierMaskIn = true;
            } else if (circleCropOval().equals(s.bezierMaskPaths)) {
                // a rectangle takes away the circle crop's oval; a mask drawn in the Mask menu stays
                s.bezierMaskPaths = null;
                s.bezierMaskEnabled = false;
            }
            logoEditorView.invalidate();
        });
        dialog.show(getSupportFragmentManager(), "image_cropper");
        return true;
    }

    /** The circle crop's oval mask, the same text each time, so a circle-cropped sticker is known by it. */
    private static String circleCropOval() {
        StringBuilder oval = new StringBuilder("c");
        // 72 points, one every 5 degrees, on a circle of radius 0.5 centred at (0.5, 0.5) in box
        // fractions; a = 0 adds "1.0,0.5".
        for (int a = 0; a < 360; a += 5) {
            oval.append(';').append(0.5f + 0.5f * (float) Math.cos(Math.toRadians(a)))
                    .append(',').append(0.5f + 0.5f * (float) Math.sin(Math.toRadians(a)));
        }
        return oval.toString();
    }

    /** The eraser on the selected image: its result becomes the sticker's image file. */
    private void openEraser() {
        StickerElement s = logoEditorView == null ? null : logoEditorView.getSelectedSticker();
        // The same guard as the cropper: an image sticker with its bitmap.
        if (s == null || !s.isImage() || s.bitmap == null) return;
        com.sk.businesscardmaker.widgets.EraseBitmapDialog dialog = com.sk.businesscardmaker.widgets.EraseBitmapDialog.newInstance(s.bitmap, null);
        dialog.setCallback((erased, masks) -> {
            // undo finds the old image by its path, so the result gets a file of its own
            File file = new File(getFilesDir(), "erased_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                erased.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // A failed write leaves the sticker unchanged and records no undo step.
                return;
            }
            executeWithTransaction("Erase", () -> {
                s.bitmap = erased;
                s.sourceUri = file.getPath();
                logoEditorView.invalidate();
            });
        });
        dialog.show(getSupportFragmentManager(), "eraser");
    }

    public static ImageView getBtnCropMode(EditorActivity activity) {
        return activity.btnCropMode;
    }

    public static View getBtnTopEraser(EditorActivity activity) {
        return activity.btnTopEraser;
    }

    public static View getSlotTopEraser(EditorActivity activity) {
        return activity.slotTopEraser;
    }

    public static LayerManager getLayerManager(EditorActivity activity) {
        return activity.layerManager;
    }

    /** Bottom bar page for the selection: text 0, sticker 1, frame 2; nothing keeps the tab. */
    public static void callSwitchToAppropriateTab(EditorActivity activity, ComponentType type) {
        ControlsHolder holder = activity.controlsHolder;
        if (holder == null) return;
        if (type == ComponentType.TEXT) holder.switchToTab(0);
        else if (type == ComponentType.STICKER) holder.switchToTab(1);
        else if (type == ComponentType.FRAME || type == ComponentType.FRAME_CONTENT) holder.switchToTab(2);
    }

    public static void callUpdateFragmentPanelsForSelection(EditorActivity activity, EditorElement element, String type) {
        ControlsHolder holder = activity.controlsHolder;
        if (holder == null) return;
        boolean text = "text".equals(type);
        boolean frame = "frame".equals(type) || "frame_content".equals(type);
        // Any selected element that is neither text nor a frame counts as a sticker, shapes and
        // drawings included.
        boolean sticker = element != null && !text && !frame;
        holder.informTextSelectionChanged(text);
        holder.informStickerSelectionChanged(sticker, stickerTypeOf(type));
        holder.informFrameSelectionChanged(frame);
    }

    /**
     * An unknown or null type falls back to the plain sticker type.
     */
    private static int stickerTypeOf(String type) {
        if ("bezier".equals(type)) return com.sk.businesscardmaker.editor.tabs.StickerTab.SHAPE_TYPE_BEZIER;
        if ("shape".equals(type)) return com.sk.businesscardmaker.editor.tabs.StickerTab.SHAPE_TYPE_SHAPE;
        if ("arrow".equals(type)) return com.sk.businesscardmaker.editor.tabs.StickerTab.SHAPE_TYPE_ARROW;
        if ("drawing".equals(type)) return com.sk.businesscardmaker.editor.tabs.StickerTab.SHAPE_TYPE_DRAWING;
        return com.sk.businesscardmaker.editor.tabs.StickerTab.SHAPE_TYPE_STICKER;
    }

    /** After a selection change the multi-select count and the undo/redo buttons follow. */
    public static void refreshSelectionUi(EditorActivity activity) {
        // a drag-select puts the canvas into multi-select: its toolbar comes as from Settings
        if (activity.multiSelectFragment == null && activity.logoEditorView != null
                && activity.logoEditorView.isMultiSelectMode()) activity.enterMultiSelectMode();
        // The toolbar's count follows the current multi-selection.
        if (activity.multiSelectFragment != null && activity.logoEditorView != null) {
            activity.multiSelectFragment.updateCount(activity.logoEditorView.getMultiSelected().size());
        }
        activity.updateUndoRedoButtons();
    }

    // ------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------

    /**
     * Entry point of every option button. The editor's own codes act here; the rest open the
     * option menu of that code.
     */
    public void doActionFor(int action, ComponentType type, ArrayList<String> references) {
        // Without an active page no action runs, the option menus included.
        if (logoEditorView == null) return;
        switch (action) {
            case ACTION_DELETE:
                // Delete, duplicate and layer order need a selection; without one the method
                // returns before refreshing the layer panel.
                if (logoEditorView.getSelectedElement() == null) return;
                executeWithTransaction("Delete", () -> logoEditorView.deleteSelected());
                break;
            case ACTION_DUPLICATE:
                if (logoEditorView.getSelectedElement() == null) return;
                executeWithTransaction("Duplicate", () -> logoEditorView.duplicateSelected());
                break;
            case ACTION_BRING_FRONT:
                if (logoEditorView.getSelectedElement() == null) return;
                executeWithTransaction("Bring to Front", () -> logoEditorView.bringToFront());
                break;
            case ACTION_SEND_BACK:
                if (logoEditorView.getSelectedElement() == null) return;
                executeWithTransaction("Send to Back", () -> logoEditorView.sendToBack());
                break;
            case ACTION_ADD_TEXT:
                showTextInput(null);
                break;
            case ACTION_EDIT_TEXT:
                TextElement selected = logoEditorView.getSelectedText();
                if (selected != null) showTextInput(selected);
                break;
            case ACTION_ADD_STICKER:
                StickerElement current = logoEditorView.getSelectedSticker();
                // With an image sticker selected the picker opens in replace mode; catalog type 1
                // is graphics.
                openStickerPicker(current != null && current.isImage(), 1);
                break;
            case ACTION_ADD_SHAPE_STICKER:
            case ACTION_ADD_TEXT_ART:
                // 102 becomes catalog type 2 and 103 type 3.
                openStickerPicker(false, action - 100);
                break;
            case ACTION_RESIZE_CANVAS:
                showResizeDialog();
                break;
            case ACTION_PRINT:
                openPrintSheet();
                break;
            case ACTION_BACKGROUND_IMAGE:
                openBackgroundPicker();
                break;
            default:
                // Every code not listed above goes to openOptionMenu.
                openOptionMenu(action, type, references);
                break;
        }
        // Runs after each action that got this far, which refreshes the undo and redo buttons.
        refreshLayerPanel();
    }

    /**
     * The option menu of an action code in place of the bottom bar; codes whose menu is not in the
     * factory yet do nothing.
     */
    private void openOptionMenu(int action, ComponentType type, ArrayList<String> references) {
        BaseOptionFragment fragment;
        try {
            // The factory throws IllegalArgumentException for codes it has no menu for; those
            // leave the bottom bar as it is.
            fragment = OptionFragmentFactory.createFragment(action, type, references);
        } catch (IllegalArgumentException e) {
            return;
        }
        if (action == -60) {
            // the shape menu re-edits a selected shape, else it adds a new one
            StickerElement selected = logoEditorView.getSelectedSticker();
            getShapeCreatorView().editShape = selected != null && "shape".equals(selected.type) ? selected : null;
        } else if (action == -84) {
            // the arrow menu re-edits a selected arrow, else it adds a new one
            StickerElement selected = logoEditorView.getSelectedSticker();
            getArrowPanel().arrowSticker = selected != null && "arrow".equals(selected.type) ? selected : null;
        } else if (action == -82) {
            // the Bezier menu draws its curves on the panel, over the canvas in canvas units
            placeOverCanvas(logoEditorView.getBezierMaskPanel());
        }
        // commitNow, so getOptionFragment finds the menu straight after.
        getSupportFragmentManager().beginTransaction().replace(R.id.option_container, fragment).commitNow();
        // The menu takes the bottom bar's place; hideMenu swaps them back.
        optionContainer.setVisibility(View.VISIBLE);
        controlsContainer.setVisibility(View.GONE);
    }

    public BaseOptionFragment getOptionFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.option_container);
        // Null when the container holds no option menu.
        return f instanceof BaseOptionFragment ? (BaseOptionFragment) f : null;
    }

    /** The shape overlay, over the current page's canvas. */
    @Override
    public ShapeCreatorView getShapeCreatorView() {
        if (logoEditorView == null) return null;
        // Made once, then moved onto whichever page is current at each call.
        if (shapeCreatorView == null) shapeCreatorView = new ShapeCreatorView(this);
        placeOverCanvas(shapeCreatorView);
        return shapeCreatorView;
    }

    /** The freehand drawing overlay, over the current page's canvas. */
    @Override
    public DrawingPanel getDrawingPanel() {
        if (logoEditorView == null) return null;
        if (drawingPanel == null) drawingPanel = new DrawingPanel(this);
        placeOverCanvas(drawingPanel);
        return drawingPanel;
    }

    /** The arrow overlay, over the current page's canvas. */
    @Override
    public ArrowPanel getArrowPanel() {
        if (logoEditorView == null) return null;
        if (arrowPanel == null) arrowPanel = new ArrowPanel(this);
        placeOverCanvas(arrowPanel);
        return arrowPanel;
    }

    /**
     * Lays an overlay over the current page's canvas, scaled so that its pixels are canvas units:
     * what it draws at (x, y) becomes an element at (x, y).
     */
    private void placeOverCanvas(View overlay) {
        ViewGroup parent = (ViewGroup) logoEditorView.getParent();
        // Moved to a new parent only when the page changed; otherwise only its size and place are
        // refreshed.
        if (overlay.getParent() != parent) {
            if (overlay.getParent() != null) ((ViewGroup) overlay.getParent()).removeView(overlay);
            parent.addView(overlay);
        }
        ScaleInfo info = logoEditorView.getScaleInfo();
        // Sized in canvas units, e.g. 1050 x 600, then scaled down to the canvas as shown.
        overlay.setLayoutParams(new FrameLayout.LayoutParams(Math.round(logoEditorView.getCanvasWidth()),
                Math.round(logoEditorView.getCanvasHeight())));
        // Pivot at the top-left, so scaling does not move its origin.
        overlay.setPivotX(0f);
        overlay.setPivotY(0f);
        overlay.setScaleX(info.scaleX);
        overlay.setScaleY(info.scaleY);
        // Shifted to where the canvas starts inside the editor view.
        overlay.setTranslationX(logoEditorView.getLeft() + info.canvasLeft);
        overlay.setTranslationY(logoEditorView.getTop() + info.canvasTop);
    }

    // The colour-sampling and perspective overlays belong to the Remove Color and Perspective
    // menus; none is on the canvas yet.
    /** One colour-sampling overlay over the current page's canvas, made when the Remove Color menu first asks. */
    @Override
    public ColorPickerTool getColorPickerTool() {
        LogoEditorView editor = getLogoEditorView();
        if (editor == null || !(editor.getParent() instanceof ViewGroup)) return null;
        ViewGroup page = (ViewGroup) editor.getParent();
        ColorPickerTool tool = null;
        // Looks for an overlay already on this page; if there are several, the last one found is
        // used.
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof ColorPickerTool) tool = (ColorPickerTool) page.getChildAt(i);
        }
        if (tool == null) {
            tool = new ColorPickerTool(this);
            page.addView(tool, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The menu gives the sticker's box in canvas units moved by the canvas offset; the overlay
        // maps it onto the canvas as shown.
        ScaleInfo s = editor.getScaleInfo();
        // With the pivot at 0, the shift is the canvas offset times (1 - scale), e.g. a canvasLeft
        // of 100 at scale 0.5 gives 50.
        fitOverlay(tool, s, s.canvasLeft * (1f - s.scaleX), s.canvasTop * (1f - s.scaleY));
        return tool;
    }

    /** One perspective overlay over the current page's canvas, made when the Perspective menu first asks. */
    @Override
    public PerspectiveTool getPerspectiveTool() {
        LogoEditorView editor = getLogoEditorView();
        if (editor == null || !(editor.getParent() instanceof ViewGroup)) return null;
        ViewGroup page = (ViewGroup) editor.getParent();
        PerspectiveTool tool = null;
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof PerspectiveTool) tool = (PerspectiveTool) page.getChildAt(i);
        }
        if (tool == null) {
            tool = new PerspectiveTool(this);
            // Added hidden.
            tool.setVisibility(View.GONE);
            page.addView(tool, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // unscaled: the menu places the handles in the page's pixels, so they keep a finger's size
        return tool;
    }

    private static void fitOverlay(View tool, ScaleInfo s, float dx, float dy) {
        tool.setPivotX(0f);
        tool.setPivotY(0f);
        tool.setScaleX(s.scaleX);
        tool.setScaleY(s.scaleY);
        tool.setTranslationX(dx);
        tool.setTranslationY(dy);
    }

    /** Texture menu: a photo from the device becomes the selected text's or sticker's texture. */
    @Override
    public void pickNewTexture(boolean isTextLayer) {
        texturePicker.launch("image/*");
    }

    private final androidx.activity.result.ActivityResultLauncher<String> texturePicker =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.GetContent(), uri -> {
                // Ignored when nothing was picked or the texture menu is no longer open.
                if (uri == null || !(getOptionFragment() instanceof com.sk.businesscardmaker.editor.fm.TextureMenuFragment)) return;
                // the image is kept with the app's files, so a saved project finds it again
                File dir = new File(getFilesDir(), "textures");
                // Each picked image gets its own timestamped file, named .png whatever its format.
                File file = new File(dir, "texture_" + System.currentTimeMillis() + ".png");
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    // The folder is made only once the source has opened.
                    dir.mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        // Copies the raw bytes in 8 KB pieces.
                        for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    return;
                }
                TextElement text = logoEditorView.getSelectedText();
                StickerElement sticker = logoEditorView.getSelectedSticker();
                // Scale and aspect come from the selected text, else the sticker; with neither,
                // scale is 10 and the aspect is kept.
                int scale = text != null ? text.textureScale : sticker != null ? sticker.textureScale : 10;
                boolean keepRatio = text != null ? text.maintainAspect : sticker == null || sticker.maintainAspect;
                // the part of the image to use is picked in the cropper
                ImageSource source = ImageSource.of(file.getAbsolutePath());
                // The cropper starts on the whole image, 0 to 100 percent each way.
                ImageCropperDialog dialog = ImageCropperDialog.newInstance(source, new android.graphics.RectF(0, 0, 100, 100), 0, false, true, false, false, false);
                dialog.listener = (bounds, rotation, flipH, flipV, circle, newSize) -> {
                    BaseOptionFragment menu = getOptionFragment();
                    // Checked again, because the menu may have closed while the cropper was open.
                    if (menu instanceof com.sk.businesscardmaker.editor.fm.TextureMenuFragment) {
                        ((com.sk.businesscardmaker.editor.fm.TextureMenuFragment) menu).onTextureSelected(source, scale, bounds, keepRatio, false);
                    }
                };
                dialog.show(getSupportFragmentManager(), "image_cropper");
            });

    @Override
    public void setBgFillOptions(int fillType, int gradientStopCount, Gradient gradient) {
    }

    /**
     * Text entry for a new text (Add Text) or the selected one (Edit Text, with Delete). The
     * result goes to the text listeners, each of which makes one undo step.
     */
    private void showTextInput(TextElement editing) {
        if (editing == null) {
            TextEditFragment.showForNew(getSupportFragmentManager(), null, new EditorActivity$23(this));
        } else {
            TextEditFragment.showForEdit(getSupportFragmentManager(), editing.getText(), editing,
                    new EditorTextEditListener(this));
        }
    }

    /** Import: a photo from the device becomes an image sticker. */
    public void openShape() {
        imagePicker.launch("image/*");
    }

    private final androidx.activity.result.ActivityResultLauncher<String> imagePicker =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.GetContent(), uri -> {
                if (uri == null) return;
                // The target frame or slot is taken when the picker returns, before the image
                // loads.
                takeContentTarget();
                Glide.with(this).asBitmap().load(uri).into(new EditorActivity$26(this));
            });

    /** The sticker picker; with replace on, the picked image takes the selected sticker's place. */
    private void openStickerPicker(boolean replace, int catalogType) {
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", 1);
        bundle.putBoolean("sticker_replace", replace);
        bundle.putInt("logo_sticker_type", catalogType);
        bundle.putString("analytic_event_param_name", "editor_sticker");
        stickerPicker.launch(new Intent(this, com.sk.businesscardmaker.sticker.StickerActivityPortrait.class)
                .putExtra("bundle", bundle));
    }

    /**
     * Set from each sticker pick's result and cleared once a replace is applied.
     */
    private boolean replaceStickerPending;

    private final androidx.activity.result.ActivityResultLauncher<Intent> stickerPicker =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> {
                Intent data = result.getData();
                if (result.getResultCode() != RESULT_OK || data == null || data.getStringExtra("img_path") == null) return;
                // Replace is armed only when the result carries logo_sticker_type;
                // addStickerFromBitmap uses it only if a sticker is still selected.
                replaceStickerPending = data.hasExtra("logo_sticker_type");
                takeContentTarget();
                Glide.with(this).asBitmap().load(data.getStringExtra("img_path")).into(new EditorActivity$26(this));
            });

    /** The frame picker; the chosen frame is placed in the middle of the canvas. */
    public void showAddFrameDialog() {
        framePicker.launch(new Intent(this, com.sk.businesscardmaker.frames.FrameActivityPortrait.class));
    }

    private final androidx.activity.result.ActivityResultLauncher<Intent> framePicker =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> {
                Intent data = result.getData();
                // Needs an active page; a collage's slots are passed on only when is_collage is
                // set.
                if (result.getResultCode() != RESULT_OK || data == null || logoEditorView == null) return;
                addFrame(data.getStringExtra("frame_image_url"), data.getStringExtra("mask_image_url"),
                        data.getIntExtra("frame_width", 0), data.getIntExtra("frame_height", 0), data.getStringExtra("frame_type"),
                        data.getBooleanExtra("is_collage", false) ? data.getStringExtra("slots_json") : null);
            });

    /** The background picker; the chosen image becomes the page's background. */
    private void openBackgroundPicker() {
        Bundle bundle = new Bundle();
        bundle.putFloat("sample_width", canvasWidth);
        bundle.putFloat("sample_height", canvasHeight);
        bundle.putInt("orientation", 1);
        bundle.putBoolean("is_come_from_cyo_img", false);
        bundle.putString("analytic_event_param_name", "editor_background");
        backgroundPicker.launch(new Intent(this, com.sk.businesscardmaker.background.BackgroundActivityPortrait.class)
                .putExtra("bundle", bundle));
    }

    private final androidx.activity.result.ActivityResultLauncher<Intent> backgroundPicker =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> {
                Intent data = result.getData();
                if (result.getResultCode() != RESULT_OK || data == null || data.getStringExtra("img_path") == null || logoEditorView == null) return;
                String path = data.getStringExtra("img_path");
                // The size is read before the undo step, so the step holds only the background
                // change.
                int[] size = pe.ViewUtils.getImageSize(path);
                executeWithTransaction("Change Background", () -> logoEditorView.getBackgroundImage().setImage(path, size[0], size[1]));
                // The holder draws the background, so it is redrawn as well.
                if (logoEditorView.getBackgroundHolder() != null) logoEditorView.getBackgroundHolder().invalidate();
            });

    /** A frame a third of the canvas wide (its own aspect), with its frame and mask images. */
    private void addFrame(String frameUrl, String maskUrl, int width, int height, String frameType, String slotsJson) {
        // E.g. on a 1050-wide canvas a 400 x 600 frame becomes 350 x 525; without a valid size it
        // is a 350 square.
        float w = canvasWidth / 3f;
        float h = width > 0 && height > 0 ? w * height / width : w;
        executeWithTransaction("Add Frame", () -> {
            FrameElement frame = logoEditorView.addFrame(frameUrl, maskUrl, w, h);
            if (frameType != null) frame.frameType = frameType;
            // Frame and mask images arrive later through FrameImageListener, after the step is
            // recorded.
            if (frameUrl != null) imageLoadHelper.load(frameUrl, new FrameImageListener(frame, false));
            if (maskUrl != null) imageLoadHelper.load(maskUrl, new FrameImageListener(frame, true));
            if (slotsJson != null) addSlots(frame, slotsJson);
        });
    }

    /** A collage frame's slots as the frame picker gives them (boxes in fractions of the frame), each with its mask. */
    private void addSlots(FrameElement frame, String json) {
        try {
            JSONArray slots = new JSONArray(json);
            for (int i = 0; i < slots.length(); i++) {
                FrameSlot slot = FrameSlot.fromJson(slots.getJSONObject(i));
                if (slot.maskImageUrl != null && !slot.maskImageUrl.isEmpty()) {
                    imageLoadHelper.load(slot.maskImageUrl, new FrameImageListener(frame, slot));
                }
                frame.slots.add(slot);
            }
        } catch (JSONException e) {
            // no usable slots: a plain frame
        }
        // A frame is a collage only when at least one slot was read; slots read before a JSON
        // error are kept.
        frame.isCollage = !frame.slots.isEmpty();
    }

    private class FrameImageListener implements ImageLoadListener {
        private final FrameElement frame;
        private final boolean mask;
        /**
         * Set only by the slot constructor; the bitmap then goes to that slot's mask.
         */
        private FrameSlot slot;

        FrameImageListener(FrameElement frame, boolean mask) {
            this.frame = frame;
            this.mask = mask;
        }

        /** A collage slot's mask. */
        FrameImageListener(FrameElement frame, FrameSlot slot) {
            this(frame, true);
            this.slot = slot;
        }

        @Override
        public void onImageLoaded(@NonNull Bitmap bitmap, @NonNull String path) {
            // Bitmaps arrive on a loader thread, so they are stored and drawn on the main thread.
            mainHandler.post(() -> {
                // A slot comes before the mask flag, which comes before the frame image.
                if (slot != null) slot.maskBitmap = bitmap;
                else if (mask) frame.maskBitmap = bitmap;
                else frame.frameBitmap = bitmap;
                if (logoEditorView != null) logoEditorView.invalidate();
            });
        }

        @Override
        public void onImageError(@NonNull Exception e, @NonNull String path) {
            mainHandler.post(() -> ToastUtils.show(EditorActivity.this, 0, "Failed to load frame"));
        }
    }

    /** The brand kit dialog, as in the settings; the colour and font menus read what it saves. */
    public void openBrandKitPanel() {
        brandkit.BrandKitDialogs.showBrandKitDialog(this, getSupportFragmentManager(), "brand_kit", null);
    }

    public void openEditorTools() {
        openSettings();
    }

    /** The frame, or the tapped slot of a collage frame, selected when a picked image comes back. */
    private FrameElement frameForContent;
    private FrameSlot slotForContent;

    private void takeContentTarget() {
        frameForContent = logoEditorView != null ? logoEditorView.getSelectedFrame() : null;
        FrameSlot slot = logoEditorView != null ? logoEditorView.tappedSlot : null;
        // A tapped slot counts only when it belongs to the selected frame.
        slotForContent = frameForContent != null && frameForContent.slots.contains(slot) ? slot : null;
        // a collage frame shows its slots only: with no slot tapped the image becomes a sticker
        if (frameForContent != null && frameForContent.isCollage && slotForContent == null) frameForContent = null;
    }

    public static void addStickerFromBitmap(EditorActivity activity, Bitmap bitmap, String path) {
        if (activity.logoEditorView == null) return;
        FrameElement frame = activity.frameForContent;
        FrameSlot slot = activity.slotForContent;
        // The targets are used once and cleared before anything else, so the next picked image
        // starts fresh.
        clearSelectedFrameForContent(activity);
        clearSelectedSlotForContent(activity);
        // The frame must still be on the canvas; if it was deleted meanwhile the image goes down
        // the sticker paths.
        if (frame != null && activity.logoEditorView.getFrames().contains(frame)) {
            // as the loader restores a frame's content and the collage maker fills a slot
            activity.executeWithTransaction("Frame Image", () -> {
                ImageElement image = new ImageElement();
                image.sourceUri = path;
                // A slot takes the image directly; a plain frame gets it as its content.
                if (slot != null) {
                    image.bitmap = bitmap;
                    slot.imageElement = image;
                    slot.refresh();
                } else {
                    activity.logoEditorView.restoreFrameContentWithId(frame, bitmap, image);
                }
                activity.logoEditorView.invalidate();
            });
            return;
        }
        StickerElement selected = activity.logoEditorView.getSelectedSticker();
        // Replace keeps the selected sticker's place and swaps its bitmap and address; the flag is
        // cleared so the next pick adds a sticker.
        if (activity.replaceStickerPending && selected != null) {
            activity.replaceStickerPending = false;
            activity.executeWithTransaction("Replace Sticker", () -> {
                selected.setBitmap(bitmap, true);
                selected.sourceUri = path;
                activity.logoEditorView.invalidate();
            });
            return;
        }
        // Otherwise the image becomes a new sticker.
        activity.executeWithTransaction("Add Sticker", () -> {
            activity.logoEditorView.addSticker(bitmap, path);
            activity.logoEditorView.invalidate();
        });
    }

    public static void applyRestoredSticker(EditorActivity activity, ImageElement image, StickerElement saved) {
        if (image != null && activity.logoEditorView != null) activity.logoEditorView.invalidate();
    }

    public static void clearSelectedFrameForContent(EditorActivity activity) {
        activity.frameForContent = null;
    }

    public static void clearSelectedSlotForContent(EditorActivity activity) {
        activity.slotForContent = null;
    }

    public static boolean saveImage(EditorActivity activity, Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            // Written as PNG whatever the path's extension; false on a failed encode or write.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }

    /** The font ranges chosen in the text entry replace the text's font spans. */
    public void applyFinalFontSpans(TextElement text, ColorStopList spans) {
        text.setFontSpans(spans.copy());
        text.refresh();
    }

    public void refreshLayerPanel() {
        updateUndoRedoButtons();
    }

    @Override
    public void refreshLayers() {
        refreshLayerPanel();
    }

    // ------------------------------------------------------------------
    // Undo / redo
    // ------------------------------------------------------------------

    /** Runs body as one named undo step; a body that throws leaves no step behind. */
    public void executeWithTransaction(String name, Runnable body) {
        // Without an undo manager (no page yet) the body still runs, but no step is recorded.
        beginTransaction(name);
        try {
            body.run();
        } catch (RuntimeException e) {
            // The RuntimeException cancels the step and goes no further; the caller is not told.
            cancelTransaction();
            return;
        }
        commitTransaction();
    }

    public static void executeWithTransaction(EditorActivity activity, String name, Runnable body) {
        activity.executeWithTransaction(name, body);
    }

    public void beginTransaction(String name) {
        if (undoManager == null) return;
        undoManager.beginTransaction(name);
    }

    public void commitTransaction() {
        if (undoManager == null) return;
        undoManager.commitTransaction();
        updateUndoRedoButtons();
    }

    public void cancelTransaction() {
        if (undoManager == null) return;
        undoManager.cancelTransaction();
        updateUndoRedoButtons();
    }

    @Override
    public void onTransactionBegin(String name) {
        beginTransaction(name);
    }

    @Override
    public void onTransactionCommit() {
        commitTransaction();
    }

    public void undo() {
        // Nothing happens when there is no page or nothing to undo.
        if (undoManager != null && undoManager.canUndo()) {
            undoManager.undo();
            afterHistoryStep();
        }
    }

    public void redo() {
        if (undoManager != null && undoManager.canRedo()) {
            undoManager.redo();
            afterHistoryStep();
        }
    }

    private void afterHistoryStep() {
        if (logoEditorView != null) {
            // An undone resize can change the canvas size, so the size is read back from the view
            // and every page is refitted.
            canvasWidth = (int) logoEditorView.getCanvasWidth();
            canvasHeight = (int) logoEditorView.getCanvasHeight();
            for (EditorPageFragment page : pageFragments.values()) page.zoomLayout.post(() -> fitCanvas(page));
            // a restored frame's or slot's image that is not the one it showed loads from its address
            reloadMissingImages(logoEditorView);
            logoEditorView.invalidate();
        }
        updateUndoRedoButtons();
    }

    /** The canvas follows the editor settings (snapping, grid lines, haptic, safe area, drag to select). */
    public void applyEditorSwitches() {
        // Reads the settings fresh each time and writes them onto every live page, not only the
        // active one.
        SessionManager session = SessionManager.getInstance(this);
        for (EditorPageFragment page : pageFragments.values()) {
            LogoEditorView view = page.logoEditorView;
            view.snappingEnabled = session.isCanvasSnappingEnabled();
            view.gridLinesEnabled = session.isCanvasGridlinesEnabled();
            view.hapticEnabled = session.isHapticFeedbackEnabled();
            view.safeAreaEnabled = session.isSafeAreaEnabled();
            view.dragToSelectEnabled = session.isDragToSelectEnabled();
            view.invalidate();
        }
    }

    public ProfessionalUndoManager getUndoManager() {
        return undoManager;
    }

    private void updateUndoRedoButtons() {
        if (btnUndo == null || undoManager == null) return;
        btnUndo.setEnabled(undoManager.canUndo());
        // Disabled buttons are dimmed to 40%.
        btnUndo.setAlpha(undoManager.canUndo() ? 1f : 0.4f);
        btnRedo.setEnabled(undoManager.canRedo());
        btnRedo.setAlpha(undoManager.canRedo() ? 1f : 0.4f);
    }

    public void doneEditing() {
        BaseOptionFragment menu = getOptionFragment();
        // The menu fragment is removed before the bottom bar comes back.
        if (menu != null) getSupportFragmentManager().beginTransaction().remove(menu).commitNow();
        hideMenu();
    }

    @Override
    public void hideMenu() {
        if (optionContainer != null) optionContainer.setVisibility(View.GONE);
        if (controlsContainer != null) controlsContainer.setVisibility(View.VISIBLE);
    }

    // ------------------------------------------------------------------
    // Zoom
    // ------------------------------------------------------------------

    private ZoomLayout activeZoomLayout() {
        EditorPageFragment page = pageFragments.get(activePageId);
        return page != null ? page.zoomLayout : null;
    }

    @Override
    public void onZoomToggle(boolean on) {
        ZoomLayout zoom = activeZoomLayout();
        if (zoom == null) return;
        // Pan works only while zoomed; turning zoom off returns to the fitted view.
        zoom.setZoomed(on);
        zoom.panEnabled = on;
        if (!on) zoom.resetZoom();
    }

    @Override
    public void onZoomLevel(float level) {
        ZoomLayout zoom = activeZoomLayout();
        if (zoom != null) zoom.setZoomLevel(level);
    }

    // ------------------------------------------------------------------
    // Settings and multi-select
    // ------------------------------------------------------------------

    /** The editor settings sheet; what it switches takes effect on the canvas when it closes. */
    private void openSettings() {
        EditorSettingDialogFragment sheet = new EditorSettingDialogFragment();
        Bundle args = new Bundle();
        args.putString("click_from", "editor_screen");
        sheet.setArguments(args);
        // The sheet gets the activity through this field, not through its arguments.
        sheet.editorActivity = this;
        // Settings apply when the sheet is destroyed, which covers every way of closing it.
        sheet.getLifecycle().addObserver(new androidx.lifecycle.DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull androidx.lifecycle.LifecycleOwner owner) {
                applyEditorSwitches();
            }
        });
        sheet.show(getSupportFragmentManager(), "EditorSettingDialogFragment");
    }

    public void enterMultiSelectMode() {
        if (logoEditorView == null) return;
        if (!logoEditorView.isMultiSelectMode()) logoEditorView.setMultiSelectMode(true);
        // The toolbar fragment is made once per multi-select session; exitMultiSelectMode removes
        // it and clears the field.
        if (multiSelectFragment == null) {
            multiSelectFragment = MultiSelectFragment.newInstance();
            multiSelectFragment.setCallback(this);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.multi_select_container, multiSelectFragment, MultiSelectFragment.TAG).commitNow();
        }
        // The multi-select bar takes the bottom bar's place.
        multiSelectContainer.setVisibility(View.VISIBLE);
        controlsContainer.setVisibility(View.GONE);
        multiSelectFragment.updateCount(logoEditorView.getMultiSelected().size());
    }

    private void exitMultiSelectMode() {
        if (logoEditorView != null) logoEditorView.setMultiSelectMode(false);
        if (multiSelectFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(multiSelectFragment).commitNow();
            multiSelectFragment = null;
        }
        multiSelectContainer.setVisibility(View.GONE);
        controlsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDone() {
        exitMultiSelectMode();
    }

    @Override
    public void onSelectAll() {
        logoEditorView.selectAll();
        refreshSelectionUi(this);
    }

    @Override
    public void onDuplicate() {
        if (logoEditorView.getMultiSelected().size() == 0) return;
        executeWithTransaction("Duplicate", () -> logoEditorView.duplicateSelected());
        refreshSelectionUi(this);
    }

    @Override
    public void onMerge() {
        // Merging needs at least two selected elements.
        if (logoEditorView.getMultiSelected().size() < 2) return;
        executeWithTransaction("Merge", () -> logoEditorView.mergeMultiSelected());
        refreshSelectionUi(this);
    }

    @Override
    public void onDelete() {
        if (logoEditorView.getMultiSelected().size() == 0) return;
        executeWithTransaction("Delete", () -> logoEditorView.deleteSelected());
        refreshSelectionUi(this);
    }

    // ------------------------------------------------------------------
    // Save
    // ------------------------------------------------------------------

    public static AtomicBoolean getExportingFlag(EditorActivity activity) {
        return activity.exportingFlag;
    }

    /** Save button: the save sheet picks format and quality; the export also stores the project. */
    private void saveProject() {
        showSaveSheet(false);
    }

    /** hdUnlocked: a rewarded video unlocked the higher qualities for this design. */
    public void showSaveSheet(boolean hdUnlocked) {
        // After onSaveInstanceState a sheet cannot be shown, so the tap does nothing.
        if (getSupportFragmentManager().isStateSaved()) return;
        // The current pro state is passed to the sheet.
        boolean purchased = BillingRepository.getInstance(this).isPro();
        SaveAsBottomSheetFragment sheet = SaveAsBottomSheetFragment.newInstance(canvasWidth, canvasHeight, purchased, false, hdUnlocked);
        sheet.stateHolder = this;
        sheet.show(getSupportFragmentManager(), "SaveAsBottomSheetFragment");
    }

    /**
     * Renders the active page at the canvas size times the quality factor (original, HD 1.5x,
     * Ultra HD long side 3840, print 300 DPI of a 72 DPI canvas) and writes it as JPG or PNG,
     * or every page as a PDF.
     */
    @Override
    public void onSaveToLocal(int format, int quality, boolean checkboxChecked, boolean updateToServer) {
        // compareAndSet makes this the only export in progress; later calls return until the flag
        // is cleared.
        if (logoEditorView == null || !exportingFlag.compareAndSet(false, true)) return;
        // On a 1050 x 600 canvas: HD 1.5 gives 1575 x 900, Ultra HD 3840/1050 gives 3840 x 2194,
        // print 300/72 gives 4375 x 2500.
        float factor = quality == SaveAsBottomSheetFragment.QUALITY_HD ? 1.5f
                : quality == SaveAsBottomSheetFragment.QUALITY_ULTRA_HD ? 3840f / Math.max(canvasWidth, canvasHeight)
                : quality == SaveAsBottomSheetFragment.QUALITY_PRINT ? 300f / 72f : 1f;
        int outW = Math.max(1, Math.round(canvasWidth * factor));
        int outH = Math.max(1, Math.round(canvasHeight * factor));
        // No selection handles in the output.
        logoEditorView.clearSelection();
        EditorPageFragment page = pageFragments.get(activePageId);
        View canvasView = page != null ? page.workingArea : null;
        // A page not laid out yet cannot be rendered; the flag is released so a later tap works.
        if (canvasView == null || canvasView.getWidth() == 0) {
            exportingFlag.set(false);
            return;
        }
        Bitmap bitmap = renderPage(page, outW, outH);
        // a PDF holds every page in page order (a template's back first, then its front), at the same size
        List<Bitmap> pdfPages = new ArrayList<>();
        // Only a PDF renders the other pages; the active page reuses its bitmap.
        for (Long id : format == SaveAsBottomSheetFragment.FORMAT_PDF ? pageOrder : new ArrayList<Long>()) {
            EditorPageFragment other = pageFragments.get(id);
            // Pages whose fragment is missing are left out of the PDF.
            if (other != null) pdfPages.add(id == activePageId ? bitmap : renderPage(other, outW, outH));
        }

        ProgressDialog2 progressDialog = new ProgressDialog2(this);
        progressDialog.setMessage("Rendering");
        progressDialog.show();
        // the original size is the default export; a quality tier is a sized one
        ExportListener listener = quality == SaveAsBottomSheetFragment.QUALITY_ORIGINAL ? new EditorActivity$20(this, progressDialog)
                : new EditorActivity$21(this, progressDialog);
        boolean jpg = format == SaveAsBottomSheetFragment.FORMAT_JPG;
        executor.execute(() -> {
            // Progress is reported from the executor thread.
            listener.onExportProgress(50);
            // to the gallery's pictures, or kept in the app's own files
            File dir = new File(checkboxChecked ? getExternalFilesDir(Environment.DIRECTORY_PICTURES) : getFilesDir(), "Business Design");
            if (!dir.exists()) dir.mkdirs();
            // The extension follows the output: .jpg for JPG, .pdf when PDF pages were rendered,
            // else .png.
            File out = new File(dir, "design_" + System.currentTimeMillis() + (jpg ? ".jpg" : pdfPages.isEmpty() ? ".png" : ".pdf"));
            try (OutputStream os = new FileOutputStream(out)) {
                if (!pdfPages.isEmpty()) {
                    writePdf(pdfPages, os);
                    // the Projects card can't show a PDF: the page goes in as a PNG too
                    try (OutputStream thumb = new FileOutputStream(pdfThumbnail(out.getPath()))) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, thumb);
                    }
                } else if (!bitmap.compress(jpg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, jpg ? 95 : 100, os)) {
                    throw new java.io.IOException("Could not encode the image");
                }
                listener.onExportProgress(90);
                listener.onExportSuccess(out.getAbsolutePath(), bitmap);
            } catch (Exception e) {
                listener.onExportError(e);
            }
        });
    }

    private static void writePdf(List<Bitmap> pages, OutputStream os) throws java.io.IOException {
        android.graphics.pdf.PdfDocument document = new android.graphics.pdf.PdfDocument();
        try {
            for (int i = 0; i < pages.size(); i++) {
                Bitmap image = pages.get(i);
                // Each PDF page is as big as its bitmap and numbered from 1.
                android.graphics.pdf.PdfDocument.Page page = document.startPage(new android.graphics.pdf.PdfDocument.PageInfo
                        .Builder(image.getWidth(), image.getHeight(), i + 1).create());
                page.getCanvas().drawBitmap(image, 0, 0, null);
                document.finishPage(page);
            }
            document.writeTo(os);
        } finally {
            // Closed even when a write fails.
            document.close();
        }
    }

    /** The image a PDF export leaves for its project's card, in the app's own files. */
    private File pdfThumbnail(String pdfPath) {
        File dir = new File(getFilesDir(), "thumbnails");
        if (!dir.exists()) dir.mkdirs();
        // replace swaps every ".pdf" in the file name, not only the ending.
        return new File(dir, new File(pdfPath).getName().replace(".pdf", ".png"));
    }

    /** The page's design (background and elements, no guides or handles) at w pixels wide. */
    private Bitmap renderPage(EditorPageFragment page, int w, int h) {
        // The scale is w over the canvas width, e.g. 1575 / 1050 = 1.5.
        return page.logoEditorView.renderToBitmap(w / page.logoEditorView.getCanvasWidth());
    }

    /** Print: every side is exported as an image, then the print sheet lays them out on paper. */
    private void openPrintSheet() {
        // No printing while an export is running.
        if (logoEditorView == null || exportingFlag.get()) return;
        logoEditorView.clearSelection();
        // A copy, so pages added during the export do not change the count.
        List<Long> pages = new ArrayList<>(pageOrder);
        String[] paths = new String[pages.size()];
        // Counts pages still exporting; the sheet opens when it reaches zero.
        AtomicInteger left = new AtomicInteger(pages.size());
        for (int i = 0; i < pages.size(); i++) {
            final int index = i;
            exportPage(pages.get(i), new EditorActivity$22(this, path -> {
                // Each result lands at its page's index, so the sheet keeps page order however the
                // exports finish.
                paths[index] = path;
                if (left.decrementAndGet() == 0) showPrintSheet(paths);
            }));
        }
    }

    /** One page at the canvas size as a PNG in the cache, for printing. */
    private void exportPage(long pageId, ExportListener listener) {
        EditorPageFragment page = pageFragments.get(pageId);
        if (page == null || page.workingArea.getWidth() == 0) {
            // A page not laid out reports an error at once, on the calling thread.
            listener.onExportError(new IllegalStateException("The page is not shown yet"));
            return;
        }
        // Rendered on the main thread, then encoded on the executor.
        Bitmap bitmap = renderPage(page, canvasWidth, canvasHeight);
        executor.execute(() -> {
            File dir = new File(getCacheDir(), "print");
            if (!dir.exists()) dir.mkdirs();
            // Named by page id, so a later print rewrites the same files.
            File out = new File(dir, "page_" + pageId + ".png");
            try (OutputStream os = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) throw new java.io.IOException("Could not encode the page");
                listener.onExportSuccess(out.getAbsolutePath(), bitmap);
            } catch (Exception e) {
                listener.onExportError(e);
            }
        });
    }

    private void showPrintSheet(String[] paths) {
        List<String> images = new ArrayList<>();
        for (String path : paths) {
            // Pages that failed leave null and are skipped.
            if (path != null) images.add(path);
        }
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) return;
        if (images.isEmpty()) {
            ToastUtils.show(this, 0, "Export failed");
            return;
        }
        PrintSheetBottomSheetFragment sheet = PrintSheetBottomSheetFragment.newInstance(images, dieCutSpec());
        // The card's width-to-height ratio, e.g. 1050 / 600 = 1.75.
        sheet.cardAspect = canvasWidth / (float) canvasHeight;
        sheet.show(getSupportFragmentManager(), "PrintSheetBottomSheetFragment");
    }

    /** The template's cutting guide, where a downloaded side names one, else the one saved with the project. */
    private DieCutSpec dieCutSpec() {
        for (LogoApiResponse side : downloadedSides.values()) {
            // The first downloaded side whose type is not "none" is used; with several, HashMap
            // order decides which.
            if (!"none".equals(side.getDieCutType())) {
                return new DieCutSpec(side.getDieCutType(), side.getCornerRadiusMm(), side.getDieCutPath());
            }
        }
        return projectData != null ? projectData.dieCut : null;
    }

    /** Stores every page into the project row; thumbnail is the last export (or save) image. */
    public void saveCurrentProject(String outputPath, boolean withThumbnail) {
        // Reuses the loaded data, so fields not set here survive the round trip.
        TemplateEditorHelper.TemplateProjectData data = projectData != null ? projectData : new TemplateEditorHelper.TemplateProjectData();
        for (Map.Entry<Long, EditorPageFragment> entry : pageFragments.entrySet()) {
            // Every live page's state is captured now; pages never created keep the state stored
            // earlier.
            pageStateJson.put(entry.getKey(), entry.getValue().logoEditorView.captureState("Save").toJson().toString());
        }
        data.canvasWidth = canvasWidth;
        data.canvasHeight = canvasHeight;
        // The first page in order is the main state; the rest go into pagesJson, skipping pages
        // with no state.
        data.editorStateJson = pageStateJson.get(pageOrder.get(0));
        JSONArray extra = new JSONArray();
        for (int i = 1; i < pageOrder.size(); i++) {
            String state = pageStateJson.get(pageOrder.get(i));
            if (state != null) extra.put(state);
        }
        // No extra pages gives null rather than an empty array.
        data.pagesJson = extra.length() > 0 ? extra.toString() : null;
        data.dieCut = dieCutSpec();
        projectData = data;
        if (withThumbnail && outputPath != null) {
            // A PDF's thumbnail is its PNG twin; any other output is its own thumbnail.
            thumbnailPath = outputPath.endsWith(".pdf") ? pdfThumbnail(outputPath).getPath() : outputPath;
        }

        ProjectEntity project = new ProjectEntity();
        // Id 0 makes the DAO insert; a positive id updates that row.
        project.id = projectId;
        project.projectJson = projectGson.toJson(data);
        project.thumbnailPath = thumbnailPath;
        project.canvasWidth = canvasWidth;
        project.canvasHeight = canvasHeight;
        ProjectDao dao = new ProjectDao(this);
        // Written on the DAO thread; the new id comes back on the main thread.
        dao.executor.execute(() -> {
            int id = dao.save(project);
            mainHandler.post(() -> {
                // A failed write (-1) keeps the old id.
                if (id > 0) projectId = id;
            });
        });
    }

    public int getProjectId() {
        return projectId;
    }

    /** Tells the user where the exported file was saved. */
    public static void showExportResult(EditorActivity activity, String path) {
        ToastUtils.show(activity, 0, "Saved to " + path);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if they still belong to this activity, so another editor's views are left
        // alone.
        if (helperClass.canvasView == logoEditorView) {
            helperClass.canvasView = null;
            helperClass.containerView = null;
        }
        // Queued work still runs after shutdown; no new tasks are accepted.
        executor.shutdown();
        imageLoadHelper.loader.shutdown();
    }
}
