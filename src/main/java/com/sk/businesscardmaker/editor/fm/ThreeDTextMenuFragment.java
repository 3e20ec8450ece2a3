/*
 * Builds the 3D text options panel for the text element currently selected in the editor and
 * applies every change straight to that element. populateControls first snapshots the element's 3D
 * settings into fields, builds the widgets from that snapshot, then wires listeners that write to
 * the element, update the matching label and redraw the editor. Depth is shown as a percentage of
 * a pixel maximum: toPercent converts the stored pixels to a percentage for display and toNum
 * converts the slider percentage back to pixels. onDestroyView drops every view reference once the
 * panel's views are gone.
 */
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

import element.TextElement;
import gradient.Gradient;

public class ThreeDTextMenuFragment extends BaseOptionFragment {
    private static final String TAG = "ThreeDTextMenuFragment";
    /**
     * Depth limit in pixels when the depth fill type is 3; it is 60% of the editor view's
     * diagonal, or defaultMaxDepth if the view is not available.
     */
    private int maxDepth;
    /**
     * Depth limit for every other fill type: 120 dp converted to pixels in populateControls.
     */
    private int defaultMaxDepth;

    private OptionToggle threeDToggle;
    private LinearLayout threeDControlsContainer;
    private MaterialButtonToggleGroup viewTypeSegmentedGroup;
    private MaterialButton perspectiveButton, obliqueButton;
    private OptionLabel depthLabel;
    private SliderUI depthSlider;
    private UnifiedColorSelector depthColorSelector;
    private OptionLabel darkenLabel;
    private SliderUI darkenSlider;
    private OptionToggle extrudeStrokeToggle;
    private LinearLayout perspectiveRotationContainer, obliqueRotationContainer;
    private OptionLabel xRotationLabel, yRotationLabel, zRotationLabel, obliqueAngleLabel;
    private SliderUI xRotationSlider, yRotationSlider, zRotationSlider;
    private seekArc_ui obliqueAngleSlider;
    private LinearLayout lightingControlsContainer;
    private OptionToggle lightingToggle;
    private OptionLabel lightDirectionLabel, lightIntensityLabel, lightShadowLabel, lightSpecularLabel;
    private seekArc_ui lightDirectionSlider;
    private SliderUI lightIntensitySlider, lightShadowSlider, lightSpecularSlider;

    /**
     * Snapshot of the element's 3D settings, filled by saveOriginalState; the widgets take their
     * starting values from these fields, and the toggle listeners read threeDViewType and
     * threeDDepthFillType later.
     */
    private boolean isThreeDEnabled, isThreeDDepthColorAutomatic, isThreeDStrokeInclude, isThreeDLightingEnabled;
    private int threeDViewType, threeDDepth, threeDDepthFillType, threeDDepthColorFill, threeDDepthDarken, textRotationX, textRotationY, textRotationZ, threeDObliqueAngle;
    private int lightAngle, threeDLightingIntensity, threeDLightingShadow, threeDLightingSpecularHardness;
    private Gradient threeDDepthGradientFill;

    public static ThreeDTextMenuFragment newInstance() { return new ThreeDTextMenuFragment(); }

    /**
     * Worked example: a 300 x 400 px editor view has a 500 px diagonal, so the limit is (int)(500
     * * 0.6) = 300 px; the int cast drops any fraction.
     */
    private int calculateMaxDepth() {
        if (callback != null && callback.getEditorView() != null) {
            int h = callback.getEditorView().getHeight();
            int w = callback.getEditorView().getWidth();
            return (int)(Math.sqrt(Math.pow(h, 2) + Math.pow(w, 2)) * 0.6);
        }
        return defaultMaxDepth;
    }

    /**
     * Any positive value shows at least 1%, so a small depth does not look like zero: value 3 with
     * max 400 gives 0.75%, which rounds to 1. A value above the max clamps to 100, a negative one
     * clamps to 0, and a zero max returns 0 to avoid dividing by zero.
     */
    private int toPercent(int value, int maxValue) {
        if (maxValue == 0) return 0;
        int percent = Math.round((value / (float) maxValue) * 100f);
        return Math.max(0, Math.min(100, value > 0 ? Math.max(1, percent) : percent));
    }

