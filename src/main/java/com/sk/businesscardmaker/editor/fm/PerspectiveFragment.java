/*
 * Lets the user switch on and drag a four-corner perspective warp for the selected text or
 * sticker, using a shared PerspectiveTool overlay obtained from the callback. populateControls
 * picks text or sticker mode once, snapshots the element's flag and corners for cancel, adds the
 * toggle and reset button, then calls setupPerspectiveTool. Corners live on the element in local
 * units, with defaults (0,0), (1,0), (1,1), (0,1). They pass through element scale and translate,
 * rotation about the pivot, and canvas scale and offset into screen space, then become fractions
 * of the rotated bounding box that the tool works in. Drags come back as fractions and are mapped
 * back to local points through setPoints.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sk.businesscardmaker.editor.ScaleInfo;
import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.OptionToggle;
import com.sk.businesscardmaker.view.PerspectiveTool;

import element.EditorElement;
import element.StickerElement;
import element.TextElement;

/**
 * Perspective transform fragment for warping an object to fit perspective.
 * Manages PerspectiveTool with coordinate conversions from editor space to screen space.
 */
public class PerspectiveFragment extends BaseOptionFragment {
    private static final String TAG = "PerspectiveFragment";

    /**
     * Set once in populateControls; every later branch reads it to decide whether the selected
     * text or the selected sticker is edited, so text wins when both are selected.
     */
    private boolean isTextMode = false;

    // Controls
    private OptionToggle enableToggle;
    private ImageButton btnReset;

    // Initial state
    private boolean initialPerspectiveEnabled;
    /**
     * Fresh PointF copies of the corners at open time, so later in-place edits to the element's
     * corners leave them untouched; onCancelAction writes them back.
     */
    private PointF initialPoint1, initialPoint2, initialPoint3, initialPoint4;

    public static PerspectiveFragment newInstance() {
        return new PerspectiveFragment();
    }

    // ============================================================
    // UI CREATION
    // ============================================================

    @Override
    public void populateControls(LayoutInflater inflater, LinearLayout container) {
        // Without an editor view no controls are added and the initial-state fields keep their
        // defaults.
        if (callback == null || callback.getEditorView() == null) return;

        LogoEditorView editorView = callback.getEditorView();
        TextElement selectedText = editorView.getSelectedText();
        StickerElement selectedSticker = editorView.getSelectedSticker();

        if (selectedText == null && selectedSticker == null) return;

        isTextMode = (selectedText != null);

        // Save initial state
        if (isTextMode) {
            // The snapshot is taken before any control exists, so it reflects the element exactly
            // as it was when the panel opened.
            saveInitialStateText(selectedText);
        } else {
            saveInitialStateSticker(selectedSticker);
        }

        // Enable toggle
        enableToggle = createEnableToggle();
        container.addView(enableToggle);

        // Reset button
        btnReset = createResetButton(inflater);
        LinearLayout.LayoutParams resetParams = new LinearLayout.LayoutParams(dpToPixels(50), dpToPixels(50));
        resetParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        container.addView(btnReset, resetParams);

        // Runs after the controls are added and places the overlay handles on the element's
        // current corners.
        setupPerspectiveTool();
    }

    private OptionToggle createEnableToggle() {
        // Calls ensureTransaction before touching the element. Turning perspective off also
        // restores the default corners and rebuilds the overlay so its handles follow them.
        // Turning it on only sets the flag and keeps whatever corners the element already has.
        OptionToggle t = new OptionToggle(getContext(), initialPerspectiveEnabled, (button, value) -> {
            if (callback == null || callback.getEditorView() == null) return;

            LogoEditorView editorView = callback.getEditorView();

            ensureTransaction();

            if (isTextMode) {
                TextElement selectedText = editorView.getSelectedText();
                if (selectedText != null) {
                    selectedText.perspectiveEnabled = value;
                    if (!value) {
                        selectedText.topLeft.set(0f, 0f);
                        selectedText.topRight.set(1f, 0f);
                        selectedText.bottomRight.set(1f, 1f);
                        selectedText.bottomLeft.set(0f, 1f);
                        setupPerspectiveTool();
                    }
                    editorView.invalidate();
                }
            } else {
                StickerElement selectedSticker = editorView.getSelectedSticker();
                if (selectedSticker != null) {
                    selectedSticker.perspectiveEnabled = value;
                    if (!value) {
                        selectedSticker.topLeft.set(0f, 0f);
                        selectedSticker.topRight.set(1f, 0f);
                        selectedSticker.bottomRight.set(1f, 1f);
                        selectedSticker.bottomLeft.set(0f, 1f);
                        setupPerspectiveTool();
                    }
                    editorView.invalidate();
                }
            }
        });
        t.setToggleLabel("Perspective");
        return t;
    }

