/*
 * Builds a shape-editing options panel whose shape picker, sliders, color selectors and stroke-cap
 * selector drive a ShapeCreatorView obtained from the host callback, then turns the finished shape
 * into a sticker on the LogoEditorView. populateControls creates the controls, fetches the
 * creator, seeds the controls from the creator's current properties, and only then attaches
 * listeners. The inline listeners each check that the creator is still set before forwarding a
 * change. onDoneAction saves the creator's state, checks its bounding box, renders and writes a
 * bitmap to a file, then updates the sticker being edited or adds a new one inside a named
 * transaction. The creator reference and every control field are shared state that onDestroyView
 * clears.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.sk.businesscardmaker.editor.model.ShapeChoiceId;
import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.OptionLabel;
import com.sk.businesscardmaker.view.SectionTitle;
import com.sk.businesscardmaker.view.SegmentedSelector;
import com.sk.businesscardmaker.view.ShapeCreatorView;
import com.sk.businesscardmaker.view.SliderUI;
import com.sk.businesscardmaker.view.UnifiedColorSelector;

import java.io.File;

import adapter.ItemClickHandler;
import blur.BlurValueListener;
import element.EditorElement;
import element.ShapeType;
import element.StickerElement;
import panel.ArrowPanelListener;
import tools.ColorToolsChangeListener;
import utils.ToastUtils;
import gradient.Gradient;
import util.ShapeProperties;
import util.ViewUtils;
import widget.ActionRunnable;

/**
 * Holds the panel's controls and the creator as instance fields so that building, seeding,
 * listening and saving, done in separate methods, all act on the same objects.
 */
public class AllowMenuFragment extends BaseOptionFragment {

    private static final String TAG = "ShapeMenuFragment";

    // UI Components
    private ShapeChoiceId shapeChoiceId;
    private OptionLabel cornerRadiusLabel;
    private SliderUI cornerRadiusSlider;
    private OptionLabel fillOpacityLabel;
    private SliderUI fillOpacitySlider;
    private OptionLabel strokeWidthLabel;
    private SliderUI strokeWidthSlider;
    private OptionLabel strokeOpacityLabel;
    private SliderUI strokeOpacitySlider;
    private OptionLabel shadowBlurLabel;
    private SliderUI shadowBlurSlider;
    private UnifiedColorSelector fillColorSelector;
    private UnifiedColorSelector strokeColorSelector;
    private SegmentedSelector strokeCapSelector;

    // State
    private ShapeCreatorView shapeCreatorView;
    /**
     * Set only by checkEditMode; onDoneAction decides edit versus add from the creator's own
     * editShape field, not from this one.
     */
    private StickerElement editShapeReference = null;
    private boolean isEditMode = false;

    // Accessors used by the slider listeners
    public static OptionLabel getStrokeOpacityLabel(AllowMenuFragment fragment) {
        return fragment.strokeOpacityLabel;
    }

    public static OptionLabel getStrokeWidthLabel(AllowMenuFragment fragment) {
        return fragment.strokeWidthLabel;
    }

    public static OptionLabel getCornerRadiusLabel(AllowMenuFragment fragment) {
        return fragment.cornerRadiusLabel;
    }

    public static OptionLabel getFillOpacityLabel(AllowMenuFragment fragment) {
        return fragment.fillOpacityLabel;
    }

    public static OptionLabel getShadowBlurLabel(AllowMenuFragment fragment) {
        return fragment.shadowBlurLabel;
    }

    public static ShapeCreatorView getShapeCreatorView(AllowMenuFragment fragment) {
        return fragment.shapeCreatorView;
    }

