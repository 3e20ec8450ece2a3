/*
 * Hosts the bezier mask editor inside the editor's option panel. populateControls finds the
 * editor's BezierMaskPanel and works out whether an existing "bezier" sticker is being re-edited.
 * It then opens a transaction, prepares the panel and adds a BezierTools strip that calls back
 * through BezierActionListener; most of those callbacks forward straight to the panel. On done,
 * the panel's drawing is saved as a Bundle, rendered, cropped to its drawn content and written to
 * a temp file. That image either replaces the edited sticker's image or is added as a new shape,
 * and then the base class commits. Cancel and view destruction hide and clear the panel and drop
 * the sticker's editing flag, and destruction cancels any transaction still open.
 */
package com.sk.businesscardmaker.editor.fm;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import element.EditorElement;
import element.StickerElement;
import bezier.BezierActionListener;
import gradient.BezierBitmapUtils;
import bezier.EditMode;
import gradient.Gradient;
import utils.ToastUtils;
import gradient.ViewUtils;
import com.sk.businesscardmaker.view.BezierMaskPanel;
import com.sk.businesscardmaker.view.BezierTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as the listener for both the tools strip and the panel, so all of the state below is shared
 * between setup, the listener callbacks and teardown.
 */
public class BezierMenuFragment extends BaseOptionFragment implements BezierActionListener {

    private static final String TAG = "BezierMenuFragment";

    /**
     * Sticker being re-edited, or null when a new shape is drawn; set by checkEditMode and nulled
     * again in onDestroyView.
     */
    private StickerElement editShapeReference = null;
    /**
     * True only when checkEditMode found a non-null sticker; the done, reset and teardown paths
     * all test it together with editShapeReference.
     */
    private boolean isEditMode = false;