    private ImageButton createResetButton(LayoutInflater inflater) {
        ImageButton button = new ImageButton(getContext());
        button.setBackgroundResource(R.drawable.hp_round_button);
        button.setImageResource(R.drawable.ic_reset);
        // If resolving the accent color throws, the exception is swallowed and the icon stays
        // untinted.
        try {
            button.setColorFilter(getResources().getColor(R.color.accent));
        } catch (Exception e) {}
        button.setOnClickListener(v -> {
            // Restores the default corners but leaves perspectiveEnabled as it is.
            resetPerspectivePoints();
        });
        return button;
    }

    // ============================================================
    // PERSPECTIVE TOOL
    // ============================================================

    private void setupPerspectiveTool() {
        // Returns without showing anything if the editor, the tool or the scale info is missing.
        if (callback == null || callback.getEditorView() == null) return;
        if (callback.getPerspectiveTool() == null) return;

        LogoEditorView editorView = callback.getEditorView();
        PerspectiveTool tool = callback.getPerspectiveTool();
        ScaleInfo scaleInfo = editorView.getScaleInfo();

        if (scaleInfo == null) return;

        // These values and the offsets below are captured by the listener lambdas, so drags keep
        // using this snapshot until setupPerspectiveTool runs again.
        float scaleX = scaleInfo.scaleX;
        float scaleY = scaleInfo.scaleY;

        int[] editorPos = new int[2];
        editorView.getLocationInWindow(editorPos);
        int[] containerPos = new int[2];
        // The offset is measured against the editor's parent, which is cast to View here.
        View container = (View) editorView.getParent();
        container.getLocationInWindow(containerPos);

        // Offset of the canvas inside the editor's parent, where the tool lies unscaled. For
        // example, editor at x=40, parent at x=10 and canvas at x=5 in the editor gives 35.
        float offsetX = editorPos[0] - containerPos[0] + scaleInfo.canvasLeft;
        float offsetY = editorPos[1] - containerPos[1] + scaleInfo.canvasTop;

        if (isTextMode) {
            TextElement selectedText = editorView.getSelectedText();
            if (selectedText == null) return;

            tool.setComponentReference(selectedText);
            tool.setVisibility(View.VISIBLE);

            EditorElement element = selectedText.editorElement;

            // The tool reports tl, tr, br, bl as fractions of the screen bounds. Each one is
            // converted back to element-local units before setPoints, then the editor redraws.
            tool.setPerspectiveToolInterface((tl, tr, br, bl) -> {
                ensureTransaction();
                if (selectedText != null) {
                    selectedText.setPoints(
                            screenToLocal(tl, element, scaleX, scaleY, offsetX, offsetY),
                            screenToLocal(tr, element, scaleX, scaleY, offsetX, offsetY),
                            screenToLocal(br, element, scaleX, scaleY, offsetX, offsetY),
                            screenToLocal(bl, element, scaleX, scaleY, offsetX, offsetY)
                    );
                    editorView.invalidate();
                }
            });

            // The bounds are needed first because the tool receives corners relative to this box
            // together with the box itself.
            RectF screenBounds = calculateScreenBounds(element, scaleX, scaleY, offsetX, offsetY);

            PointF p1 = localToScreen(selectedText.topLeft, element, scaleX, scaleY, offsetX, offsetY);
            PointF p2 = localToScreen(selectedText.topRight, element, scaleX, scaleY, offsetX, offsetY);
            PointF p3 = localToScreen(selectedText.bottomRight, element, scaleX, scaleY, offsetX, offsetY);
            PointF p4 = localToScreen(selectedText.bottomLeft, element, scaleX, scaleY, offsetX, offsetY);

            // For example, with bounds left 100 and width 200, a corner at screen x 150 becomes
            // relative x 0.25.
            tool.setCorners(absoluteToRelative(p1, screenBounds), absoluteToRelative(p2, screenBounds),
                    absoluteToRelative(p3, screenBounds), absoluteToRelative(p4, screenBounds), screenBounds);

        } else {
            StickerElement selectedSticker = editorView.getSelectedSticker();
            if (selectedSticker == null) return;

            tool.setComponentReference(selectedSticker);
            tool.setVisibility(View.VISIBLE);

            EditorElement element = selectedSticker.editorElement;

            tool.setPerspectiveToolInterface((tl, tr, br, bl) -> {
                ensureTransaction();
                if (selectedSticker != null) {
                    selectedSticker.setPoints(
                            screenToLocal(tl, element, scaleX, scaleY, offsetX, offsetY),
                            screenToLocal(tr, element, scaleX, scaleY, offsetX, offsetY),
                            screenToLocal(br, element, scaleX, scaleY, offsetX, offsetY),
                            screenToLocal(bl, element, scaleX, scaleY, offsetX, offsetY)
                    );
                    editorView.invalidate();
                }
            });

            RectF screenBounds = calculateScreenBounds(element, scaleX, scaleY, offsetX, offsetY);

            PointF p1 = localToScreen(selectedSticker.topLeft, element, scaleX, scaleY, offsetX, offsetY);
            PointF p2 = localToScreen(selectedSticker.topRight, element, scaleX, scaleY, offsetX, offsetY);
            PointF p3 = localToScreen(selectedSticker.bottomRight, element, scaleX, scaleY, offsetX, offsetY);
            PointF p4 = localToScreen(selectedSticker.bottomLeft, element, scaleX, scaleY, offsetX, offsetY);

            tool.setCorners(absoluteToRelative(p1, screenBounds), absoluteToRelative(p2, screenBounds),
                    absoluteToRelative(p3, screenBounds), absoluteToRelative(p4, screenBounds), screenBounds);
        }
    }