    /**
     * Inverse of toPercent, with no upper clamp: percent 50 with max 240 gives 120 px. A positive
     * percent always yields at least 1 px, so percent 1 with max 30 (0.3, rounding to 0) becomes
     * 1; percent 0 gives 0.
     */
    private int toNum(int percent, int maxValue) {
        int num = Math.round((percent / 100f) * maxValue);
        return Math.max(0, percent > 0 ? Math.max(1, num) : num);
    }

    /**
     * Asks the editor view to redraw so the element's new settings show; it does nothing when
     * there is no callback or editor view.
     */
    private void refreshView() {
        if (callback != null && callback.getEditorView() != null) {
            callback.getEditorView().invalidate();
        }
    }

    private void saveOriginalState(TextElement t) {
        isThreeDEnabled = t.isThreeDEnabled();
        threeDViewType = t.getThreeDViewType();
        // view type 1 is perspective, 3 is oblique
        if (isThreeDEnabled && (threeDViewType != 1 && threeDViewType != 3)) {
            // The corrected type is written back to the element so the renderer and the checked
            // button agree. When 3D is off an unknown type is kept, and then neither view-type
            // button is checked and both rotation containers start hidden.
            threeDViewType = 1;
            t.setThreeDViewType(threeDViewType);
        }
        threeDDepth = t.getThreeDDepth();
        threeDDepthFillType = t.getThreeDDepthFillType();
        threeDDepthColorFill = t.getThreeDDepthColorFill();
        threeDDepthGradientFill = t.getThreeDDepthGradientFill();
        isThreeDDepthColorAutomatic = t.isThreeDDepthColorAutomatic();
        threeDDepthDarken = t.getThreeDDepthDarken();
        isThreeDStrokeInclude = t.isThreeDStrokeInclude();
        textRotationX = t.getTextRotationX();
        textRotationY = t.getTextRotationY();
        // Z rotation is read from the element's editorElement rather than a getter on the text
        // element; it is 0 when editorElement is null, and the cast drops any fraction.
        textRotationZ = (int) (t.editorElement != null ? t.editorElement.getRotationZ() : 0);
        threeDObliqueAngle = t.getThreeDObliqueAngle();
        isThreeDLightingEnabled = t.isThreeDLightingEnabled();
        lightAngle = t.getLightAngle();
        threeDLightingIntensity = t.getThreeDLightingIntensity();
        threeDLightingShadow = t.getThreeDLightingShadow();
        threeDLightingSpecularHardness = t.getThreeDLightingSpecularHardness();
    }