    /**
     * Each addView appends below the previous one, so the call order here is the on-screen order:
     * shape picker, corner radius, fill section, stroke section, cap selector, then shadow blur.
     */
    private void buildDynamicUI(@NonNull Context context, @NonNull LinearLayout container) {
        shapeChoiceId = new ShapeChoiceId(context);
        // Size is in dp converted to pixels, so the shape picker keeps the same physical size
        // across screen densities.
        LinearLayout.LayoutParams shapeParams = new LinearLayout.LayoutParams(dpToPixels(70), dpToPixels(55));
        shapeParams.gravity = Gravity.CENTER_HORIZONTAL;
        shapeParams.bottomMargin = dpToPixels(5);
        container.addView(shapeChoiceId, shapeParams);

        cornerRadiusLabel = new OptionLabel(context, getString(R.string.option_label_radius), true, 0, 2);
        cornerRadiusSlider = new SliderUI(context, 0, 100, 0);
        container.addView(cornerRadiusLabel);
        container.addView(cornerRadiusSlider);

        container.addView(new SectionTitle(context, getString(R.string.fill_fill)));
        fillOpacityLabel = new OptionLabel(context, getString(R.string.controls_opacity), true, 100, 2);
        fillOpacitySlider = new SliderUI(context, 0, 100, 100);
        container.addView(fillOpacityLabel);
        container.addView(fillOpacitySlider);

        OptionLabel fillColorText = new OptionLabel(context, getString(R.string.fill_color), false, 0, 3);
        container.addView(fillColorText);
        fillColorSelector = new UnifiedColorSelector(1, -1, context, new Gradient(), true);
        container.addView(fillColorSelector);

        container.addView(new SectionTitle(context, getString(R.string.fill_stroke)));
        strokeWidthLabel = new OptionLabel(context, getString(R.string.option_label_stroke_width), true, 0, 3);
        // The maximum is a pixel count derived from 20 dp, so the stroke-width range depends on
        // density: at density 2.0 the slider runs from 0 to 40.
        strokeWidthSlider = new SliderUI(context, 0, dpToPixels(20), 0);
        container.addView(strokeWidthLabel);
        container.addView(strokeWidthSlider);
        strokeOpacityLabel = new OptionLabel(context, getString(R.string.controls_opacity), true, 100, 2);
        strokeOpacitySlider = new SliderUI(context, 0, 100, 100);
        container.addView(strokeOpacityLabel);
        container.addView(strokeOpacitySlider);

        OptionLabel strokeColorText = new OptionLabel(context, getString(R.string.stroke_fill_color), false, 0, 3);
        container.addView(strokeColorText);
        strokeColorSelector = new UnifiedColorSelector(1, -1, context, new Gradient(), true);
        container.addView(strokeColorSelector);

        strokeCapSelector = new SegmentedSelector(context);
        strokeCapSelector.addSegments(R.drawable.hp_round_cap, R.drawable.hp_butt_cap, R.drawable.hp_square_cap);
        // Both -2 values are LayoutParams.WRAP_CONTENT, so the cap selector takes only the width
        // and height of its segments.
        LinearLayout.LayoutParams capParams = new LinearLayout.LayoutParams(-2, -2);
        capParams.gravity = Gravity.CENTER_HORIZONTAL;
        capParams.bottomMargin = dpToPixels(10);
        container.addView(strokeCapSelector, capParams);

        shadowBlurLabel = new OptionLabel(context, getString(R.string.option_label_blur_radius), true, 0, 3);
        shadowBlurSlider = new SliderUI(context, 0, 25, 0);
        container.addView(shadowBlurLabel);
        container.addView(shadowBlurSlider);
    }
    
    /**
     * Edit mode is resolved in order: no callback or no creator means add mode; an existing
     * creator supplies its own edit reference; otherwise the editor's selected element counts as
     * an edit only when its type is "shape" and a selected sticker exists.
     */
    private void checkEditMode() {
        try {
            if (callback == null || callback.getShapeCreatorView() == null) {
                isEditMode = false; editShapeReference = null; return;
            }
            // populateControls assigns shapeCreatorView before calling this, so in that path this
            // branch is taken and the editor-selection lookup below is skipped.
            if (shapeCreatorView != null) {
                editShapeReference = shapeCreatorView.getEditShapeReference();
                isEditMode = true;
                return;
            }
            LogoEditorView editorView = callback.getEditorView();
            EditorElement selectedElement = editorView.getSelectedElement();
            if (selectedElement != null && "shape".equals(selectedElement.type)) {
                editShapeReference = editorView.getSelectedSticker();
                isEditMode = editShapeReference != null;
            } else {
                isEditMode = false; editShapeReference = null;
            }
        } catch (Exception e) {
            e.getMessage();
            isEditMode = false; editShapeReference = null;
        }
    }

    public static AllowMenuFragment newInstance() {
        return new AllowMenuFragment();
    }

    /**
     * Cancel and reset leave the creator and the editor untouched.
     */
    @Override
    public void onCancelAction() {
        // No action needed
    }

    @Override
    public void onResetAction() {
        // No action needed
    }