    /**
     * Called on done, cancel, reset and view destruction. It delegates to the tool's reset()
     * rather than changing visibility here.
     */
    private void hidePerspectiveTool() {
        if (callback != null && callback.getPerspectiveTool() != null) {
            callback.getPerspectiveTool().reset();
        }
    }

    /**
     * Unlike the toggle and onResetAction, this path does not call ensureTransaction before
     * changing the corners.
     */
    private void resetPerspectivePoints() {
        if (callback == null || callback.getEditorView() == null) return;

        LogoEditorView editorView = callback.getEditorView();

        if (isTextMode) {
            TextElement selectedText = editorView.getSelectedText();
            if (selectedText != null) {
                selectedText.topLeft.set(0f, 0f);
                selectedText.topRight.set(1f, 0f);
                selectedText.bottomRight.set(1f, 1f);
                selectedText.bottomLeft.set(0f, 1f);

                if (callback.getPerspectiveTool() != null) {
                    setupPerspectiveTool();
                }
                editorView.invalidate();
            }
        } else {
            StickerElement selectedSticker = editorView.getSelectedSticker();
            if (selectedSticker != null) {
                selectedSticker.topLeft.set(0f, 0f);
                selectedSticker.topRight.set(1f, 0f);
                selectedSticker.bottomRight.set(1f, 1f);
                selectedSticker.bottomLeft.set(0f, 1f);

                if (callback.getPerspectiveTool() != null) {
                    setupPerspectiveTool();
                }
                editorView.invalidate();
            }
        }
    }

    // ============================================================
    // INITIAL STATE
    // ============================================================

    private void saveInitialStateText(TextElement text) {
        // Copies the coordinates rather than keeping references to the element's own PointF
        // objects, which are later changed in place with set().
        initialPerspectiveEnabled = text.perspectiveEnabled;
        initialPoint1 = new PointF(text.topLeft.x, text.topLeft.y);
        initialPoint2 = new PointF(text.topRight.x, text.topRight.y);
        initialPoint3 = new PointF(text.bottomRight.x, text.bottomRight.y);
        initialPoint4 = new PointF(text.bottomLeft.x, text.bottomLeft.y);
    }

    private void saveInitialStateSticker(StickerElement sticker) {
        initialPerspectiveEnabled = sticker.perspectiveEnabled;
        initialPoint1 = new PointF(sticker.topLeft.x, sticker.topLeft.y);
        initialPoint2 = new PointF(sticker.topRight.x, sticker.topRight.y);
        initialPoint3 = new PointF(sticker.bottomRight.x, sticker.bottomRight.y);
        initialPoint4 = new PointF(sticker.bottomLeft.x, sticker.bottomLeft.y);
    }

