/*
 * Builds the editing panel for Bezier shapes. It inflates a layout and adds a numbered ColorButton
 * and a mode selector; outside limited mode it also adds fill and stroke controls, each of which
 * reports changes to a listener object bound to this panel. Clicks on navigation and action
 * buttons are routed by view id to the BezierActionListener passed in. The owner pushes state back
 * through updateButtonVisibility and updateFromPointInfo, which show or hide buttons and load the
 * selected shape's style into the controls. Rotate and scale clicks first record the enclosing
 * ScrollView offset, then swap the main controls for a second panel whose slider is built on first
 * use.
 */
package com.sk.businesscardmaker.view;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import handlers.DownloadManager;

import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;

import tasks.ResetClickListener;

import java.util.ArrayList;

import bezier.BezierActionListener;
import bezier.BezierStyle;
import bezier.ButtonClickListener;
import bezier.CurveButtonListener;
import bezier.CurveSliderListener;
import bezier.EditMode;
import gradient.Gradient;
import gradient.ViewUtils;

import selection.DialogHost;


import actions.ActionRunnable;

public class BezierTools extends LinearLayout implements View.OnClickListener {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Holds the constructor's listener argument cast to BaseOptionFragment; onClick and setMode
     * cast it back to BezierActionListener, so the object passed in must be both types or a
     * ClassCastException is thrown.
     */
    public final BaseOptionFragment fragment;
    public final ColorButton colorButton;
    public final SegmentedSelector modeSelector;
    /**
     * These fields, fillColorSelector, strokeColorSelector and capSelector are only created
     * outside limited mode, so they stay null in limited mode and every use is null-checked.
     */
    public SliderUI fillOpacitySlider, strokeWidthSlider, strokeOpacitySlider; // fill opacity, stroke width, stroke opacity
    public UnifiedColorSelector fillColorSelector, strokeColorSelector; // fill color, stroke color
    public SegmentedSelector capSelector;
    /**
     * Null until the rotate or scale button is first clicked, because onClick creates these
     * sliders lazily.
     */
    public SliderUI rotateSlider, scaleSlider;
    public final View uncloseButton, closeButton, fillHolder, strokeHolder, deleteButton, divideButton, scaleButton, rotateButton;
    public final ViewGroup navigationHolder;
    public final LinearLayout scaleControls, rotateControls;
    public final ViewGroup mainControls, secondControls;
    /**
     * Vertical offset of the enclosing ScrollView, written by saveScrollPosition just before the
     * rotate or scale panel replaces the main controls.
     */
    public int savedScrollY = 0;
    public final boolean limitedMode;

