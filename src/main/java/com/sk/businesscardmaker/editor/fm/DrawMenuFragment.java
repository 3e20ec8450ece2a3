/*
 * Sets up and runs the freehand drawing tool for the editor. It takes a DrawingPanel from the host
 * callback and records the panel's current brush settings into the saved fields. It then resets
 * the brush to defaults and builds a column of controls: undo, clear and eraser buttons, a color
 * selector, pen size and smoothness sliders, fill, dashed and neon toggles, and a blur slider.
 * Each control writes straight to the panel. On done, the panel is rendered at twice its size into
 * a bitmap, cropped to the drawn area and written to a file. The result is then added to the
 * editor view as a drawing inside a transaction; cancel and view teardown only hide the panel.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.DrawingPanel;
import com.sk.businesscardmaker.view.OptionLabel;
import com.sk.businesscardmaker.view.OptionToggle;
import com.sk.businesscardmaker.view.SliderUI;
import com.sk.businesscardmaker.view.UnifiedColorSelector;

import gradient.BezierBitmapUtils;
import utils.ToastUtils;

import java.io.File;

/**
 * Every control handler writes directly to the shared DrawingPanel, so the panel holds the live
 * brush settings. The saved fields only mirror the panel's values.
 */
public class DrawMenuFragment extends BaseOptionFragment {
    private static final String TAG = "DrawMenuFragment";

    /**
     * These defaults are applied in both initializeDrawingPanel and onResetAction. The widgets are
     * built with the same starting values (DEFAULT_COLOR in the selector, unchecked toggles, zero
     * blur), so the panel and the UI agree after either path.
     */
    private static final int DEFAULT_COLOR = Color.BLACK;
    /**
     * The stroke width is given in dp and always goes through dpToPixels before it reaches the
     * panel, the slider or the label.
     */
    private static final int DEFAULT_STROKE_WIDTH_DP = 5;
    private static final int DEFAULT_BLUR = 0;

    private static final boolean DEFAULT_FILL = false;
    private static final boolean DEFAULT_DASHED = false;
    private static final boolean DEFAULT_NEON = false;


    /**
     * Stays null until populateControls gets it from the callback, so every handler checks it
     * before use. It is not cleared in onDestroyView.
     */
    private DrawingPanel drawingPanel;
    private boolean isInitialized = false;
    /**
     * While true, the eraser pen type is active, color picks are ignored and the color selector is
     * hidden. Both the eraser button and reset change it.
     */
    private boolean isEraserMode = false;
    private boolean hasDrawn = false;

    /**
     * Snapshot of the panel's brush, taken by saveCurrentState before the defaults overwrite it,
     * then updated by each control handler. savedStrokeWidth has no initializer, so it stays 0 if
     * the snapshot fails before reaching it.
     */
    private int savedColor = DEFAULT_COLOR;
    private int savedStrokeWidth;
    private int savedBlur = DEFAULT_BLUR;
    private int savedSmoothness = 50;
    private boolean savedFill = DEFAULT_FILL;
    private boolean savedDashed = DEFAULT_DASHED;
    private boolean savedNeon = DEFAULT_NEON;

    private ImageButton btnUndo, btnClear, btnEraser;
    private UnifiedColorSelector colorSelector;
    private OptionLabel labelPenSize, labelSmoothness, labelBlur;
    private SliderUI sliderPenSize, sliderSmoothness, sliderBlur;
    private OptionToggle toggleFill, toggleDashed, toggleNeon;
    private ProgressDialog progressDialog;


    public static DrawMenuFragment newInstance() {
        return new DrawMenuFragment();
    }