    /**
     * Must run after every widget referenced here has been built, since each call registers on an
     * existing view. Each slider listener follows the same steps: write the value to the element,
     * show it on the label, redraw.
     */
    private void setupEventListeners(TextElement t) {
        viewTypeSegmentedGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            // The toggle group also reports the button that loses its check, so only the newly
            // checked event is acted on.
            if (isChecked) {
                // Any checked id other than the perspective button is treated as oblique, type 3.
                boolean isPerspective = checkedId == R.id.perspective_button;
                if (isPerspective) {
                    t.setThreeDViewType(1);
                    perspectiveRotationContainer.setVisibility(View.VISIBLE);
                    obliqueRotationContainer.setVisibility(View.GONE);
                } else {
                    t.setThreeDViewType(3);
                    perspectiveRotationContainer.setVisibility(View.GONE);
                    obliqueRotationContainer.setVisibility(View.VISIBLE);
                }
                refreshView();
            }
        });
        depthSlider.setNotifyValueChange((progress, fromUser) -> {
            // The maximum follows the fill type captured when the panel was built, matching the
            // scale used for the slider's starting position. Example: progress 50 with a 240 px
            // maximum stores 120 px, while the label shows the percentage, not pixels.
            int maxDepth = threeDDepthFillType == 3 ? ThreeDTextMenuFragment.this.maxDepth : defaultMaxDepth;
            int px = toNum(progress, maxDepth);
            t.setThreeDDepth(px);
            depthLabel.setValue(progress);
            refreshView();
        });
        // The fill type, solid colour and gradient are all passed to the element together on every
        // change.
        depthColorSelector.setOnColorChangeListener((fillType, color, gradient) -> {
            t.setThreeDDepthFillType(fillType);
            t.setThreeDDepthColorFill(color);
            t.setThreeDDepthGradientFill(gradient);
            refreshView();
        });
        darkenSlider.setNotifyValueChange((progress, fromUser) -> {
            t.setThreeDDepthDarken(progress);
            darkenLabel.setValue(progress);
            refreshView();
        });
        xRotationSlider.setNotifyValueChange((progress, fromUser) -> {
            t.setTextRotationX(progress);
            xRotationLabel.setValue(progress);
            refreshView();
        });
        yRotationSlider.setNotifyValueChange((progress, fromUser) -> {
            t.setTextRotationY(progress);
            yRotationLabel.setValue(progress);
            refreshView();
        });
        // The Z value goes through setTextRotation, and the slider allows -180 to 180 degrees.
        zRotationSlider.setNotifyValueChange((progress, fromUser) -> {
            t.setTextRotation(progress);
            zRotationLabel.setValue(progress);
            refreshView();
        });
        lightIntensitySlider.setNotifyValueChange((progress, fromUser) -> {
            t.setThreeDLightingIntensity(progress);
            lightIntensityLabel.setValue(progress);
            refreshView();
        });
        lightShadowSlider.setNotifyValueChange((progress, fromUser) -> {
            t.setThreeDLightingShadow(progress);
            lightShadowLabel.setValue(progress);
            refreshView();
        });
        lightSpecularSlider.setNotifyValueChange((progress, fromUser) -> {
            t.setThreeDLightingSpecularHardness(progress);
            lightSpecularLabel.setValue(progress);
            refreshView();
        });
    }

    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout container) {
        // Without an editor or a selected text element, nothing is added to the container.
        if (callback == null || callback.getEditorView() == null) return;
        TextElement t = callback.getEditorView().getSelectedText();
        if (t == null) return;

        // defaultMaxDepth must be set before calculateMaxDepth, which falls back to it when the
        // editor view has no size source.
        defaultMaxDepth = dpToPixels(120);
        maxDepth = calculateMaxDepth();
        // The snapshot must be taken before any widget is built, because every widget reads its
        // start value from these fields.
        saveOriginalState(t);

        ensureTransaction();
        t.isThreeDEnabled();

        // Besides showing or hiding the controls, re-checks the button for the view type captured
        // at build time; once setupEventListeners has run, that check triggers the group listener,
        // which writes the type to the element and sets the rotation containers' visibility.
        threeDToggle = new OptionToggle(getContext(), isThreeDEnabled, (buttonView, isChecked) -> {
            threeDControlsContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            t.setThreeDEnabled(isChecked);
            if (threeDViewType == 1) {
                perspectiveButton.setChecked(true);
            } else if (threeDViewType == 3) {
                obliqueButton.setChecked(true);
            }
            refreshView();
        });
        threeDControlsContainer = new LinearLayout(getContext()); threeDControlsContainer.setOrientation(LinearLayout.VERTICAL);
        threeDControlsContainer.setVisibility(isThreeDEnabled ? View.VISIBLE : View.GONE);

        LinearLayout viewTypeLayout = new LinearLayout(getContext());
        View.inflate(getContext(), R.layout.type_preset, viewTypeLayout);
        viewTypeSegmentedGroup = (MaterialButtonToggleGroup) viewTypeLayout.findViewById(R.id.segmented_types);
        viewTypeSegmentedGroup.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        perspectiveButton = viewTypeLayout.findViewById(R.id.perspective_button);
        obliqueButton = viewTypeLayout.findViewById(R.id.oblique_button);
        // This first check runs before the group listener is registered, so it only marks the
        // button and writes nothing to the element.
        if (threeDViewType == 1) {
            perspectiveButton.setChecked(true);
        } else if (threeDViewType == 3) {
            obliqueButton.setChecked(true);
        }

        // Depth is edited as a percentage of this pixel maximum, so the same stored depth can show
        // different percentages depending on the fill type.
        int depthSliderMax = threeDDepthFillType == 3 ? maxDepth : defaultMaxDepth;
        depthLabel = new OptionLabel(getContext(), getString(R.string.depth1), true, toPercent(threeDDepth, depthSliderMax), 3);
        depthSlider = new SliderUI(getContext(), 1, 100, toPercent(threeDDepth, depthSliderMax));

        OptionLabel depthColorLabel = new OptionLabel(getContext(), getString(R.string.depth_color), false, 0, 3);
        depthColorSelector = new UnifiedColorSelector(threeDDepthFillType, threeDDepthColorFill, getContext(), threeDDepthGradientFill, true);
        depthColorSelector.setIsAutomatic(isThreeDDepthColorAutomatic);
        depthColorSelector.showAutoButton(isThreeDDepthColorAutomatic);
        if (callback != null) {
            LogoEditorView editorView = callback.getEditorView();
            if (editorView != null) {
                depthColorSelector.setHolders(editorView.getBackgroundHolder(), editorView);
            }
        }

        darkenLabel = new OptionLabel(getContext(), getString(R.string.darken), true, threeDDepthDarken, 2);
        darkenSlider = new SliderUI(getContext(), 0, 100, threeDDepthDarken);

        // Stroke extrusion controls exist only when the text has a stroke; the local toggle is
        // also stored in the field so onDestroyView can release it.
        OptionLabel extrudeStrokeLabel = null;
        OptionToggle extrudeStrokeToggle = null;
        if (t.hasStroke()) {
            extrudeStrokeLabel = new OptionLabel(getContext(), getString(R.string.extrude_stroke), false, 0, 3);
            extrudeStrokeToggle = new OptionToggle(getContext(), isThreeDStrokeInclude, (buttonView, isChecked) -> {
                t.setThreeDStrokeInclude(isChecked);
                refreshView();
            });
            this.extrudeStrokeToggle = extrudeStrokeToggle;
        }

        perspectiveRotationContainer = new LinearLayout(getContext()); perspectiveRotationContainer.setOrientation(LinearLayout.VERTICAL);
        xRotationLabel = new OptionLabel(getContext(), getString(R.string.x_rot), true, textRotationX, 1);
        // Perspective tilt around X and Y is limited to -80 to 80 degrees.
        xRotationSlider = new SliderUI(getContext(), -80, 80, textRotationX);
        yRotationLabel = new OptionLabel(getContext(), getString(R.string.y_rot), true, textRotationY, 1);
        yRotationSlider = new SliderUI(getContext(), -80, 80, textRotationY);
        perspectiveRotationContainer.addView(xRotationLabel);
        perspectiveRotationContainer.addView(xRotationSlider);
        perspectiveRotationContainer.addView(yRotationLabel);
        perspectiveRotationContainer.addView(yRotationSlider);

        obliqueRotationContainer = new LinearLayout(getContext()); obliqueRotationContainer.setOrientation(LinearLayout.VERTICAL);
        obliqueAngleLabel = new OptionLabel(getContext(), "Oblique Angle", true, threeDObliqueAngle, 1);
        // Unlike the SliderUI widgets, the arc sliders take their change callback in the
        // constructor, so they are live as soon as they are created.
        obliqueAngleSlider = new seekArc_ui(getContext(), threeDObliqueAngle, (progress) -> {
            t.setThreeDObliqueAngle(progress);
            obliqueAngleLabel.setValue(progress);
            refreshView();
        });
        obliqueAngleSlider.seekArc.setIgnoreTouchFor(getScroller());
        obliqueRotationContainer.addView(obliqueAngleLabel);
        obliqueRotationContainer.addView(obliqueAngleSlider);

        // Only the container for the current view type is visible; the segmented group listener
        // swaps them afterwards.
        perspectiveRotationContainer.setVisibility(threeDViewType == 1 ? View.VISIBLE : View.GONE);
        obliqueRotationContainer.setVisibility(threeDViewType == 3 ? View.VISIBLE : View.GONE);

        // Z rotation sits outside both view-type containers, so it stays visible in both
        // perspective and oblique modes.
        zRotationLabel = new OptionLabel(getContext(), getString(R.string.z_rot), true, textRotationZ, 1);
        zRotationSlider = new SliderUI(getContext(), -180, 180, textRotationZ);

        // Lighting follows the same pattern as the 3D toggle: a switch that writes to the element
        // and shows or hides its own container of controls.
        lightingToggle = new OptionToggle(getContext(), isThreeDLightingEnabled, (buttonView, isChecked) -> {
            t.setThreeDLightingEnabled(isChecked);
            lightingControlsContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            refreshView();
        });
        lightingControlsContainer = new LinearLayout(getContext()); lightingControlsContainer.setOrientation(LinearLayout.VERTICAL);
        lightingControlsContainer.setVisibility(isThreeDLightingEnabled ? View.VISIBLE : View.GONE);
        lightDirectionLabel = new OptionLabel(getContext(), getString(R.string.option_label_light_direction), true, lightAngle, 1);
        lightDirectionSlider = new seekArc_ui(getContext(), lightAngle, (progress) -> {
            t.setLightAngle(progress);
            lightDirectionLabel.setValue(progress);
            refreshView();
        });
        lightDirectionSlider.seekArc.setIgnoreTouchFor(getScroller());
        lightIntensityLabel = new OptionLabel(getContext(), getString(R.string.option_label_intensity), true, threeDLightingIntensity, 3);
        lightIntensitySlider = new SliderUI(getContext(), 0, 100, threeDLightingIntensity);
        lightShadowLabel = new OptionLabel(getContext(), getString(R.string.shadow), true, threeDLightingShadow, 3);
        lightShadowSlider = new SliderUI(getContext(), 0, 100, threeDLightingShadow);
        lightSpecularLabel = new OptionLabel(getContext(), getString(R.string.option_label_specular_hardness), true, threeDLightingSpecularHardness, 3);
        lightSpecularSlider = new SliderUI(getContext(), 0, 100, threeDLightingSpecularHardness);
        lightingControlsContainer.addView(lightDirectionLabel);
        lightingControlsContainer.addView(lightDirectionSlider);
        lightingControlsContainer.addView(lightIntensityLabel);
        lightingControlsContainer.addView(lightIntensitySlider);
        lightingControlsContainer.addView(lightShadowLabel);
        lightingControlsContainer.addView(lightShadowSlider);
        lightingControlsContainer.addView(lightSpecularLabel);
        lightingControlsContainer.addView(lightSpecularSlider);

        // Listeners are attached only after the widgets have their start values, so building the
        // panel does not push values back into the element.
        setupEventListeners(t);

        // Children are added in display order: view type, depth section, rotation section, then
        // lighting section.
        OptionLabel viewTypeLabel = new OptionLabel(getContext(), getString(R.string.view_type), false, 0, 3);
        threeDControlsContainer.addView(viewTypeLabel);
        threeDControlsContainer.addView(viewTypeLayout);
        threeDControlsContainer.addView(new SectionTitle(getContext(), getString(R.string.depth)));
        threeDControlsContainer.addView(depthLabel);
        threeDControlsContainer.addView(depthSlider);
        threeDControlsContainer.addView(depthColorLabel);
        threeDControlsContainer.addView(depthColorSelector);
        threeDControlsContainer.addView(darkenLabel);
        threeDControlsContainer.addView(darkenSlider);
        // Both stroke widgets are created together or not at all, so checking both is just a null
        // guard.
        if (extrudeStrokeLabel != null && extrudeStrokeToggle != null) {
            threeDControlsContainer.addView(extrudeStrokeLabel);
            threeDControlsContainer.addView(extrudeStrokeToggle);
        }
        threeDControlsContainer.addView(new SectionTitle(getContext(), getString(R.string.rotation_3d)));
        threeDControlsContainer.addView(perspectiveRotationContainer);
        threeDControlsContainer.addView(obliqueRotationContainer);
        threeDControlsContainer.addView(zRotationLabel);
        threeDControlsContainer.addView(zRotationSlider);
        threeDControlsContainer.addView(new SectionTitle(getContext(), getString(R.string.simulate_lighting)));
        threeDControlsContainer.addView(lightingToggle);
        threeDControlsContainer.addView(lightingControlsContainer);

        container.addView(threeDToggle);
        // The controls container takes the full width and only the height of its content; its
        // visibility is toggled by threeDToggle.
        container.addView(threeDControlsContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Clears the widget fields so the fragment does not keep destroyed views alive; the snapshot
     * fields are left as they are and are refilled when populateControls runs again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        threeDToggle = null; threeDControlsContainer = null; viewTypeSegmentedGroup = null;
        perspectiveButton = null; obliqueButton = null;
        depthLabel = null; depthSlider = null; depthColorSelector = null;
        darkenLabel = null; darkenSlider = null; extrudeStrokeToggle = null;
        perspectiveRotationContainer = null; xRotationLabel = null; xRotationSlider = null; yRotationLabel = null; yRotationSlider = null;
        obliqueRotationContainer = null; obliqueAngleLabel = null; obliqueAngleSlider = null;
        zRotationLabel = null; zRotationSlider = null;
        lightingControlsContainer = null; lightingToggle = null;
        lightDirectionLabel = null; lightDirectionSlider = null; lightIntensityLabel = null; lightIntensitySlider = null;
        lightShadowLabel = null; lightShadowSlider = null; lightSpecularLabel = null; lightSpecularSlider = null;
    }
}