    public BezierTools(Context context, BezierActionListener bezierActionListener, boolean limitedMode) {
        super(context);
        this.fragment = (BaseOptionFragment) bezierActionListener;
        this.limitedMode = limitedMode;
        inflate(context, R.layout.bezier_tools, this);

        int darkColor = ContextCompat.getColor(context, R.color.colorAccent);
        // Uses fill type 1 (flat colour) with a circular shape; setShowNumber makes it draw the
        // 1-based index of the selected shape that updateFromPointInfo sets.
        colorButton = new ColorButton(1, darkColor, context, null, false);
        colorButton.setStrokeEnabled(false);
        colorButton.setShowNumber(true);
        ((ViewGroup) findViewById(R.id.bezier_cHolder)).addView(colorButton);

        ViewGroup viewGroup = findViewById(R.id.mode_labelH);
        viewGroup.addView(new OptionLabel(context, context.getString(R.string.bezier_mode), false, 0, 3));
        viewGroup = findViewById(R.id.actions_labelH);
        viewGroup.addView(new OptionLabel(context, context.getString(R.string.actions_option), false, 0, 3));
        modeSelector = findViewById(R.id.bezierModes);
        // Limited mode drops the add-node segment, so segment indices shift down by one; setMode
        // accounts for this shift.
        if (limitedMode) {
            modeSelector.addSegments(R.drawable.hp_bezier, R.drawable.move24);
        } else {
            modeSelector.addSegments(R.drawable.add_node, R.drawable.hp_bezier, R.drawable.move24);
        }
        // The DownloadManager gets its tools and fragment fields set directly, so the mode
        // listener can reach both this panel and the fragment.
        DownloadManager modeListener = new DownloadManager();
        modeListener.tools = this;
        modeListener.fragment = (BaseOptionFragment) bezierActionListener;
        modeSelector.setListener(modeListener);
        if (!limitedMode) { // create ui with listeners
            LinearLayout fillLayout = findViewById(R.id.bezier_fillH);
            fillLayout.setVisibility(VISIBLE);
            OptionLabel fillLabel = new OptionLabel(getContext(), getContext().getString(R.string.controls_opacity), true, 100, 2);
            // Opacity is shown as a percentage from 0 to 100 and starts fully opaque;
            // updateFromPointInfo converts the style's 0–255 alpha into this range.
            fillOpacitySlider = new SliderUI(getContext(), 0, 100, 100);
            fillColorSelector = new UnifiedColorSelector(1, Color.WHITE, getContext(), new Gradient(), true);
            fillColorSelector.setOnColorChangeListener(new colortools.ColorToolsChangeListener(this, 15));
            fillOpacitySlider.setNotifyValueChange(new CurveButtonListener(this, fillLabel, 1));
            fillLayout.addView(fillLabel);
            fillLayout.addView(fillOpacitySlider);
            fillLayout.addView(new OptionLabel(getContext(), getContext().getString(R.string.fill_color), false, 0, 3));
            fillLayout.addView(fillColorSelector);

            LinearLayout strokeLayout = findViewById(R.id.bezier_strokeH);
            strokeLayout.setVisibility(VISIBLE);
            OptionLabel strokeWidthLabel = new OptionLabel(getContext(), getContext().getString(R.string.option_label_stroke_width), true, 10, 5);
            // The width range is 0 to 20 dp converted to pixels, so the maximum depends on screen
            // density; the start value is 10.
            strokeWidthSlider = new SliderUI(getContext(), 0, (int) ViewUtils.dpToPx(20), 10);
            OptionLabel strokeOpacity = new OptionLabel(getContext(), getContext().getString(R.string.controls_opacity), true, 100, 2);
            strokeOpacitySlider = new SliderUI(getContext(), 0, 100, 100);
            strokeColorSelector = new UnifiedColorSelector(1, Color.BLACK, getContext(), new Gradient(), true);
            strokeWidthSlider.setNotifyValueChange(new CurveSliderListener(this, strokeWidthLabel, 1));
            strokeColorSelector.setOnColorChangeListener(new ActionRunnable(this, 18));
            strokeOpacitySlider.setNotifyValueChange(new DownloadManager(this, strokeOpacity));
            capSelector = new SegmentedSelector(getContext());
            // Segment order is round, butt, square, which is the index mapping that
            // updateFromPointInfo uses when it selects a cap.
            capSelector.addSegments(R.drawable.hp_round_cap, R.drawable.hp_butt_cap, R.drawable.hp_square_cap);
            capSelector.setListener(new DialogHost(this, 17));
            strokeLayout.addView(strokeWidthLabel);
            strokeLayout.addView(strokeWidthSlider);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            lp.bottomMargin = (int) ViewUtils.dpToPx(10);
            strokeLayout.addView(capSelector, lp);
            strokeLayout.addView(strokeOpacity);
            strokeLayout.addView(strokeOpacitySlider);
            strokeLayout.addView(new OptionLabel(getContext(), getContext().getString(R.string.stroke_fill_color), false, 0, 3));
            strokeLayout.addView(strokeColorSelector);
        }
        uncloseButton = findViewById(R.id.bezier_unclose);
        closeButton = findViewById(R.id.bezier_close);
        if (limitedMode)
            closeButton.setVisibility(GONE);

        fillHolder = findViewById(R.id.bezier_fillH);
        strokeHolder = findViewById(R.id.bezier_strokeH);
        // The close and unclose buttons are found before this array is built, so they can be
        // listed here along with the four views assigned inline.
        View[] sameViewGroupViews = new View[]{deleteButton = findViewById(R.id.bezier_n_delete),
                divideButton = findViewById(R.id.bezier_divide), closeButton, uncloseButton,
                scaleButton = findViewById(R.id.bezier_scale), rotateButton = findViewById(R.id.bezier_rotate)};
        navigationHolder = findViewById(R.id.bezier_navigationH);
        // Only ImageButton children of the navigation holder get this panel as click listener;
        // onClick tells them apart by view id.
        for (int i = 0; i < navigationHolder.getChildCount(); i++) {
            if (navigationHolder.getChildAt(i) instanceof ImageButton)
                navigationHolder.getChildAt(i).setOnClickListener(this);
        }
        for (View view : sameViewGroupViews)
            view.setOnClickListener(this);

        ImageButton apply = findViewById(R.id.bezierActionOK);
        ImageButton cancel = findViewById(R.id.bezierActionCancel);
        int color = ContextCompat.getColor(context, R.color.blue_normal);

        apply.setColorFilter(color);
        cancel.setColorFilter(color);
        // Apply and cancel use separate ButtonClickListener instances, distinguished by the last
        // argument (0 or 1), instead of going through onClick.
        apply.setOnClickListener(new ButtonClickListener(this, bezierActionListener, 0));
        cancel.setOnClickListener(new ButtonClickListener(this, bezierActionListener, 1));

        mainControls = findViewById(R.id.bezierMainControls);
        secondControls = findViewById(R.id.bezierSecondControls);
        rotateControls = findViewById(R.id.bezierRotateControls);
        scaleControls = findViewById(R.id.bezierScaleControls);
    }

