package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.OptionLabel;
import com.sk.businesscardmaker.view.OptionToggle;
import com.sk.businesscardmaker.view.SectionTitle;
import com.sk.businesscardmaker.view.SliderUI;
import com.sk.businesscardmaker.view.UnifiedColorSelector;
import com.sk.businesscardmaker.widgets.seekArc_ui;

/**
 * Fragment providing UI controls for applying 3D effects to selected sticker elements.
 * <p>
 * Provides UI controls for:
 * - Enable/disable 3D effect
 * - 3D view type selection (Perspective/Oblique)
 * - 3D rotation (X, Y, Z axes)
 * - 3D depth and depth color settings
 * - 3D lighting controls
 * - 3D darken control
 * - Extrude stroke option
 */
public class ThreeDStickerMenuFragment extends BaseOptionFragment {

    private static final String TAG = "ThreeDStickerMenuFragment";

    // ==========================================
    // State Fields (Original Values)
    // ==========================================

    private boolean isThreeDEnabled;
    /**
     * These fields are only written by saveOriginalState. Listeners change the sticker directly,
     * so these keep the opening values.
     */
    private int threeDViewType;
    private int threeDDepth;
    /**
     * 3 selects maxDepth as the depth slider's scale, and any other value selects defaultMaxDepth.
     */
    private int threeDDepthFillType;
    private int threeDDepthColorFill;
    private gradient.Gradient threeDDepthGradientFill;
    private boolean isThreeDDepthColorAutomatic;
    private int threeDDepthDarken;
    private boolean isThreeDStrokeInclude;
    private int rotationX;
    private int rotationY;
    private int rotationZ;
    private int threeDObliqueAngle;
    private boolean isThreeDLightingEnabled;
    private int lightAngle;
    private int threeDLightingIntensity;
    private int threeDLightingShadow;
    private int threeDLightingSpecularHardness;

    // ==========================================
    // UI References
    // ==========================================

    private OptionToggle threeDToggle;
    private LinearLayout threeDControlsContainer;

    private MaterialButtonToggleGroup viewTypeSegmentedGroup;
    private MaterialButton perspectiveButton;
    private MaterialButton obliqueButton;

    private OptionLabel depthLabel;
    private SliderUI depthSlider;

    UnifiedColorSelector depthColorSelector;

    private OptionLabel darkenLabel;
    private SliderUI darkenSlider;

    private OptionToggle extrudeStrokeToggle;

    // 3D Rotation
    LinearLayout perspectiveRotationContainer;
    private OptionLabel xRotationLabel;
    private SliderUI xRotationSlider;
    private OptionLabel yRotationLabel;
    private SliderUI yRotationSlider;

    LinearLayout obliqueRotationContainer;
    private OptionLabel obliqueAngleLabel;
    private seekArc_ui obliqueAngleSlider;

    private OptionLabel zRotationLabel;
    private SliderUI zRotationSlider;

    // 3D Lighting
    private LinearLayout lightingControlsContainer;
    private OptionToggle lightingToggle;

    private OptionLabel lightDirectionLabel;
    private seekArc_ui lightDirectionSlider;

    private OptionLabel lightIntensityLabel;
    private SliderUI lightIntensitySlider;

    private OptionLabel lightShadowLabel;
    private SliderUI lightShadowSlider;

    private OptionLabel lightSpecularLabel;
    private SliderUI lightSpecularSlider;


    // Dynamic values calculated from view size
    private int defaultMaxDepth;
    /**
     * Scale for depth when the fill type is 3: 0.6 of the editor view diagonal, in the same units
     * as getWidth and getHeight.
     */
    private int maxDepth;

    // ==========================================
    // Factory Method
    // ==========================================

    /**
     * Creates a new instance of ThreeDStickerMenuFragment.
     *
     * @return A new ThreeDStickerMenuFragment instance
     */
    public static ThreeDStickerMenuFragment newInstance() {
        return new ThreeDStickerMenuFragment();
    }