    /**
     * The order matters: checkEditMode must run before initializeBezierPanel, which reads
     * editShapeReference and isEditMode. The transaction is opened before the panel is touched, so
     * a failure in either later step can be rolled back. Both helpers rethrow as RuntimeException,
     * and the catch below cancels the transaction and shows a toast.
     */
    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout controlsContainer) {
        try {
            // Show reset button for bezier controls
            setResetButtonVisible(true);

            // Without a callback or editor view the method returns with no panel, no tools and no
            // transaction, and isInitialized stays false.
            if (callback == null || callback.getEditorView() == null) {
                return;
            }

            bezierPanel = callback.getEditorView().getBezierMaskPanel();
            if (bezierPanel == null) {
                ToastUtils.show(requireContext(), 0, "Bezier panel not available");
                return;
            }

            checkEditMode();

            // Start transaction
            ensureTransaction();

            initializeBezierPanel();

            buildBezierTools(controlsContainer);

            isInitialized = true;

        } catch (Exception e) {
            e.getMessage();
            if (isTransactionStarted()) {
                cancelTransaction();
            }
            ToastUtils.show(requireContext(), 0, "Error initializing bezier controls");
        }
    }

    /**
     * Bundle key under which processBezierShape stores the canvas rectangle as four strings: left,
     * top, right, bottom.
     */
    private static final String
            KEY_BEZIER_CURVE_RECT = "BEZIER_CURVE_RECT";

    private BezierMaskPanel bezierPanel;
    private BezierTools bezierTools;
    private boolean isInitialized = false;

    /**
     * Check if we're editing an existing bezier shape (only bezier type)
     */
    private void checkEditMode() {
        // The panel's own reference takes priority over the current selection. A selected element
        // counts only if its type is exactly "bezier" and getSelectedSticker returns non-null.
        // Every other outcome, including an exception, leaves both fields cleared, so the fragment
        // falls back to drawing a new shape.
        try {
            if (callback != null && callback.getEditorView() != null) {

                // First check if bezier panel has a reference shape
                BezierMaskPanel panel = callback.getEditorView().getBezierMaskPanel();
                if (panel != null && panel.getEditShapeReference() != null) {
                    editShapeReference = panel.getEditShapeReference();
                    isEditMode = true;
                    return;
                }

                // Then check selected element (only bezier type)
                EditorElement selectedElement = callback.getEditorView().getSelectedElement();
                if (selectedElement != null) {
                    String elementType = selectedElement.type;

                    // Only "bezier" type elements can be edited here
                    if ("bezier".equals(elementType)) {
                        editShapeReference = callback.getEditorView().getSelectedSticker();
                        isEditMode = (editShapeReference != null);
                    } else {
                        isEditMode = false;
                        editShapeReference = null;
                    }
                } else {
                    isEditMode = false;
                    editShapeReference = null;
                }
            } else {
                isEditMode = false;
                editShapeReference = null;
            }
        } catch (Exception e) {
            e.getMessage();
            isEditMode = false;
            editShapeReference = null;
        }
    }


    /**
     * Bounds always span the whole canvas from the origin, for example (0,0)–(1050,600) for a 1050
     * by 600 canvas. The panel is reset before the reference is applied, so no paths from an
     * earlier session remain.
     */
    private void initializeBezierPanel() {
        if (bezierPanel == null) return;

        try {
            // Set canvas bounds
            float canvasWidth = callback.getEditorView().getCanvasWidth();
            float canvasHeight = callback.getEditorView().getCanvasHeight();
            RectF canvasBounds = new RectF(0, 0, canvasWidth, canvasHeight);

            bezierPanel.setCanvasBounds(canvasBounds);
            bezierPanel.reset();
            bezierPanel.setEditShapeReference(editShapeReference);

            // In edit mode the sticker is flagged as editing and the editor is redrawn, so it can
            // be shown differently while the panel covers it. A stored bezierState is restored in
            // point-dragging mode; without one the panel builds its paths from the referenced
            // shape. A new drawing starts in ADD_POINT mode with no reference.
            if (isEditMode && editShapeReference != null) {
                bezierPanel.setEditShapeReference(editShapeReference);
                editShapeReference.editing = true;

                // Redraw the editor with the shape marked as being edited
                callback.getEditorView().invalidate();

                // Load existing shape data
                Bundle existingState = editShapeReference.bezierState;
                if (existingState != null) {
                    bezierPanel.restoreState(existingState);
                    bezierPanel.setMode(EditMode.DRAG_POINT);
                } else {
                    bezierPanel.loadFromEditShape();
                }
            } else {
                bezierPanel.setEditShapeReference(null);
                bezierPanel.loadFromEditShape();
                bezierPanel.setMode(EditMode.ADD_POINT);
            }

            // Makes the panel visible and able to take touch and focus, then raises it above its
            // siblings so touches reach it instead of the canvas underneath.
            bezierPanel.setVisibility(View.VISIBLE);
            bezierPanel.setEnabled(true);
            bezierPanel.setClickable(true);
            bezierPanel.setFocusable(true);
            bezierPanel.setFocusableInTouchMode(true);

            bezierPanel.bringToFront();
            bezierPanel.requestFocus();
            bezierPanel.requestLayout();
            bezierPanel.invalidate();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The tools strip and the panel both report to this fragment, which lets onBezierPathChanged
     * keep the tool buttons in step with the panel.
     */
    private void buildBezierTools(@NonNull LinearLayout container) {
        try {
            bezierTools = new BezierTools(requireContext(), this,false);
            bezierPanel.setListener(this);

            container.addView(bezierTools);

            int currentIndex = bezierPanel.getSelectedBezierIndex();
            // A negative index means nothing is selected yet; otherwise the tools are synced with
            // the selected bezier straight away.
            if (currentIndex >= 0) {
                bezierTools.updateFromPointInfo(currentIndex, bezierPanel.getCustomBeziers());
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    // ==================== BezierActionListener Implementation ====================

    @Override
    public void setFill(int color, int alpha, Gradient gradient) {
        // This setter and the other style and shape callbacks below forward directly to the panel
        // and do nothing while no panel is attached.
        if (bezierPanel != null) {
            bezierPanel.setFillStyle(color, alpha, gradient);
        }
    }

    @Override
    public void setFillOpacity(int percent) {
        if (bezierPanel != null) {
            bezierPanel.setFillOpacity(percent);
        }
    }

    @Override
    public void setStroke(int color, int alpha, Gradient gradient) {
        if (bezierPanel != null) {
            bezierPanel.setStrokeStyle(color, alpha, gradient);
        }
    }

    @Override
    public void setStrokeCap(Paint.Cap cap) {
        if (bezierPanel != null) {
            bezierPanel.setStrokeCap(cap);
        }
    }

    @Override
    public void setStrokeOpacity(int percent) {
        if (bezierPanel != null) {
            bezierPanel.setStrokeOpacity(percent);
        }
    }

    @Override
    public void setStrokeWidth(int width) {
        if (bezierPanel != null) {
            bezierPanel.setStrokeWidth(width);
        }
    }

    @Override
    public void addNew() {
        if (bezierPanel != null) {
            bezierPanel.addLine();
        }
    }

    @Override
    public void selectNextBezier() {
        if (bezierPanel != null) {
            bezierPanel.selectNext();
        }
    }

    @Override
    public void selectPrevBezier() {
        if (bezierPanel != null) {
            bezierPanel.selectPrevious();
        }
    }

    /**
     * Selection changes need no handling here; button state is driven by onBezierPathChanged
     * instead.
     */
    public void onBezierSelectionChanged(int selectedIndex) {}

    /**
     * Called before buildBezierTools has run, this is ignored, because bezierTools is still null.
     */
    public void onBezierPathChanged(int pathCount, boolean isEmpty, boolean isSelected, boolean isSinglePoint) {
        if (bezierTools != null) {
            bezierTools.updateButtonVisibility(pathCount, isEmpty, isSelected, isSinglePoint);
        }
    }

    @Override
    public void removeSelectedBezier() {
        if (bezierPanel != null) {
            bezierPanel.removeSelected();
        }
    }

    @Override
    public void copySelected() {
        if (bezierPanel != null) {
            bezierPanel.duplicateSelected();
        }
    }

    @Override
    public void removeSelectedPoint() {
        if (bezierPanel != null) {
            bezierPanel.deletePoint();
        }
    }

    @Override
    public void divideNext() {
        if (bezierPanel != null) {
            bezierPanel.subdivideSelected();
        }
    }

    @Override
    public void openSelected() {
        if (bezierPanel != null) {
            bezierPanel.openContour();
        }
    }

    @Override
    public void closeSelected() {
        if (bezierPanel != null) {
            bezierPanel.closeContour();
        }
    }

    @Override
    public void rotateBezier(int degree) {
        if (bezierPanel != null) {
            bezierPanel.rotateSelected(degree);
        }
    }

    @Override
    public void scaleBezier(int percent) {
        if (bezierPanel != null) {
            // Turns the tools' percentage into a scale factor, so 150 becomes 1.5f and 50 becomes
            // 0.5f.
            bezierPanel.scaleSelected(percent / 100f);
        }
    }

    @Override
    public void setCurrMode(EditMode mode) {
        if (bezierPanel != null) {
            bezierPanel.setMode(mode);
        }
    }

    @Override
    public void commitTransform(boolean preview) {
        if (bezierPanel != null) {
            // The preview flag is passed straight to resetScale, which settles the scale applied
            // so far.
            bezierPanel.resetScale(preview);
        }
    }

    /**
     * A missing panel cancels the transaction instead of committing. Otherwise processBezierShape
     * does the whole save-and-commit, and any exception that escapes it cancels the transaction
     * here.
     */
    @Override
    public void onDoneAction() {
        try {
            if (bezierPanel == null) {
                ToastUtils.show(requireContext(), 0, "Bezier panel not available");
                if (isTransactionStarted()) {
                    cancelTransaction();
                }
                return;
            }

            processBezierShape();

        } catch (Exception e) {
            e.getMessage();
            if (isTransactionStarted()) {
                cancelTransaction();
            }
            ToastUtils.show(requireContext(), 0, "Error saving bezier shape");
        }
    }

    /**
     * Hides and empties the panel and drops its reference, then clears the sticker's editing flag
     * and redraws, so the sticker shows normally again before the base class handles the cancel.
     */
    @Override
    public void onCancelAction() {
        try {
            // Hide and clear bezier panel
            if (bezierPanel != null) {
                bezierPanel.setVisibility(View.GONE);
                bezierPanel.clear();
                bezierPanel.setEditShapeReference(null);
            }

            // Clear the editing flag on the referenced shape
            if (editShapeReference != null) {
                if (editShapeReference.editing) {
                    editShapeReference.editing = false;
                }
                if (callback != null && callback.getEditorView() != null) {
                    callback.getEditorView().invalidate();
                }
            }

            super.onCancelAction();

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * In edit mode the sticker's stored bezierState is restored against the current canvas bounds.
     * For a new drawing the panel is emptied and reloaded, just as at startup.
     */
    @Override
    public void onResetAction() {
        try {
            if (bezierPanel != null) {
                // Restore to original state
                if (isEditMode && editShapeReference != null) {
                    Bundle originalState = editShapeReference.bezierState;
                    float canvasWidth = callback.getEditorView().getCanvasWidth();
                    float canvasHeight = callback.getEditorView().getCanvasHeight();
                    RectF canvasBounds = new RectF(0, 0, canvasWidth, canvasHeight);

                    bezierPanel.restoreWithBounds(canvasBounds, originalState);
                } else {
                    bezierPanel.reset();
                    bezierPanel.loadFromEditShape();
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * The steps run in a fixed order: capture state, render, find content bounds, crop, save the
     * file, then update or add the element, hide the panel and commit. Every early failure cancels
     * the transaction so no half-made change is committed.
     */
    private void processBezierShape() {
        try {
            if (callback == null || bezierPanel == null) {
                return;
            }

            // State is captured before rendering and then extended with the canvas rectangle, so
            // the saved Bundle records the area it was drawn against.
            Bundle outState = bezierPanel.saveState();

            float canvasWidth = callback.getEditorView().getCanvasWidth();
            float canvasHeight = callback.getEditorView().getCanvasHeight();
            RectF canvasRect = new RectF(0, 0, canvasWidth, canvasHeight);

            outState.putStringArrayList(
                    KEY_BEZIER_CURVE_RECT,
                    new ArrayList<>(
                            Arrays.asList(
                                    String.valueOf(canvasRect.left),
                                    String.valueOf(canvasRect.top),
                                    String.valueOf(canvasRect.right),
                                    String.valueOf(canvasRect.bottom)
                            )
                    )
            );

            Bitmap rawBitmap = bezierPanel.renderBitmap();
            if (rawBitmap == null) {
                ToastUtils.show(requireContext(), 0, "Failed to generate shape image");
                if (isTransactionStarted()) {
                    cancelTransaction();
                }
                return;
            }

            String fileName = ViewUtils.createFileName("drawingBezier");
            File tempFile = ViewUtils.getTempFile(requireContext(), fileName);

            // A side equal to -1 is treated as "no drawn content", and the shape is rejected.
            Rect shapeRect = BezierBitmapUtils.getContentBounds(rawBitmap);
            if (shapeRect.right == -1 || shapeRect.left == -1 ||
                    shapeRect.top == -1 || shapeRect.bottom == -1) {
                ToastUtils.show(requireContext(), 0, "Invalid shape bounds");
                if (isTransactionStarted()) {
                    cancelTransaction();
                }
                return;
            }

            // Halves the pixel bounds to get the element's placement and size. For example,
            // content at left 200, top 100, 400 by 300 pixels gives x 100, y 50, width 200 and
            // height 150.
            float newX = shapeRect.left / 2f;
            float newY = shapeRect.top / 2f;
            float width = shapeRect.width() / 2f;
            float height = shapeRect.height() / 2f;

            shapeRect.toString();

            // Cropping uses the un-halved pixel rectangle, so the saved bitmap keeps the full
            // rendered resolution.
            Bitmap bitmap = BezierBitmapUtils.cropToBounds(rawBitmap, shapeRect);

            if (bitmap == null) {
                ToastUtils.show(requireContext(), 0, "Failed to crop shape");
                if (isTransactionStarted()) {
                    cancelTransaction();
                }
                return;
            }

            ViewUtils.saveBitmap(bitmap, tempFile);

            // Keeps the edited element's name and box, then fits the new image inside the old box
            // at its own aspect ratio, centred.
            if (isEditMode && editShapeReference != null) {
                EditorElement element = editShapeReference.element;
                String originalName = element.name;
                float originalX = element.getX();
                float originalY = element.getY();
                float originalWidth = element.getWidth();
                float originalHeight = element.getHeight();

                editShapeReference.setImage(tempFile.getPath(),
                        false,
                        width,
                        height);
                editShapeReference.setBitmap(bitmap, true);

                float aspectRatio = width / height;
                float originalAspectRatio = originalWidth / originalHeight;

                float newWidth, newHeight;
                // For example, an original box of 200 by 100 at (10,20) with new content of 150 by
                // 150 gives aspect 1, which is below 2. The height stays 100 and the width becomes
                // 100. X becomes 10+(200-100)/2=60 and Y stays 20.
                if (aspectRatio > originalAspectRatio) {
                    newWidth = originalWidth;
                    newHeight = originalWidth / aspectRatio;
                } else {
                    newHeight = originalHeight;
                    newWidth = originalHeight * aspectRatio;
                }

                float centerX = originalX + (originalWidth - newWidth) / 2f;
                float centerY = originalY + (originalHeight - newHeight) / 2f;

                element.setX(centerX);
                element.setY(centerY);
                element.setWidth(newWidth);
                element.setHeight(newHeight);

                // Stores the panel state on the sticker; initializeBezierPanel and onResetAction
                // read bezierState when this shape is edited again.
                editShapeReference.saveBezierState(outState);

                // Marks the sticker for re-rendering and clears its editing flag before the editor
                // redraws.
                editShapeReference.markDirty();
                if (editShapeReference.editing) {
                    editShapeReference.editing = false;
                }

                callback.getEditorView().invalidate();
            } else {
                // A new shape is placed at the halved content position and size, and it carries
                // the saved state so it can be re-edited later.
                if (callback.getEditorView() == null) {
                    ToastUtils.show(requireContext(), 0, "Editor view not available");
                    if (isTransactionStarted()) {
                        cancelTransaction();
                    }
                    return;
                }
                callback.getEditorView().addBezierShape(
                        bitmap,
                        tempFile.getPath(),
                        newX,
                        newY,
                        width,
                        height,
                        outState
                );
            }

            // The panel is cleared and hidden before the commit, so the new or updated element is
            // what shows afterwards.
            bezierPanel.clear();
            bezierPanel.setVisibility(View.GONE);

            // the base class commits and clears its flag, so leaving the view does not cancel it
            super.onDoneAction();

            // Runs after the commit, so the layer list includes the added or changed element.
            refreshLayers();

        } catch (Exception e) {
            // Cancel transaction on error
            if (isTransactionStarted()) {
                cancelTransaction();
            }
            ToastUtils.show(requireContext(), 0, "Error processing bezier shape: " + e.getMessage());
        }
    }

    /**
     * Detaches the listener so the panel stops calling this fragment once its view is gone. The
     * editing flag is cleared only in edit mode. A transaction still open at this point, because
     * neither done nor cancel committed it, is cancelled. All fields are then reset so a reused
     * instance starts fresh.
     */
    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();

            if (bezierPanel != null) {
                bezierPanel.setVisibility(View.GONE);
                bezierPanel.setListener(null);
                bezierPanel.clear();
                bezierPanel.setEditShapeReference(null);
            }

            if (editShapeReference != null && isEditMode) {
                if (editShapeReference.editing) {
                    editShapeReference.editing = false;
                }
                if (callback != null && callback.getEditorView() != null) {
                    callback.getEditorView().invalidate();
                }
            }

            if (isTransactionStarted()) {
                cancelTransaction();
            }

            bezierTools = null;
            editShapeReference = null;
            isInitialized = false;
            isEditMode = false;

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Takes no arguments; all setup happens later in populateControls through the callback.
     */
    public static BezierMenuFragment newInstance() {
        return new BezierMenuFragment();
    }
}