    // ============================================================
    // BASE OPTION FRAGMENT LIFECYCLE
    // ============================================================

    @Override
    public void onDoneAction() {
        // Keeps the edited corners and only clears the overlay.
        super.onDoneAction();
        hidePerspectiveTool();
    }

    @Override
    public void onCancelAction() {
        // Restore original state first
        if (callback != null && callback.getEditorView() != null) {
            LogoEditorView editorView = callback.getEditorView();
            if (isTextMode) {
                TextElement selectedText = editorView.getSelectedText();
                if (selectedText != null) {
                    selectedText.perspectiveEnabled = initialPerspectiveEnabled;
                    selectedText.setPoints(initialPoint1, initialPoint2, initialPoint3, initialPoint4);
                    editorView.invalidate();
                }
            } else {
                StickerElement selectedSticker = editorView.getSelectedSticker();
                if (selectedSticker != null) {
                    selectedSticker.perspectiveEnabled = initialPerspectiveEnabled;
                    selectedSticker.setPoints(initialPoint1, initialPoint2, initialPoint3, initialPoint4);
                    editorView.invalidate();
                }
            }
        }
        hidePerspectiveTool();
        super.onCancelAction();
    }

    @Override
    public void onResetAction() {
        // Disables perspective, restores the default corners, unchecks the toggle and clears the
        // overlay, all after ensureTransaction.
        ensureTransaction();

        LogoEditorView editorView = callback.getEditorView();
        if(editorView==null){
            return;
        }
        if (isTextMode) {
            TextElement t = editorView.getSelectedText();
            if (t != null) {
                t.perspectiveEnabled = false;
                t.topLeft.set(0f, 0f);
                t.topRight.set(1f, 0f);
                t.bottomRight.set(1f, 1f);
                t.bottomLeft.set(0f, 1f);
                if (enableToggle != null) enableToggle.setChecked(false);
                editorView.invalidate();
            }
        } else {
            StickerElement s = editorView.getSelectedSticker();
            if (s != null) {
                s.perspectiveEnabled = false;
                s.topLeft.set(0f, 0f);
                s.topRight.set(1f, 0f);
                s.bottomRight.set(1f, 1f);
                s.bottomLeft.set(0f, 1f);
                if (enableToggle != null) enableToggle.setChecked(false);
                editorView.invalidate();
            }
        }
        hidePerspectiveTool();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also resets the shared overlay when the view is torn down without a done or cancel.
        hidePerspectiveTool();
    }

    // ============================================================
    // COORDINATE CONVERSIONS
    // ============================================================

    private RectF calculateScreenBounds(EditorElement element, float scaleX, float scaleY,
                                        float offsetX, float offsetY) {
        // Takes the element's unrotated edge rectangle, rotates its four corners about the pivot,
        // and keeps their axis-aligned bounding box before applying canvas scale and offset. For
        // example, a 0..100 by 0..50 box with pivot (50,25) rotated 90 degrees yields x 25..75 and
        // y -25..75.
        float editorLeft = element.getLeft();
        float editorTop = element.getTop();
        float editorRight = element.getRight();
        float editorBottom = element.getBottom();
        float pivotX = element.getPivotX();
        float pivotY = element.getPivotY();
        float rotation = element.getRotation();

        float[] corners = {
                editorLeft, editorTop,
                editorRight, editorTop,
                editorRight, editorBottom,
                editorLeft, editorBottom
        };

        // An exact rotation of zero skips the trigonometry, so the bounds equal the edge
        // rectangle.
        if (rotation != 0f) {
            for (int i = 0; i < 4; i++) {
                float[] rotated = rotatePoint(corners[i*2], corners[i*2+1], pivotX, pivotY, rotation);
                corners[i*2] = rotated[0];
                corners[i*2+1] = rotated[1];
            }
        }

        float minX = Math.min(Math.min(corners[0], corners[2]), Math.min(corners[4], corners[6]));
        float minY = Math.min(Math.min(corners[1], corners[3]), Math.min(corners[5], corners[7]));
        float maxX = Math.max(Math.max(corners[0], corners[2]), Math.max(corners[4], corners[6]));
        float maxY = Math.max(Math.max(corners[1], corners[3]), Math.max(corners[5], corners[7]));

        return new RectF(minX * scaleX + offsetX, minY * scaleY + offsetY,
                maxX * scaleX + offsetX, maxY * scaleY + offsetY);
    }