    /**
     * Static so that callers without a direct reference can still scroll the panel into view. The
     * ScrollView is looked up three levels up and, if that cast fails, four levels up; if neither
     * works, nothing happens.
     */
    public static void scrollToTools(BezierTools bezierTools) {
        ScrollView parentScrollView = null;
        try {
            parentScrollView = (ScrollView) bezierTools.getParent().getParent().getParent();
        } catch (Exception e1) {
            try {
                parentScrollView = (ScrollView) bezierTools.getParent().getParent().getParent().getParent();
            } catch (Exception ignore) {}
        }
        if (parentScrollView != null) {
            ScrollView finalParentScrollView = parentScrollView;
            // post queues the runnable on the UI thread, so it runs after the work already queued
            // there, such as a pending layout pass.
            parentScrollView.post(new ResetClickListener(bezierTools, finalParentScrollView, false, 8));
        }
    }

    /**
     * Uses the same three-then-four-parent lookup as scrollToTools. If both casts throw, it
     * returns without changing savedScrollY.
     */
    public final void saveScrollPosition() {
        ScrollView parentScrollView = null;
        try {
            parentScrollView = (ScrollView) getParent().getParent().getParent();
        } catch (Exception e1) {
            try {
                parentScrollView = (ScrollView) getParent().getParent().getParent().getParent();
            } catch (Exception ignore) {
                return;
            }
        }

        // A null parent in the chain casts to a null ScrollView without error, so the
        // NullPointerException from getScrollY is caught here and the old savedScrollY is kept.
        try {
            savedScrollY = parentScrollView.getScrollY();
        } catch (Exception ignore) {}
    }

    /**
     * Rotate and scale need at least two points; close and unclose also need two points, are never
     * shown in limited mode, and show only the one matching the current closed state.
     */
    public final void updateButtonVisibility(int points, boolean lastPointSelected, boolean closed, boolean hideDivide) {
        // Divide is hidden when the caller asks for it, or when the last point is selected on an
        // open curve. For example, lastPointSelected true and closed false gives GONE; the same
        // point on a closed curve gives VISIBLE.
        divideButton.setVisibility(!hideDivide && (!lastPointSelected || closed) ? VISIBLE : GONE);
        rotateButton.setVisibility(points > 1 ? VISIBLE : GONE);
        scaleButton.setVisibility(points > 1 ? VISIBLE : GONE);
        closeButton.setVisibility(points > 1 && !closed && !limitedMode ? VISIBLE : GONE);
        uncloseButton.setVisibility(points > 1 && closed && !limitedMode ? VISIBLE : GONE);
    }

    /**
     * An index outside the list leaves every control unchanged.
     */
    public final void updateFromPointInfo(int selectedPoint, ArrayList<BezierStyle> bezierStyles) {
        if (selectedPoint >= 0 && selectedPoint < bezierStyles.size()) {
            BezierStyle bezierStyle = bezierStyles.get(selectedPoint);
            colorButton.setNumber(selectedPoint + 1);
            uncloseButton.setVisibility((bezierStyle.pointCount > 1 && bezierStyle.closed && !limitedMode) ? VISIBLE : GONE);
            closeButton.setVisibility((bezierStyle.pointCount > 1 && !bezierStyle.closed && !limitedMode) ? VISIBLE : GONE);
            // The fill section is shown only for closed shapes, and its controls are loaded only
            // when it is visible. The stroke section's visibility is not changed here; it is only
            // checked.
            fillHolder.setVisibility(bezierStyle.closed ? VISIBLE : GONE);
            if (fillHolder.getVisibility() == VISIBLE && !limitedMode) {
                if (fillColorSelector != null)
                    fillColorSelector.setSelection(bezierStyle.fillType, bezierStyle.fillColor, bezierStyle.fillGradient);
                if (fillOpacitySlider != null)
                    fillOpacitySlider.setBarValue((int) (bezierStyle.fillAlpha / 255f * 100));
            }
            if (strokeHolder.getVisibility() == VISIBLE && !limitedMode) {
                if (strokeColorSelector != null)
                    strokeColorSelector.setSelection(bezierStyle.strokeType, bezierStyle.strokeColor, bezierStyle.strokeGradient);
                if (strokeOpacitySlider != null)
                    strokeOpacitySlider.setBarValue((int) (bezierStyle.strokeAlpha / 255f * 100));
                if (strokeWidthSlider != null)
                    strokeWidthSlider.setBarValue(bezierStyle.strokeWidth);
                // Maps SQUARE to 2, BUTT to 1 and any other cap to 0, matching the segment order
                // round, butt, square.
                if (capSelector != null)
                    capSelector.setSelected(bezierStyle.strokeCap == Paint.Cap.SQUARE ? 2 : bezierStyle.strokeCap == Paint.Cap.BUTT ? 1 : 0);
            }
            // scale slider is logarithmic: 45 means 100%, every 15 steps doubles the size
            if (scaleSlider != null)
                scaleSlider.setBarValue((int) ((Math.log(bezierStyle.scale / 100d) / Math.log(2.0)) * 15.0 + 45));
            // Rotation is passed through unchanged; the slider created in onClick spans -180 to
            // 180.
            if (rotateSlider != null)
                rotateSlider.setBarValue(bezierStyle.rotation);
        }
    }