    // ==========================================
    // Initialization
    // ==========================================

    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout panel) {
        // Each guard returns before anything is added, leaving the panel empty. No state is saved
        // and no transaction is opened.
        if (callback == null) return;

        LogoEditorView editorView = callback.getEditorView();
        if (editorView == null) return;

        element.StickerElement selectedSticker = editorView.getSelectedSticker();
        if (selectedSticker == null) return;

        // Calculate dynamic values based on canvas size
        this.defaultMaxDepth = dpToPixels(120);
        // defaultMaxDepth is assigned first because calculateMaxDepth returns it as its fallback. If
        // the editor view has no size yet, maxDepth comes out as 0. toPercent then shows 0, and
        // toNum stores 1 for any slider value.
        this.maxDepth = calculateMaxDepth();

        // 1. Save original state
        saveOriginalState(selectedSticker);

        // 2. Open transaction
        ensureTransaction();

        // --- 1. 3D View Type ---
        OptionLabel viewTypeLabel = new OptionLabel(getContext(),getString(R.string.view_type), false, 0, 3);
        // View.inflate with a non-null root attaches the preset to that root and returns the root.
        // segmentLayout is therefore the wrapper, and findViewById searches the inflated children
        // inside it.
        LinearLayout segmentLayout = (LinearLayout) LinearLayout.inflate(getContext(), R.layout.type_preset, new LinearLayout(getContext()));
        viewTypeSegmentedGroup = segmentLayout.findViewById(R.id.segmented_types);
        viewTypeSegmentedGroup.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        perspectiveButton = segmentLayout.findViewById(R.id.perspective_button);
        obliqueButton = segmentLayout.findViewById(R.id.oblique_button);

        // Only 1 (perspective) and 3 (oblique) are recognised. Any other value leaves both buttons
        // unchecked and, below, hides both rotation containers.
        if (threeDViewType == 1) {
            perspectiveButton.setChecked(true);
        } else if (threeDViewType == 3) {
            obliqueButton.setChecked(true);
        }

        // --- 2. Enable/Disable 3D Switch ---
        threeDToggle = new OptionToggle(
                getContext(),
                isThreeDEnabled,
                (buttonView, isChecked) -> {
                    selectedSticker.isThreeDEnabled = isChecked;
                    // threeDControlsContainer is only assigned further down. This works because
                    // the lambda runs later, on user toggling, after the field has been set.
                    threeDControlsContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    recordTransaction();
                    refreshView();
                }
        );

        // --- 3. Container for 3D Controls ---
        threeDControlsContainer = new LinearLayout(getContext());
        threeDControlsContainer.setOrientation(LinearLayout.VERTICAL);
        threeDControlsContainer.setVisibility(isThreeDEnabled ? View.VISIBLE : View.GONE);

        // --- 4. Depth Control ---
        SectionTitle depthHeader = new SectionTitle(getContext(),  getString(R.string.depth));

        // Calculate percentage for depth slider
        // Use maxDepth (diagonal length * 0.6) when fill type is 3, otherwise use defaultMaxDepth
        int depthMaxValue = (threeDDepthFillType == 3)
                ? maxDepth
                : defaultMaxDepth;

        depthLabel = new OptionLabel(getContext(),getString(R.string.depth1), true, toPercent(threeDDepth, depthMaxValue), 3);
        // The slider runs from 1 to 100 percent, so through this control depth can never be set to
        // 0.
        depthSlider = new SliderUI(getContext(), 1, 100, toPercent(threeDDepth, depthMaxValue));

        // --- 5. Depth Color Control ---
        OptionLabel colorLabel = new OptionLabel(getContext(),getString(R.string.depth_color), false, 0, 3);
        depthColorSelector = new UnifiedColorSelector(threeDDepthFillType, threeDDepthColorFill, getContext(), threeDDepthGradientFill, true);
        depthColorSelector.setIsAutomatic(isThreeDDepthColorAutomatic);
        depthColorSelector.showAutoButton(isThreeDDepthColorAutomatic);
        // Set holders for image picker functionality
        if (callback != null) {
            LogoEditorView editorView2 = callback.getEditorView();
            if (editorView2 != null) {
                depthColorSelector.setHolders(
                        editorView2.getBackgroundHolder(),  // Background holder
                        editorView2  // Editor view
                );
            }
        }

        // --- 6. Darken Control ---
        darkenLabel = new OptionLabel(getContext(),getString(R.string.darken), true, threeDDepthDarken, 2);
        darkenSlider = new SliderUI(getContext(), 0, 100, threeDDepthDarken);

        // --- 7. Extrude Stroke Control ---
        OptionLabel extrudeStrokeLabel = null;
        OptionToggle strokeToggle = null;
        // The extrude-stroke row is built only for stickers with a stroke. Otherwise both locals
        // stay null and the row is skipped when the container is filled.
        if (selectedSticker.strokeEnabled) {
            extrudeStrokeLabel = new OptionLabel(getContext(),getString(R.string.extrude_stroke), false, 0, 3);
            strokeToggle = extrudeStrokeToggle = new OptionToggle(
                    getContext(),
                    isThreeDStrokeInclude,
                    (buttonView, isChecked) -> {
                        selectedSticker.isThreeDStrokeInclude = isChecked;
                        recordTransaction();
                        refreshView();
                    }
            );
        }

        // --- 8. Rotation Controls ---
        perspectiveRotationContainer = new LinearLayout(getContext());
        perspectiveRotationContainer.setOrientation(LinearLayout.VERTICAL);
        xRotationLabel = new OptionLabel(getContext(),getString(R.string.x_rot), true, rotationX, 1);
        xRotationSlider = new SliderUI(getContext(), -80, 80, rotationX);
        yRotationLabel = new OptionLabel(getContext(),getString(R.string.y_rot), true, rotationY, 1);
        yRotationSlider = new SliderUI(getContext(), -80, 80, rotationY);
        perspectiveRotationContainer.addView(xRotationLabel);
        perspectiveRotationContainer.addView(xRotationSlider);
        perspectiveRotationContainer.addView(yRotationLabel);
        perspectiveRotationContainer.addView(yRotationSlider);

        // Oblique rotation controls
        obliqueRotationContainer = new LinearLayout(getContext());
        obliqueRotationContainer.setOrientation(LinearLayout.VERTICAL);
        obliqueAngleLabel = new OptionLabel(getContext(), "Oblique Angle", true, threeDObliqueAngle, 1);
        obliqueAngleSlider = new seekArc_ui(getContext(), threeDObliqueAngle, rotation -> {
            selectedSticker.threeDObliqueAngle = rotation;
            recordTransaction();
            refreshView();
        });
        obliqueAngleSlider.seekArc.setIgnoreTouchFor(getScroller());
        obliqueRotationContainer.addView(obliqueAngleLabel);
        obliqueRotationContainer.addView(obliqueAngleSlider);

        // Set visibility based on view type
        perspectiveRotationContainer.setVisibility(threeDViewType == 1 ? View.VISIBLE : View.GONE);
        obliqueRotationContainer.setVisibility(threeDViewType == 3 ? View.VISIBLE : View.GONE);

        zRotationLabel = new OptionLabel(getContext(),getString(R.string.z_rot), true, rotationZ, 1);
        // The range is -180 to 180. A transform rotation outside that range is passed to the
        // slider unchanged.
        zRotationSlider = new SliderUI(getContext(), -180, 180, rotationZ);

        // --- 9. Lighting Controls ---
        SectionTitle lightingHeader = new SectionTitle(getContext(),getString(R.string.simulate_lighting));
        lightingToggle = new OptionToggle(
                getContext(),
                isThreeDLightingEnabled,
                (buttonView, isChecked) -> {
                    selectedSticker.isThreeDLightingEnabled = isChecked;
                    // lightingControlsContainer is created after this toggle. The lambda reads the
                    // field only when the switch is flipped, so by then it is set.
                    lightingControlsContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    recordTransaction();
                    refreshView();
                }
        );

        lightingControlsContainer = new LinearLayout(getContext());
        lightingControlsContainer.setOrientation(LinearLayout.VERTICAL);
        lightingControlsContainer.setVisibility(isThreeDLightingEnabled ? View.VISIBLE : View.GONE);
        lightDirectionLabel = new OptionLabel(getContext(),getString(R.string.option_label_light_direction), true, lightAngle, 1);
        lightDirectionSlider = new seekArc_ui(getContext(), lightAngle, rotation -> {
            selectedSticker.threeDLightAngle = rotation;
            recordTransaction();
            refreshView();
        });
        lightDirectionSlider.seekArc.setIgnoreTouchFor(getScroller());
        lightIntensityLabel = new OptionLabel(getContext(),getString(R.string.option_label_intensity), true, threeDLightingIntensity, 3);
        lightIntensitySlider = new SliderUI(getContext(), 0, 100, threeDLightingIntensity);
        lightShadowLabel = new OptionLabel(getContext(),getString(R.string.shadow), true, threeDLightingShadow, 3);
        lightShadowSlider = new SliderUI(getContext(), 0, 100, threeDLightingShadow);
        lightSpecularLabel = new OptionLabel(getContext(),getString(R.string.option_label_specular_hardness), true, threeDLightingSpecularHardness, 3);
        lightSpecularSlider = new SliderUI(getContext(), 0, 100, threeDLightingSpecularHardness);
        lightingControlsContainer.addView(lightDirectionLabel);
        lightingControlsContainer.addView(lightDirectionSlider);
        lightingControlsContainer.addView(lightIntensityLabel);
        lightingControlsContainer.addView(lightIntensitySlider);
        lightingControlsContainer.addView(lightShadowLabel);
        lightingControlsContainer.addView(lightShadowSlider);
        lightingControlsContainer.addView(lightSpecularLabel);
        lightingControlsContainer.addView(lightSpecularSlider);

        // --- 9.1. Setup all event listeners ---
        setupEventListeners(selectedSticker);


        // --- 10. Add all to container ---
        threeDControlsContainer.addView(viewTypeLabel);
        threeDControlsContainer.addView(segmentLayout);
        threeDControlsContainer.addView(depthHeader);
        threeDControlsContainer.addView(depthLabel);
        threeDControlsContainer.addView(depthSlider);
        threeDControlsContainer.addView(colorLabel);
        threeDControlsContainer.addView(depthColorSelector);
        threeDControlsContainer.addView(darkenLabel);
        threeDControlsContainer.addView(darkenSlider);
        // Both are non-null only when the sticker has a stroke.
        if (extrudeStrokeLabel != null && strokeToggle != null) {
            threeDControlsContainer.addView(extrudeStrokeLabel);
            threeDControlsContainer.addView(strokeToggle);
        }
        threeDControlsContainer.addView(new SectionTitle(getContext(), getString(R.string.rotation_3d)));
        threeDControlsContainer.addView(perspectiveRotationContainer);
        threeDControlsContainer.addView(obliqueRotationContainer);
        threeDControlsContainer.addView(zRotationLabel);
        threeDControlsContainer.addView(zRotationSlider);
        threeDControlsContainer.addView(lightingHeader);
        threeDControlsContainer.addView(lightingToggle);
        threeDControlsContainer.addView(lightingControlsContainer);
        panel.addView(threeDToggle);
        // The container fills the panel's width and wraps its height. It starts hidden when 3D is
        // off and is shown by the toggle above it.
        panel.addView(threeDControlsContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    // ==========================================
    // Helper Methods
    // ==========================================

    /**
     * Converts a percentage value to an actual number based on a maximum value.
     * Uses Math.round() to round to the nearest integer, ensuring small but non-zero
     * percentages don't round down to 0.
     *
     * @param percentage Percentage value
     * @param maxValue   Maximum value to convert percentage to
     * @return Calculated number, rounded to nearest integer, at least 1 for positive percentages and never below 0
     */
    private int toNum(int percentage, int maxValue) {
        // Standard rounding: (percentage / 100.0f) * maxValue, rounded to nearest integer
        int num = Math.round((percentage / 100.0f) * maxValue);

        // Special case: if original is positive but rounds below 1, set it to 1
        // This ensures small but non-zero percentages don't get lost
        if (num < 1 && percentage > 0) {
            return 1;
        }
        return Math.max(0, num);
    }

    /**
     * Converts an actual number to a percentage value (0-100) based on a maximum value.
     *
     * @param number   Number value to convert
     * @param maxValue Maximum value to convert against
     * @return Percentage value
     */
    private int toPercent(int number, int maxValue) {
        // This guard is needed because float division by zero does not throw. A positive number
        // would give Infinity, which rounds to Integer.MAX_VALUE and clamps to 100 instead of 0.
        if (maxValue == 0) return 0;

        // Calculate percentage and round to nearest integer
        // Use division with float to maintain precision
        int percent = Math.round((number / (float) maxValue) * 100f);

        // If number is positive but percentage rounds below 1, set to 1
        // This ensures small but non-zero values don't result in 0%
        if (percent < 1 && number > 0) {
            return 1;
        }
        // If number is negative but percentage rounds to 0, keep it as-is (0)
        // This ensures that negative numbers can show as 0% when appropriate

        // Clamp between 0 and 100
        return Math.max(0, Math.min(100, percent));
    }

    /**
     * Triggers a view refresh to show the current 3D changes.
     */
    private void refreshView() {
        // This does nothing once the callback or its editor view is gone, so late slider events
        // after detachment are ignored.
        if (callback != null && callback.getEditorView() != null) {
            callback.getEditorView().invalidate();
        }
    }



    // ==========================================
    // Helper Methods
    // ==========================================

    /**
     * Calculates the maximum depth value as 0.6 times the diagonal of the editor view.
     * Used for depth percentage calculations when the depth fill type is 3.
     */
    private int calculateMaxDepth() {
        if (callback == null || callback.getEditorView() == null) {
            return defaultMaxDepth; // Fallback to default
        }
        int viewHeight = callback.getEditorView().getHeight();
        int viewWidth = callback.getEditorView().getWidth();
        // The limit is 0.6 of the view diagonal. Example: for 400 x 300 the diagonal is 500, so
        // the limit is 300. The result is truncated to int.
        int depthMaxValue = (int) (Math.sqrt(Math.pow(viewHeight, 2) + Math.pow(viewWidth, 2)) * 0.6);
        return depthMaxValue;
    }

    // ==========================================
    // Cleanup
    // ==========================================

    @Override
    public void onDestroyView() {
        // View references are dropped so the detached hierarchy is not held by the fragment
        // instance. The saved state fields are left as they are.
        super.onDestroyView();
        // Clear all view references
        threeDToggle = null;
        threeDControlsContainer = null;
        viewTypeSegmentedGroup = null;
        perspectiveButton = null;
        obliqueButton = null;
        depthLabel = null;
        depthSlider = null;
        depthColorSelector = null;
        darkenLabel = null;
        darkenSlider = null;
        extrudeStrokeToggle = null;
        perspectiveRotationContainer = null;
        xRotationLabel = null;
        xRotationSlider = null;
        yRotationLabel = null;
        yRotationSlider = null;
        obliqueRotationContainer = null;
        obliqueAngleLabel = null;
        obliqueAngleSlider = null;
        zRotationLabel = null;
        zRotationSlider = null;
        lightingControlsContainer = null;
        lightingToggle = null;
        lightDirectionLabel = null;
        lightDirectionSlider = null;
        lightIntensityLabel = null;
        lightIntensitySlider = null;
        lightShadowLabel = null;
        lightShadowSlider = null;
        lightSpecularLabel = null;
        lightSpecularSlider = null;
    }

    /**
     * Copies the sticker's 3D settings into this fragment's fields. Listeners write to the
     * sticker, never here, so these fields keep the values seen when the panel opened. The
     * gradient field holds the same reference the sticker had.
     */
    private void saveOriginalState(element.StickerElement element) {
        // 3D Effect
        isThreeDEnabled = element.isThreeDEnabled;
        threeDViewType = element.threeDViewType;
        threeDDepth = element.threeDDepth;
        threeDDepthFillType = element.threeDDepthFillType;
        threeDDepthColorFill = element.threeDDepthColorFill;
        threeDDepthGradientFill = element.threeDDepthGradientFill;
        isThreeDDepthColorAutomatic = element.isThreeDDepthColorAutomatic;
        threeDDepthDarken = element.threeDDepthDarken;
        isThreeDStrokeInclude = element.isThreeDStrokeInclude;

        // 3D Rotation
        rotationX = element.threeDRotationX;
        rotationY = element.threeDRotationY;
        // The float rotation is truncated toward zero, so 45.7 seeds the slider as 45 and -45.7 as
        // -45. The Z slider writes back into the same transform rotation, not a separate 3D field.
        rotationZ = (int) element.transform.getRotation();
        threeDObliqueAngle = element.threeDObliqueAngle;

        // 3D Lighting
        isThreeDLightingEnabled = element.isThreeDLightingEnabled;
        lightAngle = element.threeDLightAngle;
        threeDLightingIntensity = element.threeDLightingIntensity;
        threeDLightingShadow = element.threeDLightingShadow;
        threeDLightingSpecularHardness = element.threeDLightingSpecularHardness;
    }

    // ==========================================
    // Event Listener Setup
    // ==========================================

    /**
     * Sets up all event listeners for 3D effect controls.
     *
     * @param element The StickerElement to control
     */
    private void setupEventListeners(element.StickerElement element) {
        // 3D View Type
        viewTypeSegmentedGroup.addOnButtonCheckedListener(new ViewTypeCheckListener(this,element));

        // 3D Depth
        depthSlider.setNotifyValueChange(value -> {
            // The scale comes from threeDDepthFillType as saved when the panel opened, the same
            // one used to seed the slider. It does not change if the color selector switches fill
            // type later. Example with max 300: a depth of 100 shows as 33, and moving the slider
            // back to 33 stores 99, so values do not round-trip exactly.
            element.threeDDepth = toNum(value, threeDDepthFillType == 3 ? maxDepth : defaultMaxDepth);
            recordTransaction();
            refreshView();
        });

        // 3D Depth Color Selector
        depthColorSelector.setOnColorChangeListener(new ThreeDOptionListener(this, element, 3));

        // 3D Darken
        darkenSlider.setNotifyValueChange(value -> {
            element.threeDDepthDarken = value;
            recordTransaction();
            refreshView();
        });

        // 3D Rotation X
        xRotationSlider.setNotifyValueChange(value -> {
            element.threeDRotationX = value;
            recordTransaction();
            refreshView();
        });

        // 3D Rotation Y
        yRotationSlider.setNotifyValueChange(value -> {
            element.threeDRotationY = value;
            recordTransaction();
            refreshView();
        });

        // 3D Rotation Z
        zRotationSlider.setNotifyValueChange(value -> {
            // Z rotation is stored as the sticker's ordinary transform rotation, so it also
            // affects the sticker outside the 3D effect.
            element.transform.setRotation((float) value); // Update transformation rotation
            recordTransaction();
            refreshView();
        });

        // 3D Light Intensity
        lightIntensitySlider.setNotifyValueChange(value -> {
            element.threeDLightingIntensity = value;
            recordTransaction();
            refreshView();
        });

        // 3D Light Shadow
        lightShadowSlider.setNotifyValueChange(value -> {
            element.threeDLightingShadow = value;
            recordTransaction();
            refreshView();
        });

        // 3D Light Specular Hardness
        lightSpecularSlider.setNotifyValueChange(value -> {
            element.threeDLightingSpecularHardness = value;
            recordTransaction();
            refreshView();
        });
    }


}