    /**
     * Standard 2D rotation about (cx, cy). In Android's y-down coordinates, positive degrees turn
     * clockwise on screen. For example, (10,0) about the origin at 90 degrees gives (0,10).
     */
    private float[] rotatePoint(float x, float y, float cx, float cy, float degrees) {
        double radians = Math.toRadians(degrees);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        float dx = x - cx;
        float dy = y - cy;
        float rx = dx * cos - dy * sin;
        float ry = dx * sin + dy * cos;
        return new float[]{rx + cx, ry + cy};
    }

    /**
     * Inverse of localToScreen, except that its input is a fraction of the current screen bounds
     * rather than an absolute point. It scales the fraction into the box, removes canvas offset
     * and scale, unrotates by -rotation about the pivot, then subtracts left and top and divides
     * by the element scale. Element and canvas scales must be nonzero.
     */
    private PointF screenToLocal(PointF screenPoint, EditorElement element,
                                 float scaleX, float scaleY, float offsetX, float offsetY) {
        // Bounds are recomputed from the element's current state on each call, so each drag
        // callback computes them four times.
        RectF bounds = calculateScreenBounds(element, scaleX, scaleY, offsetX, offsetY);
        float rotScreenX = bounds.left + screenPoint.x * bounds.width();
        float rotScreenY = bounds.top + screenPoint.y * bounds.height();

        float pivotX = element.getPivotX();
        float pivotY = element.getPivotY();
        float rotation = element.getRotation();

        // Despite the names, from here on the values are in the element's own pre-canvas
        // coordinate space, the same one getLeft and getTop use.
        float screenX = (rotScreenX - offsetX) / scaleX;
        float screenY = (rotScreenY - offsetY) / scaleY;

        if (rotation != 0f) {
            float[] unrotated = rotatePoint(screenX, screenY, pivotX, pivotY, -rotation);
            screenX = unrotated[0];
            screenY = unrotated[1];
        }

        float left = element.getLeft();
        float top = element.getTop();
        float eScaleX = element.getScaleX();
        float eScaleY = element.getScaleY();

        // Continuing the example in localToScreen, (23 - 20) / 3 gives back local x 1.
        float localX = (screenX - left) / eScaleX;
        float localY = (screenY - top) / eScaleY;

        return new PointF(localX, localY);
    }

    private PointF localToScreen(PointF localPoint, EditorElement element,
                                 float scaleX, float scaleY, float offsetX, float offsetY) {
        float left = element.getLeft();
        float top = element.getTop();
        float eScaleX = element.getScaleX();
        float eScaleY = element.getScaleY();
        float pivotX = element.getPivotX();
        float pivotY = element.getPivotY();
        float rotation = element.getRotation();

        // Forward mapping is scale and translate, then rotate about the pivot, then the canvas's
        // scale and offset. For
        // example, left 20, eScaleX 3 and local x 1 give 23 before rotation.
        float screenX = left + localPoint.x * eScaleX;
        float screenY = top + localPoint.y * eScaleY;

        // Rotation about the pivot is applied in the same pre-canvas space that screenToLocal
        // unrotates in.
        if (rotation != 0f) {
            float[] rotated = rotatePoint(screenX, screenY, pivotX, pivotY, rotation);
            screenX = rotated[0];
            screenY = rotated[1];
        }

        // Applies the same canvas scale and offset that calculateScreenBounds uses, so points and
        // bounds share one coordinate space.
        screenX = screenX * scaleX + offsetX;
        screenY = screenY * scaleY + offsetY;

        return new PointF(screenX, screenY);
    }

    /**
     * Maps a point to fractions of the box, with 0 on the left or top edge and 1 on the right or
     * bottom edge. A zero-width or zero-height box makes the division infinite or NaN.
     */
    private PointF absoluteToRelative(PointF absolute, RectF screenBounds) {
        float relX = (absolute.x - screenBounds.left) / screenBounds.width();
        float relY = (absolute.y - screenBounds.top) / screenBounds.height();
        return new PointF(relX, relY);
    }
}
