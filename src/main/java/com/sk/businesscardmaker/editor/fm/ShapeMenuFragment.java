/*
 * Builds the shape editing panel in code, links it to a shape creator overlay obtained from the
 * host callback, and turns the finished shape into a sticker on the editor canvas.
 * populateControls creates the controls, shows the overlay, records whether an existing shape is
 * being edited, and posts a task that runs after the overlay's own pending work. Control changes
 * are wired through listener objects built with this fragment, and public static entry points
 * forward to private apply methods that change the overlay. onDoneAction renders the overlay to a
 * PNG under the app's files directory and then either updates the sticker being edited or adds a
 * new one, each inside a named transaction. onDestroyView hides the overlay and drops all view
 * references, after which the apply methods do nothing.
 */
package com.sk.businesscardmaker.editor.fm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.editor.model.ShapeChoiceId;
import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.OptionLabel;
import com.sk.businesscardmaker.view.SectionTitle;
import com.sk.businesscardmaker.view.SegmentedSelector;
import com.sk.businesscardmaker.view.SliderUI;
import com.sk.businesscardmaker.view.UnifiedColorSelector;

import java.io.File;
import java.security.SecureRandom;

public class ShapeMenuFragment extends BaseOptionFragment {
    private static final String TAG = "ShapeMenuFragment";
    /**
     * The overlay taken from the callback; null before populateControls and after onDestroyView,
     * which is why each apply method checks it first.
     */
    private com.sk.businesscardmaker.view.ShapeCreatorView shapeCreatorView;
    /**
     * Set only by checkEditMode, either from the overlay or from the sticker selected on the
     * canvas.
     */
    private element.StickerElement editShapeReference = null;
    /**
     * True whenever checkEditMode takes the overlay branch, even if that overlay returns no edit
     * reference.
     */
    private boolean isEditMode = false;