    /**
     * Must run after buildDynamicUI, since every control is dereferenced here; a null control
     * would throw.
     */
    private void setupListeners() {
        // Changing the shape type also re-evaluates corner-radius visibility, because only
        // rectangles show that control.
        shapeChoiceId.setChangeListener(shapeType -> {
            if (shapeCreatorView != null) {
                shapeCreatorView.setShapeType(shapeType);
                updateCornerRadiusVisibility(shapeType);
            }
        });

        cornerRadiusSlider.setNotifyValueChange(new ColorToolsChangeListener(this, 2));
        fillOpacitySlider.setNotifyValueChange(new ActionRunnable(this, 4));
        // A type of 1 sets a solid fill color; any other type applies the gradient instead.
        fillColorSelector.setOnColorChangeListener((type, color, gradient) -> {
            if (shapeCreatorView != null) {
                if (type == 1) shapeCreatorView.setFillColor(color);
                else shapeCreatorView.setFillGradient(gradient);
            }
        });

        strokeWidthSlider.setNotifyValueChange(new BlurValueListener(this, 5));
        strokeOpacitySlider.setNotifyValueChange(new ItemClickHandler(this, 4));
        strokeColorSelector.setOnColorChangeListener((type, color, gradient) -> {
            if (shapeCreatorView != null) {
                if (type == 1) shapeCreatorView.setStroke_colorFill(color);
                else shapeCreatorView.setStroke_gradientFill(gradient);
            }
        });

        strokeCapSelector.setListener(index -> {
            if (shapeCreatorView != null) {
                // Segment index follows the order given to addSegments: 0 is ROUND, 1 is BUTT, and
                // any other index falls through to SQUARE.
                Paint.Cap cap = (index == 0) ? Paint.Cap.ROUND : (index == 1) ? Paint.Cap.BUTT : Paint.Cap.SQUARE;
                cap.name();
                shapeCreatorView.setStrokeCap(cap);
            }
        });

        shadowBlurSlider.setNotifyValueChange(new ArrowPanelListener(this, 4));
    }
    
    /**
     * Copies the creator's current properties into every control so an edited shape opens with its
     * own values; does nothing if the creator is missing.
     */
    private void updateControlsFromShapeCreator() {
        if (shapeCreatorView != null) {
            ShapeType currentType = shapeCreatorView.getShapeType();
            if (currentType != null) shapeChoiceId.setCurrShape(currentType);

            int cornerRadius = shapeCreatorView.getCornerRadius();
            cornerRadiusSlider.setBarValue(cornerRadius);
            cornerRadiusLabel.setValue(cornerRadius);

            ShapeProperties props = shapeCreatorView.getProperties();
            String fillColorHex = String.format("#%08X", (props.fillColor));
            String fillGradientHex = props.fillGradient.toString();
            String strokeGradientHex = props.strokeGradient.toString();
            
            // Alpha in 0..255 becomes a whole percent with integer division: 255 gives 100, 128
            // gives 12800 / 255 = 50.
            int fillOpacityPercent = (props.fillAlpha * 100) / 255;
            fillOpacitySlider.setBarValue(fillOpacityPercent);
            fillOpacityLabel.setValue(fillOpacityPercent);

            fillColorSelector.setSelection(props.fillType, props.fillColor, props.fillGradient);

            strokeWidthSlider.setBarValue(props.strokeWidth);
            strokeWidthLabel.setValue(props.strokeWidth);

            int strokeOpacityPercent = (props.strokeAlpha * 100) / 255;
            strokeOpacitySlider.setBarValue(strokeOpacityPercent);
            strokeOpacityLabel.setValue(strokeOpacityPercent);

            strokeColorSelector.setSelection(props.strokeType, props.strokeColor, props.strokeGradient);
            
            // Reverse of the listener's mapping: ROUND is 0, BUTT is 1, and SQUARE or any other
            // value, including null, selects 2.
            int capIndex = (props.strokeCap == Paint.Cap.ROUND) ? 0 : ((props.strokeCap == Paint.Cap.BUTT) ? 1 : 2);
            strokeCapSelector.setSelected(capIndex);

            shadowBlurSlider.setBarValue(props.shadowBlur);
            shadowBlurLabel.setValue(props.shadowBlur);

            // Done last so the corner-radius row is shown or hidden according to the type just
            // loaded into the picker.
            if (currentType != null) updateCornerRadiusVisibility(currentType);
        }
    }

    /**
     * GONE, not INVISIBLE, so for non-rectangles the label and slider take no space in the layout.
     */
    private void updateCornerRadiusVisibility(ShapeType shapeType) {
        int visibility = (shapeType == ShapeType.rect) ? View.VISIBLE : View.GONE;
        cornerRadiusLabel.setVisibility(visibility);
        cornerRadiusSlider.setVisibility(visibility);
    }

