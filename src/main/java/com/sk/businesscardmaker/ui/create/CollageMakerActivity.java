/*
 * Builds a collage editor: it reads a width:height ratio from the launching intent, lists the SVG
 * frame assets stored for that ratio, and turns the chosen frame's vector shapes into clipped,
 * tappable slot views laid over the preview. The slots list is the shared state; each entry holds
 * one slot's position and size as fractions of the preview, its image path and its views, in the
 * same order as the overlay's children. When a new frame is loaded, images that were already
 * placed move to the nearest slots of that frame. For export, buildSlotsJson writes every slot's
 * geometry, image path and a mask PNG drawn from its clip path. loadFrameSlots needs the preview
 * to have a nonzero size, so it only works after layout.
 */
package com.sk.businesscardmaker.ui.create;

import com.sk.businesscardmaker.R;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bd.FrameAdapter;

import com.bumptech.glide.Glide;
import com.caverock.androidsvg.SVGImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.sk.businesscardmaker.collage.PathSlotView;
import com.sk.businesscardmaker.collage.SlotAdjustImageView;
import com.sk.businesscardmaker.ui.base.BaseEdgeToEdgeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import ad.ClickListenerAdapter;

import cd.PathShape;

import ke.ActivityResultHandler;
import ke.AdjustLongClickListener;
import ke.FrameNameComparator;
import ke.NavClickListener;
import ke.PreviewRunnable;
import ke.SlotAnchor;
import ke.SlotClickListener;
import ke.SlotShape;
import ke.SlotState;
import ke.SourcePickerClickListener;

import n3.ColorPickerHolder;

import n5.ItemClickHandler;

import utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;


public class CollageMakerActivity extends BaseEdgeToEdgeActivity {

    /**
     * Passed as the second argument of every ToastUtils.show call in this activity.
     */
    private static final int PREVIEW_DEFAULT_STATE = 0;

    public ConstraintLayout previewContainer;
    public FrameLayout previewStage;
    public SVGImageView previewSvg;
    public FrameLayout slotOverlay;
    public TextView slotHintText;
    public TextView nextButton;
    public FrameAdapter frameAdapter;
    public Dialog loadingDialog;

    /**
     * Default canvas size, kept when the intent carries no usable ratio; ratioKey names the asset
     * subfolder, e.g. "customSvg/1280_720".
     */
    public int canvasWidth = 1280;
    public int canvasHeight = 720;
    public String ratioKey = "1280_720";
    /**
     * Cleared in hideLoading at the same time as the next button is enabled again; volatile so a
     * write on one thread is seen by reads on another.
     */
    public volatile boolean isProcessing = false;

    /**
     * Rebuilt from scratch by loadFrameSlots; slot indexes given to listeners are positions in
     * this list.
     */
    public final ArrayList<SlotState> slots = new ArrayList<>();
    /**
     * Set by showSourcePicker to the slot whose picker was opened; -1 until a picker has been
     * shown.
     */
    public int selectedSlotIndex = -1;