    // Views to be created dynamically
    private ShapeChoiceId shapeChoiceId;
    /**
     * Each label shows the number of the slider below it; the static getters further down expose
     * the labels so listener classes can update their text.
     */
    private OptionLabel cornerRadiusLabel;
    private SliderUI cornerRadiusSlider;
    private OptionLabel fillOpacityLabel;
    private SliderUI fillOpacitySlider;
    private UnifiedColorSelector fillColorSelector;
    private OptionLabel strokeWidthLabel;
    private SliderUI strokeWidthSlider;
    private OptionLabel strokeOpacityLabel;
    private SliderUI strokeOpacitySlider;
    private UnifiedColorSelector strokeColorSelector;
    private SegmentedSelector strokeCapSelector;
    private OptionLabel shadowBlurLabel;
    private SliderUI shadowBlurSlider;

    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout controlsContainer) {
        Context context = requireContext();
        buildDynamicUI(context, controlsContainer);
        // With no overlay a short toast is shown (duration 0 is Toast.LENGTH_SHORT) and the method
        // returns before setupListeners, so the built controls stay unwired.
        shapeCreatorView = callback.getShapeCreatorView();
        if (shapeCreatorView == null) {
            utils.ToastUtils.show(context, 0, "Error: Shape creator not found");
            return;
        }

        shapeCreatorView.show();
        if (callback != null && callback.getEditorView() != null) {
            callback.getEditorView().invalidate();
        }
        // Runs after shapeCreatorView is assigned, so checkEditMode takes its overlay branch here.
        checkEditMode();

        // Posted, so the controls are filled after show()'s posted restore of an edited shape
        // and after the creator's pending layout pass.
        shapeCreatorView.post(new listener.DelayedArrowAction(this, 4));

        // Listeners are attached last, after every control exists and the fill task has been
        // posted.
        setupListeners();
    }

    private void buildDynamicUI(Context context, LinearLayout container) {
        // Shape Choices
        shapeChoiceId = new ShapeChoiceId(context);
        // The shape picker gets a fixed 70 x 55 dp box, centred, with a 5 dp gap below.
        LinearLayout.LayoutParams icParams = new LinearLayout.LayoutParams(dpToPixels(70), dpToPixels(55));
        icParams.gravity = Gravity.CENTER_HORIZONTAL;
        icParams.bottomMargin = dpToPixels(5);
        container.addView(shapeChoiceId, icParams);

        // Corner Radius
        cornerRadiusLabel = new OptionLabel(context, getString(R.string.option_label_radius), true, 0, 2);
        // Corner radius runs 0 to 100 from 0; label and slider are shown only for rectangles, as
        // set by updateCornerRadiusVisibility.
        cornerRadiusSlider = new SliderUI(context, 0, 100, 0);
        container.addView(cornerRadiusLabel);
        container.addView(cornerRadiusSlider);

        // Fill Section
        container.addView(new SectionTitle(context, getString(R.string.fill_fill)));
        fillOpacityLabel = new OptionLabel(context, getString(R.string.controls_opacity), true, 100, 2);
        // Opacity sliders work in percent, 0 to 100, starting fully opaque;
        // updateControlsFromShapeCreator converts the overlay's 0 to 255 alpha into this range.
        fillOpacitySlider = new SliderUI(context, 0, 100, 100);
        container.addView(fillOpacityLabel);
        container.addView(fillOpacitySlider);
        container.addView(new OptionLabel(context, getString(R.string.fill_color), false, 0, 3));
        fillColorSelector = new UnifiedColorSelector(1, -1, context, new gradient.Gradient(), true);
        container.addView(fillColorSelector);

        // Stroke Section
        container.addView(new SectionTitle(context, getString(R.string.fill_stroke)));
        strokeWidthLabel = new OptionLabel(context, getString(R.string.option_label_stroke_width), true, 0, 3);
        // The stroke width maximum is dpToPixels(20), a pixel value, so the range depends on the
        // screen rather than being a fixed number.
        strokeWidthSlider = new SliderUI(context, 0, dpToPixels(20), 0);
        container.addView(strokeWidthLabel);
        container.addView(strokeWidthSlider);
        strokeOpacityLabel = new OptionLabel(context, getString(R.string.controls_opacity), true, 100, 2);
        strokeOpacitySlider = new SliderUI(context, 0, 100, 100);
        container.addView(strokeOpacityLabel);
        container.addView(strokeOpacitySlider);
        container.addView(new OptionLabel(context, getString(R.string.stroke_fill_color), false, 0, 3));
        strokeColorSelector = new UnifiedColorSelector(1, -1, context, new gradient.Gradient(), true);
        container.addView(strokeColorSelector);
        strokeCapSelector = new SegmentedSelector(context);
        // Segment order round, butt, square gives indices 0, 1, 2, the same mapping used by
        // updateControlsFromShapeCreator and applyStrokeCap.
        strokeCapSelector.addSegments(R.drawable.hp_round_cap, R.drawable.hp_butt_cap, R.drawable.hp_square_cap);
        LinearLayout.LayoutParams capParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        capParams.gravity = Gravity.CENTER_HORIZONTAL;
        capParams.bottomMargin = dpToPixels(10);
        container.addView(strokeCapSelector, capParams);

        // Shadow Blur
        shadowBlurLabel = new OptionLabel(context, getString(R.string.option_label_blur_radius), true, 0, 3);
        // Shadow blur runs 0 to 25 starting at 0.
        shadowBlurSlider = new SliderUI(context, 0, 25, 0);
        container.addView(shadowBlurLabel);
        container.addView(shadowBlurSlider);
    }

    private void setupListeners() {
        // Every listener is constructed with this fragment; these calls need buildDynamicUI to
        // have run, or the control fields are null.
        shapeChoiceId.setChangeListener(new ShapeMenuListener(this, 0));
        cornerRadiusSlider.setNotifyValueChange(new listeners.BlurValueListener(this, 7));
        fillOpacitySlider.setNotifyValueChange(new handlers.ItemClickHandler(this, 6));
        fillColorSelector.setOnColorChangeListener(new ShapeMenuListener(this, 1));
        strokeWidthSlider.setNotifyValueChange(new controls.ArrowPanelListener(this, 8));
        strokeOpacitySlider.setNotifyValueChange(new controls.DialogHost(this, 6));
        strokeColorSelector.setOnColorChangeListener(new ShapeMenuListener(this, 2));
        strokeCapSelector.setListener(new ShapeMenuListener(this, 3));
        shadowBlurSlider.setNotifyValueChange(new colortools.ColorToolsChangeListener(this, 5));
    }

    private void checkEditMode() {
        // Any exception while querying the callback or editor leaves the fragment in the non-edit
        // state.
        try {
            if (callback == null || callback.getShapeCreatorView() == null) {
                isEditMode = false;
                editShapeReference = null;
                return;
            }
            if (shapeCreatorView != null) {
                editShapeReference = shapeCreatorView.getEditShapeReference();
                isEditMode = true;
            } else {
                // Fallback when no overlay is held: the canvas selection counts only if its
                // element type is exactly "shape" and a selected sticker exists.
                element.EditorElement selectedElement = callback.getEditorView().getSelectedElement();
                if (selectedElement != null && "shape".equals(selectedElement.type)) {
                    editShapeReference = callback.getEditorView().getSelectedSticker();
                    isEditMode = (editShapeReference != null);
                } else {
                    isEditMode = false;
                    editShapeReference = null;
                }
            }
        } catch (Exception e) {
            e.getMessage();
            isEditMode = false;
            editShapeReference = null;
        }
    }

    private void updateControlsFromShapeCreator() {
        // Does nothing before the overlay is obtained or after onDestroyView has cleared it.
        if (shapeCreatorView == null) return;

        element.ShapeType shapeType = shapeCreatorView.getShapeType();
        if (shapeType != null) {
            // A null shape type leaves the picker on its current choice.
            shapeChoiceId.setCurrShape(shapeType);
        }

        int cr = shapeCreatorView.getCornerRadius();
        cornerRadiusSlider.setBarValue(cr);
        cornerRadiusLabel.setValue(cr);

        gradient.ShapeProperties props = shapeCreatorView.getProperties();

        String.format("#%08X", props.fillColor);
        props.fillGradient.toString();
        props.strokeGradient.toString();

        // Alpha 0 to 255 becomes a truncated percent: 128 gives 12800 / 255 = 50, 255 gives 100, 0
        // gives 0.
        int opacity = props.fillAlpha * 100 / 255;
        fillOpacitySlider.setBarValue(opacity);
        fillOpacityLabel.setValue(opacity);
        // The selector gets type, flat colour and gradient together, so it can show whichever one
        // the type selects.
        fillColorSelector.setSelection(props.fillType, props.fillColor, props.fillGradient);

        strokeWidthSlider.setBarValue(props.strokeWidth);
        strokeWidthLabel.setValue(props.strokeWidth);
        int s_opacity = (props.strokeAlpha * 100 / 255);
        strokeOpacitySlider.setBarValue(s_opacity);
        strokeOpacityLabel.setValue(s_opacity);
        strokeColorSelector.setSelection(props.strokeType, props.strokeColor, props.strokeGradient);

        // Any cap other than ROUND or BUTT maps to index 2, the square segment.
        int capIndex = (props.strokeCapStyle == Paint.Cap.ROUND) ? 0 : (props.strokeCapStyle == Paint.Cap.BUTT) ? 1 : 2;
        strokeCapSelector.setSelected(capIndex);

        shadowBlurSlider.setBarValue(props.shadowBlur);
        shadowBlurLabel.setValue(props.shadowBlur);

        // Corner radius controls only apply to rectangles
        if (shapeType != null) {
            // A null shape type keeps the corner radius controls at their previous visibility.
            updateCornerRadiusVisibility(shapeType);
        }
    }

    @Override
    public void onDoneAction() {
        if (shapeCreatorView == null) {
            utils.ToastUtils.show(requireContext(), Toast.LENGTH_SHORT, "Error: No shape creator");
            return;
        }
        try {
            // The overlay's state is captured up front and later restored into the sticker, so the
            // sticker carries the shape's parameters as well as its picture.
            Bundle shapeModelState = shapeCreatorView.saveState();
            Rect shapeBounds = shapeCreatorView.getBoundingBox();
            SecureRandom random = gradient.ViewUtils.random;
            // Missing, empty or inverted bounds abort before anything is rendered or written; for
            // example left 40 and right 40 give zero width.
            if (shapeBounds == null || shapeBounds.left >= shapeBounds.right || shapeBounds.top >= shapeBounds.bottom) {
                utils.ToastUtils.show(requireContext(), Toast.LENGTH_SHORT, getString(R.string.error_save_image));
                return;
            }
            // A null render aborts before any file or directory is created.
            Bitmap renderedShape = shapeCreatorView.renderToBitmap();
            if (renderedShape == null) {
                utils.ToastUtils.show(requireContext(), Toast.LENGTH_SHORT, "Failed to render shape");
                return;
            }
            // Rendered shapes go into a "shapes" folder under the app's internal files directory;
            // mkdirs' result is not checked, so a failed write surfaces in the catch below.
            File outputDir = new File(requireContext().getFilesDir(), "shapes");
            if (!outputDir.exists()) outputDir.mkdirs();
            String name = gradient.ViewUtils.uniqueName("drawingShape");
            File marktexFile = new File(outputDir, name + ".png");
            gradient.ViewUtils.saveBitmap(renderedShape, marktexFile);
            LogoEditorView workspace = callback.getEditorView();
            // A non-null edit shape on the overlay chooses the edit path; otherwise a new sticker
            // is added.
            element.StickerElement targetSticker = shapeCreatorView.editShape;
            if (targetSticker != null) {
                element.EditorElement editedEditorElement = targetSticker.editorElement;
                beginTransaction("Edit Shape");
                // The sticker is pointed at the new PNG and given the bounds' width and height.
                targetSticker.setSourceFile(marktexFile.getPath(), true, shapeBounds.width(), shapeBounds.height());
                // Bitmap.copy with isMutable false gives the sticker its own immutable copy,
                // separate from the rendered bitmap.
                targetSticker.setBitmap(renderedShape.copy(renderedShape.getConfig(), false), true);
                // Only when the overlay reports movement is the element's rotation cleared and its
                // position reset to the bounds' top-left corner; otherwise its placement is kept.
                if (shapeCreatorView.hasMoved) {
                    editedEditorElement.setRotation(0.0f);
                    editedEditorElement.setX(shapeBounds.left);
                    editedEditorElement.setY(shapeBounds.top);
                }
                // Restoring the state before commitTransaction keeps it inside the same "Edit
                // Shape" transaction.
                targetSticker.restoreState(shapeModelState);
                commitTransaction();
                workspace.invalidate();
            } else {
                beginTransaction("Add Shape");
                // The new sticker is placed at the bounds' top-left with the bounds' size, and the
                // returned id is used to look it up again.
                int stickerId = workspace.addNewShapeSticker(marktexFile.getPath(), false, shapeBounds.left, shapeBounds.top, shapeBounds.width(), shapeBounds.height());
                element.StickerElement newSticker = workspace.getStickerByReference(stickerId);
                // If the lookup fails, the sticker is still added but without the restored shape
                // state.
                if (newSticker != null) {
                    newSticker.restoreState(shapeModelState);
                }
                commitTransaction();
            }
        } catch (Exception e) {
            // A failure in any step, including the file write, is reported with a generic toast.
            e.printStackTrace();
            utils.ToastUtils.show(requireContext(), Toast.LENGTH_SHORT, "Error saving shape");
        }
    }

    /**
     * Called from the static onShapeTypeSelected; it changes the overlay and shows or hides the
     * corner radius controls to match the new type.
     */
    private void applyShapeType(element.ShapeType type) {
        if (shapeCreatorView != null) {
            shapeCreatorView.setShapeType(type);
            updateCornerRadiusVisibility(type);
        }
    }

    private void updateCornerRadiusVisibility(element.ShapeType type) {
        // Only rectangles show the corner radius controls; every other shape type hides them with
        // GONE, so they take no space.
        int visibility = (type == element.ShapeType.rect) ? View.VISIBLE : View.GONE;
        cornerRadiusLabel.setVisibility(visibility);
        cornerRadiusSlider.setVisibility(visibility);
    }

    private void applyFillColor(int type, int color, gradient.Gradient gradient) {
        if (shapeCreatorView != null) {
            // Type 1 means a flat colour; any other type applies the gradient and ignores the
            // colour argument.
            boolean isFlat = (type == 1);
            if (isFlat) {
                shapeCreatorView.setFillColor(color);
            } else {
                shapeCreatorView.setFillGradient(gradient);
            }
        }
    }

    private void applyStrokeColor(int type, int color, gradient.Gradient gradient) {
        if (shapeCreatorView != null) {
            // Same type rule as the fill: type 1 sets a flat stroke colour, anything else sets the
            // stroke gradient.
            boolean isFlat = (type == 1);
            if (isFlat) {
                shapeCreatorView.setStroke_colorFill(color);
            } else {
                shapeCreatorView.setStroke_gradientFill(gradient);
            }
        }
    }

    private void applyStrokeCap(int index) {
        if (shapeCreatorView != null) {
            // Mirrors the cap mapping in updateControlsFromShapeCreator; any index other than 0 or
            // 1 becomes SQUARE.
            Paint.Cap cap = (index == 0) ? Paint.Cap.ROUND : (index == 1) ? Paint.Cap.BUTT : Paint.Cap.SQUARE;
            cap.name();
            shapeCreatorView.setStrokeCap(cap);
        }
    }

    public static ShapeMenuFragment newInstance() {
        return new ShapeMenuFragment();
    }

    // Static entry points used by the listener classes
    public static OptionLabel getStrokeOpacityLabel(ShapeMenuFragment fragment) {
        return fragment.strokeOpacityLabel;
    }

    public static OptionLabel getStrokeWidthLabel(ShapeMenuFragment fragment) {
        return fragment.strokeWidthLabel;
    }

    /**
     * Lets code outside this class refill every control from the overlay's current values.
     */
    public static void updateControls(ShapeMenuFragment fragment) {
        fragment.updateControlsFromShapeCreator();
    }

    public static void onStrokeCapSelected(ShapeMenuFragment fragment, int index) {
        fragment.applyStrokeCap(index);
    }

    public static void onShapeTypeSelected(ShapeMenuFragment fragment, element.ShapeType type) {
        fragment.applyShapeType(type);
    }

    public static void onStrokeColorChanged(ShapeMenuFragment fragment, int type, int color, gradient.Gradient gradient) {
        fragment.applyStrokeColor(type, color, gradient);
    }

    public static void onFillColorChanged(ShapeMenuFragment fragment, int type, int color, gradient.Gradient gradient) {
        fragment.applyFillColor(type, color, gradient);
    }

    public static OptionLabel getCornerRadiusLabel(ShapeMenuFragment fragment) {
        return fragment.cornerRadiusLabel;
    }

    public static OptionLabel getFillOpacityLabel(ShapeMenuFragment fragment) {
        return fragment.fillOpacityLabel;
    }

    public static OptionLabel getShadowBlurLabel(ShapeMenuFragment fragment) {
        return fragment.shadowBlurLabel;
    }

    public static com.sk.businesscardmaker.view.ShapeCreatorView getShapeCreatorView(ShapeMenuFragment fragment) {
        return fragment.shapeCreatorView;
    }

    @Override
    public void onCancelAction() { /* No action needed on cancel */ }

    @Override
    public void onResetAction() { /* No action defined */ }

    @Override
    public void onDestroyView() {
        // After the superclass runs, the overlay is hidden and every view reference is dropped;
        // the apply methods and updateControlsFromShapeCreator then return early because
        // shapeCreatorView is null.
        super.onDestroyView();
        // the overlay leaves the canvas with its menu
        if (shapeCreatorView != null) shapeCreatorView.setVisibility(View.GONE);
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