    /**
     * State is saved before rendering, and the bounding box must be non-null with positive width
     * and height; a box with left equal to right, such as 10 to 10, is rejected with a toast
     * before any bitmap or file is made.
     */
    @Override
    public void onDoneAction() {
        if (shapeCreatorView == null) {
            ToastUtils.show(requireContext(), Toast.LENGTH_SHORT, "Error: No shape creator");
            return;
        }
        try {
            Bundle shapeState = shapeCreatorView.saveState();
            Rect shapeRect = shapeCreatorView.getBoundingBox();
            if (!(shapeRect != null && shapeRect.left < shapeRect.right && shapeRect.top < shapeRect.bottom)) {
                ToastUtils.show(requireContext(), Toast.LENGTH_SHORT, getString(R.string.error_save_image));
                return;
            }
            // The rendered bitmap is written to a new file whose path becomes the sticker's image
            // source in both branches below.
            Bitmap newBitmap = shapeCreatorView.renderToBitmap();
            if (newBitmap == null) {
                ToastUtils.show(requireContext(), Toast.LENGTH_SHORT, "Failed to render shape");
                return;
            }
            File file = ViewUtils.getImageFile(requireContext(), ViewUtils.createFileName("drawingShape"));
            ViewUtils.saveBitmap(newBitmap, file);
            
            LogoEditorView editorView = callback.getEditorView();
            // A non-null editShape means the creator was opened on an existing sticker, so that
            // sticker is replaced in place instead of adding another.
            StickerElement stickerToUpdate = shapeCreatorView.editShape;

            if (stickerToUpdate != null) {
                // *** START EDIT MODE LOGIC ***
                EditorElement elementToUpdate = stickerToUpdate.element;
                beginTransaction("Edit Shape");

                // The sticker gets both the saved file path with the box size and an immutable
                // copy of the bitmap, so it does not share the mutable rendered bitmap.
                stickerToUpdate.updateImage(file.getPath(), true, shapeRect.width(), shapeRect.height());
                stickerToUpdate.setBitmap(newBitmap.copy(newBitmap.getConfig(), false), true);

                // Only a moved shape is repositioned: rotation is reset to 0 and the element is
                // placed at the box's top-left corner, since the box is measured unrotated.
                if (shapeCreatorView.hasMoved) {
                    elementToUpdate.setRotation(0.0F);
                    elementToUpdate.setPosX(shapeRect.left);
                    elementToUpdate.setPosY(shapeRect.top);
                }

                // Restore the shape's UI state from the saved Bundle
                stickerToUpdate.restoreState(shapeState);

                commitTransaction();
                editorView.invalidate();
                // *** END EDIT MODE LOGIC ***

            } else {
                // *** START ADD MODE LOGIC ***
                beginTransaction("Add Shape");
                // Add the new sticker to the view/model and look it up again
                StickerElement addedSticker = editorView.getStickerByReference(editorView.addNewShapeSticker(
                        file.getPath(), false, shapeRect.left, shapeRect.top,
                        shapeRect.width(), shapeRect.height()
                ));
                
                // Restore the shape's UI state on the newly created sticker
                if (addedSticker != null) {
                    addedSticker.restoreState(shapeState);
                }
                commitTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(requireContext(), Toast.LENGTH_SHORT, "Error saving shape");
        }
    }

    /**
     * Order matters: controls are built first so the fields exist, the creator is fetched and
     * shown, edit mode is checked, controls are seeded, and listeners are attached last so seeding
     * happens before any listener is registered.
     */
    @Override
    public void populateControls(@NonNull LayoutInflater layoutInflater, @NonNull LinearLayout linearLayout) {
        Context context = requireContext();
        buildDynamicUI(context, linearLayout);

        shapeCreatorView = callback.getShapeCreatorView();
        // Without a creator the method returns after building the UI, leaving controls at their
        // defaults with no listeners attached.
        if (shapeCreatorView == null) {
            ToastUtils.show(context, Toast.LENGTH_SHORT, "Error: Shape creator not found");
            return;
        }
        
        shapeCreatorView.show(); 

        // Redraws the editor after showing the creator so the canvas reflects the creator overlay.
        if (callback != null && callback.getEditorView() != null) {
            callback.getEditorView().invalidate();
        }
        
        checkEditMode();
        updateControlsFromShapeCreator();
        setupListeners();
    }

    /**
     * Dropping the creator reference makes the inline listeners' null checks turn any late
     * callback into a no-op; isEditMode and editShapeReference are left as they were.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        shapeCreatorView = null;
        shapeChoiceId = null;
        cornerRadiusLabel = null;
        cornerRadiusSlider = null;
        fillOpacityLabel = null;
        fillOpacitySlider = null;
        fillColorSelector = null;
        strokeWidthLabel = null;
        strokeWidthSlider = null;
        strokeOpacityLabel = null;
        strokeOpacitySlider = null;
        strokeColorSelector = null;
        strokeCapSelector = null;
        shadowBlurLabel = null;
        shadowBlurSlider = null;
    }
}