    /**
     * Both launchers are created as field initializers, which is when AndroidX requires
     * registerForActivityResult to run, before the activity starts; the int tells the shared
     * handler type which result it is handling.
     */
    public final ActivityResultLauncher<Intent> startActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 0));
    public final ActivityResultLauncher<String> pickImageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultHandler(this, 1));
    /**
     * The hint is shown only while no slot is filled. The SVG preview is hidden on every call, but
     * INVISIBLE keeps its measured size, and loadFrameSlots depends on that size.
     */
    public final void updateHintVisibility() {
        boolean hasUsableSlot = false;
        for (SlotState slot : slots) {
            if (slot != null && slot.filled) {
                hasUsableSlot = true;
                break;
            }
        }

        previewSvg.setVisibility(View.INVISIBLE);

        if (slotHintText != null) {
            slotHintText.setVisibility(hasUsableSlot ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_maker);
        applyWindowInsets(R.id.collage_maker_root);

        // Only a value with exactly two colon-separated parts is parsed, e.g. "1080:1920" gives
        // 1080 by 1920 and ratioKey "1080_1920"; "1:2:3" has three parts and is ignored.
        String ratio = getIntent().getStringExtra("ratio");
        if (!TextUtils.isEmpty(ratio) && ratio.contains(":")) {
            String[] parts = ratio.split(":");
            if (parts.length == 2) {
                try {
                    canvasWidth = Integer.parseInt(parts[0].trim());
                    canvasHeight = Integer.parseInt(parts[1].trim());
                    ratioKey = canvasWidth + "_" + canvasHeight;
                } catch (Exception ignored) {
                }
            }
        }

        ImageView backButton = findViewById(R.id.btn_back);
        previewContainer = findViewById(R.id.preview_container);
        previewStage = findViewById(R.id.preview_stage);
        previewSvg = findViewById(R.id.preview_svg);
        slotOverlay = findViewById(R.id.slot_overlay);
        slotHintText = findViewById(R.id.txt_slot_hint);
        nextButton = findViewById(R.id.btn_next);
        TextView ratioText = findViewById(R.id.txt_ratio);

        ratioText.setText(canvasWidth + " x " + canvasHeight);

        backButton.setOnClickListener(new NavClickListener(this, 0));
        nextButton.setOnClickListener(new NavClickListener(this, 1));

        // Locks the stage to the canvas aspect ratio, e.g. "1280:720", so preview fractions map
        // evenly onto canvas pixels.
        if (previewStage != null) {
            ViewGroup.LayoutParams stageParams = previewStage.getLayoutParams();
            if (stageParams instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) stageParams).dimensionRatio = canvasWidth + ":" + canvasHeight;
                previewStage.setLayoutParams(stageParams);
            }
        }

        RecyclerView frameRecycler = findViewById(R.id.recycler_frames);
        frameRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        frameAdapter = new FrameAdapter(new ActivityResultHandler(this, 2));
        frameRecycler.setAdapter(frameAdapter);

        try {
            String assetDir = "customSvg/" + ratioKey;
            String[] assetNames = getAssets().list(assetDir);
            // With no frames for this ratio the method returns before the adapter is filled, so
            // the list stays empty.
            if (assetNames == null || assetNames.length == 0) {
                ToastUtils.show(this, PREVIEW_DEFAULT_STATE, "No frames for " + ratioKey);
                return;
            }

            // comparingInt uses FrameNameComparator as a key function that maps each file name to
            // an int, and the sort follows those ints.
            Arrays.sort(assetNames, Comparator.comparingInt(new FrameNameComparator(this)));

            ArrayList<String> assetPaths = new ArrayList<>();
            for (String name : assetNames) {
                if (name == null) {
                    continue;
                }
                // Keeps only .svg files, matched without regard to case, and stores full asset
                // paths so they can be opened directly later.
                if (name.toLowerCase().endsWith(".svg")) {
                    assetPaths.add(assetDir + "/" + name);
                }
            }

            // The adapter's own list is changed in place and the first item is marked as selected,
            // to match the frame shown below.
            ArrayList<String> adapterItems = frameAdapter.items;
            adapterItems.clear();
            adapterItems.addAll(assetPaths);
            frameAdapter.selectedPosition = 0;
            frameAdapter.notifyDataSetChanged();

            if (!assetPaths.isEmpty()) {
                String firstAsset = assetPaths.get(0);
                previewSvg.setImageAsset(firstAsset);
                // Posting moves the work to a later message on the UI thread instead of running it
                // inside onCreate, when no layout has happened yet.
                previewContainer.post(new PreviewRunnable(this, firstAsset, 3));
            }
            // slots is still empty here, so the hint shows.
            updateHintVisibility();
        } catch (Exception ex) {
            ToastUtils.show(this, PREVIEW_DEFAULT_STATE, "Failed to load collage frames");
        }
    }

    @Override
    public final void onDestroy() {
        // Dismisses any loading dialog before the activity's window goes away.
        hideLoading();
        super.onDestroy();
    }

    /**
     * Replaces every slot with the shapes of the given frame. Filled slots first leave an anchor
     * at their center, then the SVG is parsed and scaled to preview pixels. The shapes are
     * filtered and pruned, each one that remains becomes a PathSlotView, and the anchored images
     * are placed again. Any early return after the clear below leaves the overlay empty and drops
     * those anchors.
     */
    public final void loadFrameSlots(String frameAssetPath) {
        if (slotOverlay == null || previewSvg == null) {
            return;
        }

        ArrayList<SlotAnchor> anchors = new ArrayList<>();
        for (SlotState slot : slots) {
            if (slot == null || !slot.filled || TextUtils.isEmpty(slot.imagePath)) {
                continue;
            }
            SlotAnchor anchor = new SlotAnchor();
            anchor.imagePath = slot.imagePath;
            // Centers are in preview fractions, e.g. x 0.1 with width 0.4 gives an anchor x of
            // 0.3.
            anchor.x = slot.x + (slot.width / 2f);
            anchor.y = slot.y + (slot.height / 2f);
            anchors.add(anchor);
        }

        slots.clear();
        slotOverlay.removeAllViews();

        try {
            // The parser reads from the asset stream; its result supplies the bounds used as the
            // SVG viewBox and the list of shapes.
            ItemClickHandler parser = new ItemClickHandler(1, false);
            parser.input = getAssets().open(frameAssetPath);
            ColorPickerHolder result = parser.parse();

            RectF viewBox = result.bounds;
            ArrayList<PathShape> frameShapes = result.shapes;
            if (frameShapes == null || frameShapes.isEmpty() || viewBox.width() <= 0f || viewBox.height() <= 0f) {
                return;
            }

            int previewWidth = previewSvg.getWidth();
            int previewHeight = previewSvg.getHeight();
            if (previewWidth <= 0 || previewHeight <= 0) {
                return;
            }

            // Converts viewBox units to preview pixels, e.g. a 1280x720 viewBox in a 640x360
            // preview scales both axes by 0.5.
            float scaleX = previewWidth / viewBox.width();
            float scaleY = previewHeight / viewBox.height();

            ArrayList<SlotShape> filteredShapes = new ArrayList<>();
            for (PathShape shape : frameShapes) {
                if (shape == null) {
                    continue;
                }
                Path transformed = new Path(shape.path);
                Matrix matrix = new Matrix();
                matrix.setScale(scaleX, scaleY);
                transformed.transform(matrix);

                RectF bounds = new RectF();
                transformed.computeBounds(bounds, true);

                // Shapes smaller than 24 px on either side after scaling are too small to tap and
                // become no slot.
                if (bounds.width() < 24f || bounds.height() < 24f) {
                    continue;
                }
                // Drops shapes that nearly fill the preview, e.g. in a 600x400 preview a 590x395
                // shape is skipped because 590 > 582 and 395 > 388.
                if (bounds.width() > previewWidth * 0.97f && bounds.height() > previewHeight * 0.97f) {
                    continue;
                }
                filteredShapes.add(new SlotShape(bounds, transformed));
            }

            // If every shape was dropped, it retries without the near-full-size check, so a frame
            // whose only shape covers the canvas still gets one slot.
            if (filteredShapes.isEmpty()) {
                for (PathShape shape : frameShapes) {
                    if (shape == null) {
                        continue;
                    }
                    Path transformed = new Path(shape.path);
                    Matrix matrix = new Matrix();
                    matrix.setScale(scaleX, scaleY);
                    transformed.transform(matrix);

                    RectF bounds = new RectF();
                    transformed.computeBounds(bounds, true);

                    if (bounds.width() < 24f || bounds.height() < 24f) {
                        continue;
                    }
                    filteredShapes.add(new SlotShape(bounds, transformed));
                }
            }

            ArrayList<SlotShape> finalShapes = pruneSlotShapes(previewWidth, previewHeight, filteredShapes);

            for (int i = 0; i < finalShapes.size(); i++) {
                SlotShape slotShape = finalShapes.get(i);
                RectF bounds = slotShape.bounds;
                float left = bounds.left;
                float top = bounds.top;
                float width = bounds.width();
                float height = bounds.height();

                SlotState state = new SlotState();
                // Geometry is stored as fractions of the preview, clamped to 0..1, e.g. left 150
                // px in a 600 px preview gives x 0.25.
                state.x = clamp01(left / (float) previewWidth);
                state.y = clamp01(top / (float) previewHeight);
                state.width = clamp01(width / (float) previewWidth);
                state.height = clamp01(height / (float) previewHeight);
                slots.add(state);

                PathSlotView slotView = new PathSlotView(this);
                // Views are at least 40 px on each side; the 24 px filter above allows smaller
                // shapes, which then get a view larger than their bounds.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        Math.max(40, Math.round(width)),
                        Math.max(40, Math.round(height))
                );
                params.leftMargin = Math.round(left);
                params.topMargin = Math.round(top);
                slotView.setLayoutParams(params);

                // Moves the path into the view's own coordinates, e.g. with bounds at (150, 40)
                // the point (150, 40) becomes (0, 0).
                Path localPath = new Path(slotShape.path);
                localPath.offset(-bounds.left, -bounds.top);
                slotView.setClipPath(localPath);
                // i matches the slot's index in slots because states and views are added in the
                // same order.
                final int slotIndex = i;
                slotView.setOnClickListener(new SlotClickListener(this, slotIndex, 0));
                // Empty-slot look: outline and placeholder shown, image and "Change" label hidden;
                // fillSlot reverses each of these.
                slotView.outlineHidden = false;
                slotView.placeholderImage.setVisibility(View.VISIBLE);
                slotView.adjustImage.setVisibility(View.GONE);
                slotView.changeLabel.setVisibility(View.GONE);
                slotView.invalidate();
                // The state keeps its views so that fillSlot and exportSlotMask can reach them by
                // index.
                state.view = slotView;
                state.adjustImage = slotView.getAdjustImage();
                state.changeLabel = slotView.getChangeLabel();
                slotOverlay.addView(slotView);
            }
            // Runs only after every new slot exists, so each anchor can compare against the full
            // set.
            assignImagesToSlots(anchors);
            updateHintVisibility();
        } catch (Exception e) {
            ToastUtils.show(this, PREVIEW_DEFAULT_STATE, "Failed to map collage slots");
        }
    }

    /**
     * Limits a value to 0..1, e.g. -0.1 becomes 0, 1.2 becomes 1 and 0.4 stays the same.
     */
    public static float clamp01(float value) {
        if (value < 0f) {
            return 0f;
        }
        return Math.min(value, 1f);
    }

    /**
     * Runs three passes over the candidate shapes: a minimum size, removal of boxes mostly
     * contained in another box, and removal of small boxes mostly covered by larger ones. The
     * shapes it returns are new copies, so the caller's list and objects are left unchanged.
     */
    public static ArrayList<SlotShape> pruneSlotShapes(float previewWidth, float previewHeight, ArrayList<SlotShape> input) {
        if (input.isEmpty()) {
            return new ArrayList<>();
        }

        // The size floor is 5% of each preview side, e.g. 30 px in a 600 px wide preview.
        float minWidth = previewWidth * 0.05f;
        float minHeight = previewHeight * 0.05f;

        ArrayList<SlotShape> areaFiltered = new ArrayList<>();
        for (SlotShape slotShape : input) {
            RectF bounds = slotShape.bounds;
            if (bounds.width() < minWidth || bounds.height() < minHeight) {
                continue;
            }
            areaFiltered.add(new SlotShape(new RectF(bounds), new Path(slotShape.path)));
        }

        ArrayList<SlotShape> containmentFiltered = new ArrayList<>();
        for (int i = 0; i < areaFiltered.size(); i++) {
            SlotShape shapeA = areaFiltered.get(i);
            RectF boundsA = shapeA.bounds;
            boolean shouldKeep = true;
            for (int j = 0; j < areaFiltered.size(); j++) {
                if (i == j) {
                    continue;
                }
                SlotShape shapeB = areaFiltered.get(j);
                RectF boundsB = shapeB.bounds;
                RectF overlap = new RectF();
                if (!overlap.setIntersect(boundsA, boundsB)) {
                    continue;
                }
                // Example: a 100x100 A whose box overlaps a 200x200 B by 95x100 has a ratio of
                // 0.95 and is dropped. Of two identical boxes only the earlier one survives.
                float smallArea = area(boundsA);
                if (smallArea <= 0f) {
                    continue;
                }
                float overlapRatio = area(overlap) / smallArea;
                // Shape A is dropped when at least 90% of A's bounding box lies inside another box
                // B that is larger, or equal in size and earlier in the list.
                if (overlapRatio >= 0.90f && (area(boundsA) < area(boundsB) || (area(boundsA) == area(boundsB) && j < i))) {
                    shouldKeep = false;
                    break;
                }
            }
            if (shouldKeep) {
                containmentFiltered.add(shapeA);
            }
        }

        // At least 1, so the share-of-preview division below never divides by zero.
        float previewArea = Math.max(1f, previewWidth * previewHeight);
        ArrayList<SlotShape> overlapFiltered = new ArrayList<>();
        for (int i = 0; i < containmentFiltered.size(); i++) {
            RectF boundsA = containmentFiltered.get(i).bounds;
            float areaA = area(boundsA);
            if (areaA <= 0f) {
                continue;
            }
            // Counts overlap only with strictly larger boxes; overlaps with several of them are
            // summed, so the ratio can go above 1.
            float overlapAreaSum = 0f;
            for (int j = 0; j < containmentFiltered.size(); j++) {
                if (i == j) {
                    continue;
                }
                RectF boundsB = containmentFiltered.get(j).bounds;
                float areaB = area(boundsB);
                if (areaB <= areaA) {
                    continue;
                }
                RectF overlap = new RectF();
                if (overlap.setIntersect(boundsA, boundsB)) {
                    overlapAreaSum += area(overlap);
                }
            }
            // Example in a 600x400 preview (240000 px², 8% = 19200): a 100x150 box (15000) with
            // 90% covered is dropped, while a 200x150 box (30000) is kept however much it is
            // covered.
            float overlapRatio = overlapAreaSum / areaA;
            // Small shapes mostly covered by larger ones are dropped.
            boolean coveredSmallShape = (overlapRatio >= 0.85f) && ((areaA / previewArea) < 0.08f);
            if (!coveredSmallShape) {
                overlapFiltered.add(containmentFiltered.get(i));
            }
        }

        return overlapFiltered;
    }

    /**
     * Negative widths or heights count as zero, so an inverted rect has area 0.
     */
    public static float area(RectF bounds) {
        return Math.max(0f, bounds.width()) * Math.max(0f, bounds.height());
    }

    /**
     * Copies the content at the URI into app-private storage and returns the absolute path of the
     * copy. It returns null if the stream is null or any step throws. The file name comes from the
     * current time in milliseconds and always ends in ".png", whatever the source format.
     */
    public final String saveUriToFile(Uri uri) {
        try {
            File inputDir = new File(getFilesDir(), "collage_inputs");
            // The mkdirs result is not checked; if it fails, the FileOutputStream below throws and
            // the method returns null.
            if (!inputDir.exists()) {
                inputDir.mkdirs();
            }
            File outputFile = new File(inputDir, "slot_" + System.currentTimeMillis() + ".png");
            // try-with-resources closes both streams on success and on an exception.
            try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                if (inputStream == null) {
                    return null;
                }
                try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                    }
                    outputStream.flush();
                }
            }
            return outputFile.getAbsolutePath();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Greedy matching: each anchor in list order takes the unused slot whose center is nearest by
     * squared distance, which ranks slots the same way as true distance. Anchors beyond the number
     * of slots are dropped. Example: anchors at x 0.25 and 0.75 with new centers at 0.3 and 0.7 go
     * to those slots in that order.
     */
    public final void assignImagesToSlots(ArrayList<SlotAnchor> anchors) {
        if (anchors.isEmpty() || slots.isEmpty()) {
            return;
        }
        boolean[] used = new boolean[slots.size()];
        for (SlotAnchor anchor : anchors) {
            int bestSlot = -1;
            double bestDistance = Double.MAX_VALUE;
            for (int i = 0; i < slots.size(); i++) {
                if (used[i]) {
                    continue;
                }
                SlotState slot = slots.get(i);
                float centerX = slot.x + (slot.width / 2f);
                float centerY = slot.y + (slot.height / 2f);
                double dx = centerX - anchor.x;
                double dy = centerY - anchor.y;
                double distance = (dx * dx) + (dy * dy);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestSlot = i;
                }
            }
            if (bestSlot >= 0) {
                used[bestSlot] = true;
                fillSlot(bestSlot, anchor.imagePath);
            }
        }
    }

    /**
     * An index out of range is ignored. The path and filled flag are saved even when the slot has
     * no view, but the images and listeners are only set up when a view exists.
     */
    public final void fillSlot(int slotIndex, String path) {
        if (slotIndex < 0 || slotIndex >= slots.size()) {
            return;
        }
        final SlotState slot = slots.get(slotIndex);
        slot.imagePath = path;
        slot.filled = true;
        if (slot.view != null) {
            PathSlotView slotView = slot.view;
            // Fetches the subviews from the slot view if the state does not already hold them.
            if (slot.adjustImage == null) {
                slot.adjustImage = slotView.getAdjustImage();
            }
            if (slot.changeLabel == null) {
                slot.changeLabel = slotView.getChangeLabel();
            }
            // Assign listeners/imagery to the concrete image and "Change" overlay widgets.
            slot.adjustImage.setOnLongClickListener(new AdjustLongClickListener(this, slotIndex));
            slot.changeLabel.setOnClickListener(new SlotClickListener(this, slotIndex, 1));
            if (path.startsWith("http://") || path.startsWith("https://")) {
                Glide.with(this).load(path).into(slot.adjustImage);
            } else {
                File local = new File(path);
                if (local.exists()) {
                    Bitmap localBitmap = pe.ViewUtils.decodeFile(1, local.getAbsolutePath());
                    if (localBitmap != null) {
                        slot.adjustImage.setImageBitmap(localBitmap);
                    } else {
                        slot.adjustImage.setImageURI(Uri.fromFile(local));
                    }
                } else {
                    slot.adjustImage.setImageURI(Uri.parse(path));
                }
            }
            // Reset the image fit, then reveal the real image/controls and hide the placeholder.
            SlotAdjustImageView adjustImage = slot.adjustImage;
            adjustImage.userAdjusted = false;
            adjustImage.fitImage();
            adjustImage.invalidate();
            slotView.outlineHidden = true;
            slotView.placeholderImage.setVisibility(View.GONE);
            slotView.adjustImage.setVisibility(View.VISIBLE);
            slotView.changeLabel.setVisibility(View.VISIBLE);
            slotView.invalidate();
            // At least one slot is filled now, so this hides the hint.
            updateHintVisibility();
        }
    }

    /**
     * Stores the slot in selectedSlotIndex and also passes it to the gallery and background
     * listeners. Cancel goes through the shared adapter with code 12.
     */
    public final void showSourcePicker(int slotIndex) {
        selectedSlotIndex = slotIndex;

        BottomSheetDialog picker = new BottomSheetDialog(this, R.style.CollagePickerBottomSheetTheme);
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_collage_source_picker, null, false);
        View pickGallery = content.findViewById(R.id.action_pick_gallery);
        View pickBackground = content.findViewById(R.id.action_pick_background);
        View pickCancel = content.findViewById(R.id.action_pick_cancel);

        pickGallery.setOnClickListener(new SourcePickerClickListener(this, picker, slotIndex, 0));
        pickBackground.setOnClickListener(new SourcePickerClickListener(this, picker, slotIndex, 1));
        pickCancel.setOnClickListener(new ClickListenerAdapter(picker, 12));

        picker.setContentView(content);
        picker.show();
        // The window is fetched after show(); it gets a transparent background, and the navigation
        // bar is colored to match the sheet.
        Window dialogWindow = picker.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.setNavigationBarColor(Color.parseColor("#12162B"));
        }

        View bottomSheet = picker.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            // Make the sheet container and its parent transparent so only the inflated layout is painted.
            bottomSheet.setBackground(new ColorDrawable(Color.TRANSPARENT));
            bottomSheet.setPadding(0, 0, 0, 0);
            bottomSheet.setElevation(0f);
            if (bottomSheet.getBackground() instanceof MaterialShapeDrawable) {
                MaterialShapeDrawable drawable = (MaterialShapeDrawable) bottomSheet.getBackground();
                drawable.setFillColor(ColorStateList.valueOf(Color.TRANSPARENT));
                drawable.setTint(Color.TRANSPARENT);
            }
            View parent = (View) bottomSheet.getParent();
            if (parent != null) {
                parent.setBackgroundColor(Color.TRANSPARENT);
            }

            // Opens the sheet fully, and setSkipCollapsed(true) stops it from stopping at the
            // collapsed height when dragged down.
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Draws the slot's clip path, at the view's current pixel size, as white on a transparent
     * bitmap and saves it as a PNG. It returns the file's path, or null when there is no view, the
     * view has not been laid out, or any step throws. Without a clip path the whole view area is
     * filled.
     */
    public final String exportSlotMask(SlotState slot, int slotIndex) {
        try {
            PathSlotView view = slot.view;
            if (view == null) {
                return null;
            }

            int width = view.getWidth();
            int height = view.getHeight();
            if (width <= 0 || height <= 0) {
                return null;
            }

            // Rasterize the slot's clip path into a white mask bitmap.
            Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mask);

            Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.WHITE);
            fillPaint.setDither(true);

            Path clip = view.getClipPathCopy();
            if (clip != null) {
                canvas.drawPath(clip, fillPaint);

                // A 2 px stroke centered on the outline pushes the mask about 1 px past the
                // anti-aliased edge of the fill.
                Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(2f);
                strokePaint.setColor(Color.WHITE);
                strokePaint.setStrokeJoin(Paint.Join.ROUND);
                strokePaint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawPath(clip, strokePaint);
            } else {
                canvas.drawRect(0f, 0f, width, height, fillPaint);
            }

            File maskDir = new File(getFilesDir(), "collage_slot_masks");
            if (!maskDir.exists()) {
                maskDir.mkdirs();
            }

            // The file name holds the time and the slot index, so masks written in one export loop
            // differ by index.
            File out = new File(maskDir, "mask_" + System.currentTimeMillis() + "_" + slotIndex + ".png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                mask.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
            }
            return out.getAbsolutePath();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Builds the export payload, e.g.
     * {"frame_asset":"customSvg/1280_720/a.svg","canvas_width":1280,"canvas_height":720,"slots":[{"x":0.25,...,"path":"","mask_path":"..."}]}.
     * x, y, w and h are preview fractions; because the stage has the canvas aspect ratio, x 0.25
     * with canvas_width 1280 corresponds to 320 canvas pixels. Each call writes new mask files,
     * and the method returns null if JSON building throws.
     */
    public final String buildSlotsJson(String frameAsset) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("frame_asset", frameAsset);
            payload.put("canvas_width", canvasWidth);
            payload.put("canvas_height", canvasHeight);
            JSONArray array = new JSONArray();
            for (int i = 0; i < slots.size(); i++) {
                SlotState slot = slots.get(i);
                if (slot == null) {
                    continue;
                }
                JSONObject item = new JSONObject();
                item.put("x", slot.x);
                item.put("y", slot.y);
                item.put("w", slot.width);
                item.put("h", slot.height);
                // An empty slot still appears in the list, with an empty path instead of null, so
                // indexes line up with slots.
                item.put("path", slot.imagePath != null ? slot.imagePath : "");
                String maskPath = exportSlotMask(slot, i);
                item.put("mask_path", maskPath != null ? maskPath : "");
                array.put(item);
            }
            payload.put("slots", array);
            return payload.toString();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Can be called when no dialog was ever created. A dismiss that throws, for example after the
     * window is gone, is ignored, and the button is enabled again either way.
     */
    public final void hideLoading() {
        isProcessing = false;
        if (nextButton != null) {
            nextButton.setEnabled(true);
        }
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

}