    /**
     * The order matters here. The panel must be fetched and snapshotted before
     * initializeDrawingPanel overwrites its brush, and the controls are added to contentArea top
     * to bottom in call order. With no panel, a toast is shown, no controls are built and
     * isInitialized stays false.
     */
    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout contentArea) {
        try {
            setResetButtonVisible(true);


            if (callback != null) {
                drawingPanel = callback.getDrawingPanel();
            }

            if (drawingPanel == null) {
                ToastUtils.show(requireContext(), Toast.LENGTH_SHORT, "Drawing panel not available");
                return;
            }

            // Must run before initializeDrawingPanel, otherwise it would only record the defaults.
            saveCurrentState();
            initializeDrawingPanel();

            buildControlButtons(contentArea);
            buildColorSelector(contentArea);
            buildPenSizeControls(contentArea);
            buildSmoothnessControls(contentArea);
            buildDrawingOptionsToggles(contentArea);
            buildBlurControls(contentArea);

            isInitialized = true;

        } catch (Exception e) {
            ToastUtils.show(requireContext(), Toast.LENGTH_SHORT, "Error initializing drawing controls");
        }
    }

    /**
     * Copies seven brush properties from the panel. If a getter throws, the fields read before it
     * keep their new values and the rest keep their old ones.
     */
    private void saveCurrentState() {
        if (drawingPanel != null) {
            try {
                savedColor = drawingPanel.getCurrColor();
                savedStrokeWidth = drawingPanel.getCurrStrokeWidth();
                savedBlur = drawingPanel.getCurrBlur();
                savedSmoothness = drawingPanel.getSmoothness();
                savedFill = drawingPanel.getCurrFill();
                savedDashed = drawingPanel.getCurrDashed();
                savedNeon = drawingPanel.getCurrNeon();
            } catch (Exception e) {
            }
        }
    }

    /**
     * First makes the panel visible, enabled, touchable, focused and topmost among its siblings,
     * so strokes land on it rather than on the editor below. Then it puts the brush back to the
     * defaults and leaves eraser mode.
     */
    private void initializeDrawingPanel() {
        if (drawingPanel != null) {
            try {
                drawingPanel.setVisibility(View.VISIBLE);
                drawingPanel.setEnabled(true);
                drawingPanel.setClickable(true);
                drawingPanel.setFocusable(true);
                drawingPanel.setFocusableInTouchMode(true);
                // bringToFront moves the panel last in its parent, so it draws above the other
                // children and receives touches first.
                drawingPanel.bringToFront();
                drawingPanel.requestFocus();
                drawingPanel.requestLayout();
                drawingPanel.invalidate();

                drawingPanel.setCurrColor(DEFAULT_COLOR);
                drawingPanel.setCurrStrokeWidth(dpToPixels(DEFAULT_STROKE_WIDTH_DP));
                drawingPanel.setCurrBlur(DEFAULT_BLUR);
                drawingPanel.setCurrFill(DEFAULT_FILL);
                drawingPanel.setCurrNeon(DEFAULT_NEON);
                drawingPanel.setCurrDashed(DEFAULT_DASHED);
                drawingPanel.setCurrPenType(gradient.PenType.DEFAULT_PEN);
                isEraserMode = false;
                // Matches the smoothness slider's starting value of 50 built in
                // buildSmoothnessControls.
                drawingPanel.setSmoothness(50);
                drawingPanel.resetBrushState();
                dpToPixels(DEFAULT_STROKE_WIDTH_DP);

            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds one centered row of three 40x40 dp buttons, each with 5 dp of margin on both sides.
     * The three buttons share a single LayoutParams object.
     */
    private void buildControlButtons(LinearLayout contentArea) {
        try {
            LinearLayout row1 = new LinearLayout(requireContext());
            row1.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams row1Params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            row1Params.gravity = Gravity.CENTER;

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    dpToPixels(40), dpToPixels(40));
            buttonParams.leftMargin = dpToPixels(5);
            buttonParams.rightMargin = dpToPixels(5);

            btnUndo = new ImageButton(requireContext());
            setupButton(btnUndo, R.drawable.hp_undo);
            btnUndo.setOnClickListener(this::onUndoButtonClick);

            btnClear = new ImageButton(requireContext());
            setupButton(btnClear, R.drawable.controls_clear);
            btnClear.setOnClickListener(this::onClearButtonClick);

            btnEraser = new ImageButton(requireContext());
            setupButton(btnEraser, R.drawable.hp_eraser);
            btnEraser.setOnClickListener(this::onEraserButtonClick);

            row1.addView(btnUndo, buttonParams);
            row1.addView(btnClear, buttonParams);
            row1.addView(btnEraser, buttonParams);

            contentArea.addView(row1, row1Params);

        } catch (Exception e) {
        }
    }

    /**
     * Selection mode 1 with DEFAULT_COLOR is the same pair that onResetAction passes to
     * setSelection, so reset returns the selector to its initial state. Holders are set only when
     * the callback supplies an editor view.
     */
    private void buildColorSelector(LinearLayout contentArea) {
        try {

            colorSelector = new UnifiedColorSelector(1,
                    DEFAULT_COLOR, requireContext(),null, false);

            if (callback != null) {
                LogoEditorView editorView = callback.getEditorView();
                if (editorView != null) {
                    colorSelector.setHolders(
                            editorView.getBackgroundHolder(),
                            editorView
                    );
                }
            }

            colorSelector.setOnColorChangeListener(this::onColorPicked);

            contentArea.addView(colorSelector);

        } catch (Exception e) {
        }
    }

    /**
     * The slider runs from 1 px to dpToPixels(40) px and starts at the default width. Its values
     * are therefore already pixels and go to applyPenSize unchanged.
     */
    private void buildPenSizeControls(LinearLayout contentArea) {
        try {
            int defaultPenSizePixels = dpToPixels(DEFAULT_STROKE_WIDTH_DP);

            labelPenSize = new OptionLabel(requireContext(), getString(R.string.option_label_pen_size),
                    true, defaultPenSizePixels, 3);

            sliderPenSize = new SliderUI(requireContext(), 1, dpToPixels(40), defaultPenSizePixels);
            sliderPenSize.setNotifyValueChange((newValue) -> {
                applyPenSize((int) newValue);
            });

            contentArea.addView(labelPenSize);
            contentArea.addView(sliderPenSize);

        } catch (Exception e) {
        }
    }

    /**
     * The range is 0 to 100 and starts at 50, the same value initializeDrawingPanel and
     * onResetAction give the panel.
     */
    private void buildSmoothnessControls(LinearLayout contentArea) {
        try {
            labelSmoothness = new OptionLabel(requireContext(), getString(R.string.smoothness),
                    true, 50, 2);

            sliderSmoothness = new SliderUI(requireContext(), 0, 100, 50);
            sliderSmoothness.setNotifyValueChange((newValue) -> {
                applySmoothness((int) newValue);
            });

            contentArea.addView(labelSmoothness);
            contentArea.addView(sliderSmoothness);

        } catch (Exception e) {
        }
    }

    /**
     * The toggles start unchecked, matching DEFAULT_FILL, DEFAULT_DASHED and DEFAULT_NEON. Fill
     * and dashed are linked in their handlers, while neon is independent.
     */
    private void buildDrawingOptionsToggles(LinearLayout contentArea) {
        try {
            toggleFill = new OptionToggle(requireContext(), false, null);
            toggleFill.setToggleLabel(getString(R.string.drawing_fill));
            toggleFill.setOnCheckedChange(this::handleFillToggle);

            toggleDashed = new OptionToggle(requireContext(), false, null);
            toggleDashed.setToggleLabel(getString(R.string.drawing_dashed));
            toggleDashed.setOnCheckedChange(this::handleDashedToggle);

            toggleNeon = new OptionToggle(requireContext(), false, null);
            toggleNeon.setToggleLabel(getString(R.string.drawing_neon));
            toggleNeon.setOnCheckedChange(this::handleNeonToggle);

            contentArea.addView(toggleFill);
            contentArea.addView(toggleDashed);
            contentArea.addView(toggleNeon);

        } catch (Exception e) {
        }
    }

    /**
     * The blur slider runs from 0 to 25 and starts at 0, which equals DEFAULT_BLUR.
     */
    private void buildBlurControls(LinearLayout contentArea) {
        try {
            labelBlur = new OptionLabel(requireContext(), getString(R.string.option_label_blur_radius),
                    true, 0, 3);

            sliderBlur = new SliderUI(requireContext(), 0, 25, 0);
            sliderBlur.setNotifyValueChange((newValue) -> {
                applyBlur((int) newValue);
            });

            contentArea.addView(labelBlur);
            contentArea.addView(sliderBlur);

        } catch (Exception e) {
        }
    }

    /**
     * Gives the button a round background and tints its icon with the highlight color. A failure
     * here is swallowed and leaves the button partly styled.
     */
    private void setupButton(ImageButton button, int drawableId) {
        try {
            button.setBackgroundDrawable(
                    ContextCompat.getDrawable(requireContext(), R.drawable.hp_round_button));
            button.setColorFilter(getBlueHighlightColor());
            button.setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), drawableId));
        } catch (Exception e) {
        }
    }

    private void onUndoButtonClick(View v) {
        onUndoClicked();
    }

    private void onClearButtonClick(View v) {
        onClearClicked();
    }

    private void onEraserButtonClick(View v) {
        onEraserToggleClicked();
    }

    /**
     * Undo is delegated to the panel, which handles an empty history on its own.
     */
    private void onUndoClicked() {
        try {
            if (drawingPanel != null) {
                drawingPanel.undoLastDrawing();
                hasDrawn = true;
            }
        } catch (Exception e) {
        }
    }

    private void onClearClicked() {
        try {
            if (drawingPanel != null) {
                drawingPanel.clearDrawings();
                hasDrawn = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Flips eraser mode. The button's selected state shows the mode, and the pen type is switched
     * between ERASER and DEFAULT_PEN. The color selector is hidden while erasing because
     * onColorPicked ignores colors in that mode.
     */
    private void onEraserToggleClicked() {
        try {
            if (drawingPanel == null) return;

            isEraserMode = !isEraserMode;

            if (btnEraser != null) {
                btnEraser.setSelected(isEraserMode);
            }

            drawingPanel.setCurrPenType(isEraserMode ?
                    gradient.PenType.ERASER : gradient.PenType.DEFAULT_PEN);

            if (colorSelector != null) {
                colorSelector.setVisibility(isEraserMode ? View.GONE : View.VISIBLE);
            }

            hasDrawn = true;

        } catch (Exception e) {
        }
    }

    /**
     * Only the solid color reaches the panel, and the mode and gradient arguments are ignored. In
     * eraser mode the pick is dropped entirely, so savedColor is unchanged.
     */
    private void onColorPicked(int mode, int color, gradient.Gradient gradient) {
        if (drawingPanel != null && !isEraserMode) {
            drawingPanel.setCurrColor(color);
            savedColor = color;
            hasDrawn = true;
        }
    }

    /**
     * The panel is updated before the label. If the label update throws, the exception is
     * swallowed and the new width stays applied.
     */
    protected void applyPenSize(int penSize) {
        if (drawingPanel != null) {
            try {
                // slider values are already in pixels
                drawingPanel.setCurrStrokeWidth(penSize);
                savedStrokeWidth = penSize;
                labelPenSize.setValue(penSize);
                hasDrawn = true;
            } catch (Exception e) {
            }
        }
    }

    void applySmoothness(int smoothVal) {
        if (drawingPanel != null) {
            try {
                drawingPanel.setSmoothness(smoothVal);
                savedSmoothness = smoothVal;
                labelSmoothness.setValue(smoothVal);
            } catch (Exception e) {
            }
        }
    }

    protected void applyBlur(int blurValue) {
        if (drawingPanel != null) {
            try {
                drawingPanel.setCurrBlur(blurValue);
                savedBlur = blurValue;
                labelBlur.setValue(blurValue);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fill and dashed are kept mutually exclusive. Turning fill on while dashed is checked
     * unchecks the dashed toggle before the panel's fill flag is set.
     */
    private void handleFillToggle(CompoundButton buttonView, boolean isChecked) {
        if (drawingPanel != null) {
            if (isChecked && toggleDashed != null && toggleDashed.getState()) {
                toggleDashed.setChecked(false);
            }
            drawingPanel.setCurrFill(isChecked);
            savedFill = isChecked;
            hasDrawn = true;
        }
    }

    /**
     * This is the mirror of handleFillToggle. Turning dashed on unchecks fill if fill is currently
     * on.
     */
    private void handleDashedToggle(CompoundButton buttonView, boolean isChecked) {
        if (drawingPanel != null) {
            if (isChecked && toggleFill != null && toggleFill.getState()) {
                toggleFill.setChecked(false);
            }
            drawingPanel.setCurrDashed(isChecked);
            savedDashed = isChecked;
            hasDrawn = true;
        }
    }

    private void handleNeonToggle(CompoundButton buttonView, boolean isChecked) {
        if (drawingPanel != null) {
            drawingPanel.setCurrNeon(isChecked);
            savedNeon = isChecked;
            hasDrawn = true;
        }
    }

    /**
     * Falls back to a fixed blue if the resource lookup throws, for example when requireContext
     * fails because the fragment is not attached.
     */
    private int getBlueHighlightColor() {
        try {
            return ContextCompat.getColor(requireContext(), R.color.blue_highlight);
        } catch (Exception e) {
            return Color.parseColor("#0079ff");
        }
    }

    /**
     * An absent panel, a null stroke list or an empty stroke list all produce the error_no_draw
     * toast without rendering anything.
     */
    @Override
    public void onDoneAction() {
        try {
            if (drawingPanel == null || (drawingPanel.getDrawings() == null || drawingPanel.getDrawings().isEmpty())) {
                ToastUtils.show(requireContext(), Toast.LENGTH_SHORT, getString(R.string.error_no_draw));
                return;
            }

            processDrawing();

        } catch (Exception e) {
            ToastUtils.show(requireContext(), Toast.LENGTH_SHORT, "Error saving drawing");
        }
    }

    /**
     * Only hides the panel. The strokes and brush settings stay on it.
     */
    @Override
    public void onCancelAction() {
        try {
            if (drawingPanel != null) {
                drawingPanel.setVisibility(View.GONE);
            }
            hasDrawn = false;
        } catch (Exception e) {
        }
    }

    /**
     * Hides the panel and drops every widget reference so the destroyed view hierarchy is not held
     * by the fragment. The drawingPanel reference itself is kept.
     */
    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();
            if (drawingPanel != null) {
                drawingPanel.setVisibility(View.GONE);
            }
            btnUndo = null;
            btnClear = null;
            btnEraser = null;
            colorSelector = null;
            labelPenSize = null;
            sliderPenSize = null;
            labelSmoothness = null;
            sliderSmoothness = null;
            labelBlur = null;
            sliderBlur = null;
            toggleFill = null;
            toggleDashed = null;
            toggleNeon = null;
            isInitialized = false;
            hasDrawn = false;
        } catch (Exception e) {
        }
    }

    /**
     * Puts the panel and every widget back to the defaults, leaves eraser mode and shows the color
     * selector again. Each widget is null-checked because reset can run before the controls are
     * built or after the view is destroyed. Drawn strokes are not touched.
     */
    @Override
    public void onResetAction() {
        try {
            if (drawingPanel == null) return;

            int defaultPenSizePixels = dpToPixels(DEFAULT_STROKE_WIDTH_DP);
            drawingPanel.setCurrColor(DEFAULT_COLOR);
            drawingPanel.setCurrStrokeWidth(defaultPenSizePixels);
            drawingPanel.setCurrBlur(DEFAULT_BLUR);
            drawingPanel.setSmoothness(50);
            drawingPanel.setCurrFill(DEFAULT_FILL);
            drawingPanel.setCurrDashed(DEFAULT_DASHED);
            drawingPanel.setCurrNeon(DEFAULT_NEON);
            drawingPanel.setCurrPenType(gradient.PenType.DEFAULT_PEN);
            isEraserMode = false;
            if (btnEraser != null) btnEraser.setSelected(false);

            if (sliderPenSize != null) sliderPenSize.setBarValue(defaultPenSizePixels);
            if (labelPenSize != null) labelPenSize.setValue(defaultPenSizePixels);

            if (sliderSmoothness != null) sliderSmoothness.setBarValue(50);
            if (labelSmoothness != null) labelSmoothness.setValue(50);

            if (sliderBlur != null) sliderBlur.setBarValue(DEFAULT_BLUR);
            if (labelBlur != null) labelBlur.setValue(DEFAULT_BLUR);

            if (toggleFill != null) toggleFill.setChecked(DEFAULT_FILL);
            if (toggleDashed != null) toggleDashed.setChecked(DEFAULT_DASHED);
            if (toggleNeon != null) toggleNeon.setChecked(DEFAULT_NEON);

            if (colorSelector != null) {
                colorSelector.setSelection(1, DEFAULT_COLOR,null);
                colorSelector.setVisibility(View.VISIBLE);
            }

            hasDrawn = false;

        } catch (Exception e) {
        }
    }

    /**
     * Works as a pipeline: render the panel at 2x, find the content bounds, crop, save to a file,
     * then add the crop to the editor. Each failed step shows a toast and stops. The editor gets
     * coordinates halved back to panel scale; for example, bounds left 200, top 100, width 300 in
     * the 2x bitmap place the drawing at x 100, y 50 with width 150. If the editor view is null,
     * the file is still written but nothing is placed.
     */
    private void processDrawing() {
        try {
            if (callback == null || drawingPanel == null) {
                return;
            }
            if (drawingPanel.getDrawings() == null || drawingPanel.getDrawings().isEmpty()) {
                ToastUtils.show(requireContext(), Toast.LENGTH_SHORT, getString(R.string.error_no_draw));
                return;
            }

            Bitmap drawingBitmap = captureDrawing();

            if (drawingBitmap == null) {
                ToastUtils.show(requireContext(), Toast.LENGTH_SHORT, getString(R.string.error_no_draw));
                return;
            }

            Rect bounds = BezierBitmapUtils.getContentBounds(drawingBitmap);
            // A -1 on any side of the bounds is treated as no drawn content.
            if (bounds.top == -1 || bounds.right == -1 || bounds.bottom == -1 || bounds.left == -1) {
                ToastUtils.show(requireContext(), Toast.LENGTH_SHORT, getString(R.string.error_no_draw));
                return;
            }

            Bitmap croppedBitmap = BezierBitmapUtils.cropToBounds(drawingBitmap, bounds);
            if (croppedBitmap == null) {
                ToastUtils.show(requireContext(), Toast.LENGTH_SHORT, "Failed to crop drawing");
                return;
            }

            // The file is written before the drawing is added, because addNewDrawing receives its
            // path.
            String filename = gradient.ViewUtils.createFileName("drawing");
            File file = gradient.ViewUtils.getOutputFile(requireContext(), filename);
            gradient.ViewUtils.saveBitmapToFile(croppedBitmap, file);

            if (callback.getEditorView() != null) {
                float x = bounds.left / 2f;
                float y = bounds.top / 2f;
                float width = bounds.width() / 2f;
                float height = bounds.height() / 2f;

                // The transaction is opened before the add and is committed only when
                // addNewDrawing returns true, otherwise it is cancelled. Either way it is closed.
                beginTransaction("Add Drawing");
                boolean newSticker = callback.getEditorView().addNewDrawing(croppedBitmap, file.getPath(),
                        x, y, width, height);
                if (newSticker) commitTransaction();
                else cancelTransaction();

                // Only after a successful add are the strokes cleared and the panel hidden. On
                // failure the strokes stay so the user can retry.
                if (newSticker) {
                    drawingPanel.clearDrawings();
                    drawingPanel.setVisibility(View.GONE);
                    hasDrawn = false;
                } else {
                    ToastUtils.show(requireContext(), Toast.LENGTH_SHORT, "Failed to add drawing to canvas");
                }
            }

        } catch (Exception e) {
            ToastUtils.show(requireContext(), Toast.LENGTH_SHORT,
                    "Error processing drawing: " + e.getMessage());
        }
    }

    /**
     * Creates an ARGB_8888 bitmap twice the panel's size and scales the canvas by 2, so the panel
     * draws itself at double resolution; a 540x960 panel gives 1080x1920. Returns null when the
     * panel is null, has not been laid out (zero width or height) or drawing throws.
     */
    private Bitmap captureDrawing() {
        Bitmap bitmap = null;
        try {
            if (drawingPanel != null) {
                int scalefactor = 2;
                int width = (int) (drawingPanel.getWidth() * (float) scalefactor);
                int height = (int) (drawingPanel.getHeight() * (float) scalefactor);
                if (width > 0 && height > 0) {
                    Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(scaledBitmap);

                    canvas.scale(scalefactor, scalefactor);
                    drawingPanel.draw(canvas);
                    bitmap = scaledBitmap;
                }
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

}