    @Override
    public final void onClick(View view) {
        BaseOptionFragment fragment = this.fragment;
        // Without a fragment there is no target for any action, so the click is ignored.
        if (fragment == null)
            return;

        if (view.getId() == R.id.bezier_add) {
            ((BezierActionListener) fragment).addNew();
        } else if (view.getId() == R.id.bezier_close) {
            ((BezierActionListener) fragment).closeSelected();
        } else if (view.getId() == R.id.bezier_divide) {
            ((BezierActionListener) fragment).divideNext();
        } else if (view.getId() == R.id.bezier_duplicate) {
            ((BezierActionListener) fragment).copySelected();
        } else if (view.getId() == R.id.bezier_n_delete) {
            ((BezierActionListener) fragment).removeSelectedPoint();
        } else if (view.getId() == R.id.bezier_next) {
            ((BezierActionListener) fragment).selectNextBezier();
        } else if (view.getId() == R.id.bezier_prev) {
            ((BezierActionListener) fragment).selectPrevBezier();
        } else if (view.getId() == R.id.bezier_remove) {
            ((BezierActionListener) fragment).removeSelectedBezier();
        } else if (view.getId() == R.id.bezier_rotate) {
            // Records the scroll offset before mainControls is hidden, because the scroll position
            // can change once that content is gone.
            saveScrollPosition();
            rotateControls.setVisibility(View.VISIBLE);
            scaleControls.setVisibility(View.GONE);
            mainControls.setVisibility(View.GONE);
            secondControls.setVisibility(View.VISIBLE);
            if (rotateSlider != null) {
                // A second visit resets rotation to 0 instead of rebuilding the slider.
                rotateSlider.setBarValue(0);
            } else {
                // Clears any views left in the container before the label and slider are added for
                // the first time.
                rotateControls.removeAllViews();

                OptionLabel rotateLabel = new OptionLabel(getContext(), getContext().getString(R.string.action_rotate), true, 0, 1);
                this.rotateSlider = new SliderUI(getContext(), -180, 180, 0);
                this.rotateSlider.setNotifyValueChange(new CurveSliderListener(this, rotateLabel, 0));
                rotateControls.addView(rotateLabel);
                rotateControls.addView(this.rotateSlider);
            }
        } else if (view.getId() == R.id.bezier_scale) {
            saveScrollPosition();
            rotateControls.setVisibility(View.GONE);
            scaleControls.setVisibility(View.VISIBLE);
            mainControls.setVisibility(View.GONE);
            secondControls.setVisibility(View.VISIBLE);
            if (scaleSlider != null) {
                // Resets to 45, the 100% position of the logarithmic scale slider.
                scaleSlider.setBarValue(45);
            } else {
                scaleControls.removeAllViews();

                OptionLabel scaleLabel = new OptionLabel(getContext(), getContext().getString(R.string.action_resize), true, 100, 2);
                // Range 0–95 with 45 as 100%. For example, 30 is 50%, 60 is 200% and 0 is 100*2^-3
                // = 12.5%.
                scaleSlider = new SliderUI(getContext(), 0, 95, 45);
                scaleSlider.setNotifyValueChange(new CurveButtonListener(this, scaleLabel, 0));
                scaleControls.addView(scaleLabel);
                scaleControls.addView(this.scaleSlider);
            }
        } else if (view.getId() == R.id.bezier_unclose) {
            ((BezierActionListener) fragment).openSelected();
        }
    }

    public void setMode(EditMode editMode) {
        // Index mapping: ADD_POINT 0, DRAG_POINT 1, anything else 2; limited mode has no add-node
        // segment, so DRAG_POINT is 0 and anything else 1 there.
        modeSelector.setSelected(editMode == EditMode.ADD_POINT ? 0 : editMode == EditMode.DRAG_POINT ? (limitedMode ? 0 : 1) : (limitedMode ? 1 : 2));
        // The selector is updated even without a fragment; only forwarding the mode to the
        // listener is skipped.
        BaseOptionFragment fragment = this.fragment;
        if (fragment != null)
            ((BezierActionListener) fragment).setCurrMode(editMode);
    }
}
