/*
 * Builds the outline editor panel for the selected frame in code: an enable switch, a width seek
 * bar capped at 40 and a row of six color swatches, or a single message when no frame is selected.
 * Each user edit calls ensureTransaction, writes strokeColor, strokeWidth or strokeEnabled on the
 * shared frame field, repaints with invalidateEditor, then calls refreshUi to copy the frame's
 * values back into the controls. populateControls must build the controls before refreshUi fills
 * them, and refreshUi, onRefreshUI and onResetAction all stop early while frame is null.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;

import element.FrameElement;

public class FrameOutlineMenuFragment extends BaseOptionFragment {

    /**
     * Used whenever an outline is turned on with no positive width; Math.round turns it into a
     * width of 4.
     */
    private static final float DEFAULT_OUTLINE_WIDTH = 4f;

    private static final int DEFAULT_OUTLINE_COLOR = Color.WHITE;

    /**
     * Upper bound of the width seek bar, so dragged widths run from 0 to 40.
     */
    private static final int MAX_OUTLINE_WIDTH = 40;

    private SwitchMaterial enabledSwitch;

    private SeekBar widthSeekBar;

    /**
     * Not private, so other code in the package can reach this label.
     */
    TextView widthValue;

    /**
     * Order matters: refreshSwatches pairs the i-th child of the swatch row with swatchColors[i].
     */
    private final int[] swatchColors = new int[]{
            Color.WHITE,
            0xFF111827,
            0xFF5B6CE1,
            0xFF00A3FF,
            0xFFFFC857,
            0xFFFF5A6A
    };

    /**
     * Frame being edited; set by populateControls and onRefreshUI, and null when nothing is
     * selected.
     */
    private FrameElement frame;

    /**
     * Kept so refreshUi can redraw the selection ring; stays null until addColorSwatches has run,
     * as in the empty-state layout.
     */
    private LinearLayout swatchRow;

    /**
     * Adds a heading and a horizontal row of 42dp square swatches, one per swatchColors entry,
     * drawing the one equal to frame.strokeColor as selected; needs a non-null frame.
     */
    private void addColorSwatches(LinearLayout root) {
        TextView title = new TextView(requireContext());
        title.setText("Color");
        title.setTextColor(0xFFE5E7EB);
        title.setTextSize(17);
        title.setPadding(0, dpToPixels(10), 0, dpToPixels(10));
        root.addView(title);

        LinearLayout swatches = new LinearLayout(requireContext());
        swatches.setGravity(Gravity.CENTER_VERTICAL);
        swatches.setOrientation(LinearLayout.HORIZONTAL);

        for (int color : swatchColors) {
            View swatch = new View(requireContext());
            swatch.setBackground(makeSwatchDrawable(color, color == frame.strokeColor));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    dpToPixels(42),
                    dpToPixels(42)
            );
            params.setMargins(0, 0, dpToPixels(14), 0);
            swatches.addView(swatch, params);
            // The listener captures this pass's color, so each swatch reports its own entry.
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSwatchClick(color, swatches, v);
                }
            });
        }

        root.addView(swatches, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPixels(54)));
        // Assigned after every swatch is added, so the row's children line up index by index with
        // swatchColors.
        swatchRow = swatches;
    }

    /**
     * Shown in place of all controls when populateControls finds no selected frame.
     */
    private void addEmptyState(LinearLayout root) {
        TextView empty = new TextView(requireContext());
        empty.setText("Select a frame first");
        empty.setTextColor(0xFFE5E7EB);
        empty.setTextSize(16);
        empty.setGravity(Gravity.CENTER);
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPixels(80)));
    }

    private void addEnabledRow(LinearLayout root) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setOrientation(LinearLayout.HORIZONTAL);

        TextView label = new TextView(requireContext());
        label.setText("Enabled");
        label.setTextColor(0xFFE5E7EB);
        label.setTextSize(17);

        // Starts unchecked; its real state comes from refreshUi once all controls exist.
        enabledSwitch = new SwitchMaterial(requireContext());
        enabledSwitch.setThumbTintList(ContextCompat.getColorStateList(requireContext(), R.color.switch_thumb_selector));
        enabledSwitch.setTrackTintList(ContextCompat.getColorStateList(requireContext(), R.color.switch_track_selector));

        row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(enabledSwitch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPixels(48)));
        // refreshUi later swaps this listener for one that calls handleRefreshSwitch.
        enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                handleEnabledSwitch(buttonView, isChecked);
            }
        });
    }

    private void addWidthControl(LinearLayout root) {
        LinearLayout header = new LinearLayout(requireContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setOrientation(LinearLayout.HORIZONTAL);

        TextView label = new TextView(requireContext());
        label.setText("Width");
        label.setTextColor(0xFFE5E7EB);
        label.setTextSize(17);

        widthValue = new TextView(requireContext());
        widthValue.setTextColor(ContextCompat.getColor(requireContext(), R.color.crop_selected_color));
        widthValue.setTextSize(17);
        widthValue.setGravity(Gravity.END);

        header.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(widthValue, new LinearLayout.LayoutParams(dpToPixels(64), ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(header);

        widthSeekBar = new SeekBar(requireContext());
        widthSeekBar.setMax(MAX_OUTLINE_WIDTH);
        root.addView(widthSeekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPixels(48)));

        // Seek bar changes are handled by StateApplyTask, which is handed this fragment.
        widthSeekBar.setOnSeekBarChangeListener(new StateApplyTask(this));
    }

    /**
     * Picking a color also turns the outline on, and a width of 0 or less becomes 4 so the color
     * can show. Example: after a reset (width 0, disabled), one tap gives width 4, enabled, with
     * that color.
     */
    private void handleSwatchClick(int color, LinearLayout swatches, View v) {
        // Every handler here calls this before writing to the frame.
        ensureTransaction();

        frame.strokeColor = color;
        if (frame.strokeWidth <= 0) {
            frame.strokeWidth = Math.round(DEFAULT_OUTLINE_WIDTH);
        }
        frame.strokeEnabled = true;
        invalidateEditor();
        refreshUi();
        refreshSwatches(swatches);
    }

    /**
     * Switching off keeps the stored width, so switching on again restores it; switching on with
     * width 0 or less sets 4.
     */
    private void handleEnabledSwitch(CompoundButton v, boolean checked) {
        ensureTransaction();

        // Initialize stroke width if missing
        if (checked && frame.strokeWidth <= 0) {
            frame.strokeWidth = Math.round(DEFAULT_OUTLINE_WIDTH);
        }
        frame.strokeEnabled = checked;
        invalidateEditor();
        refreshUi();
    }

    /**
     * Body of the listener that refreshUi installs; same effect as handleEnabledSwitch: checked
     * with width 0 or less gives 4, and strokeEnabled follows the switch.
     */
    private void handleRefreshSwitch(CompoundButton v, boolean checked) {
        ensureTransaction();

        if (checked && frame.strokeWidth <= 0) {
            frame.strokeWidth = Math.round(DEFAULT_OUTLINE_WIDTH);
        }
        frame.strokeEnabled = checked;
        invalidateEditor();
        refreshUi();
    }

    /**
     * Rounded 10dp rectangle filled with the color; a selected swatch gets a 3dp ring in
     * crop_selected_color, the rest a 1dp grey edge.
     */
    private GradientDrawable makeSwatchDrawable(int color, boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(dpToPixels(10));
        drawable.setColor(color);
        drawable.setStroke(
                dpToPixels(selected ? 3 : 1),
                selected ? ContextCompat.getColor(requireContext(), R.color.crop_selected_color) : 0xFF55576A
        );
        return drawable;
    }

    public static FrameOutlineMenuFragment newInstance() {
        return new FrameOutlineMenuFragment();
    }

    /**
     * Redraws every swatch so only the one equal to frame.strokeColor looks selected; a color
     * outside swatchColors leaves none selected. Relies on the row holding just the swatch views
     * in array order.
     */
    private void refreshSwatches(LinearLayout swatches) {
        for (int i = 0; i < swatches.getChildCount(); i++) {
            int color = swatchColors[i];
            View swatch = swatches.getChildAt(i);
            swatch.setBackground(makeSwatchDrawable(color, color == frame.strokeColor));
        }
    }

    /**
     * Copies the frame's state into whichever controls exist; the null checks cover the
     * empty-state layout, where none were built.
     */
    private void refreshUi() {
        if (frame == null) return;
        if (enabledSwitch != null) {
            // The listener is removed before setChecked so this programmatic sync runs no handler
            // that would open a transaction and rewrite the frame; a new one is attached right
            // after.
            enabledSwitch.setOnCheckedChangeListener(null);
            enabledSwitch.setChecked(frame.strokeEnabled);
            enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    handleRefreshSwitch(buttonView, isChecked);
                }
            });
        }
        if (widthSeekBar != null) {
            // The stored width is rounded to a whole number for both the seek bar and the label.
            widthSeekBar.setProgress(Math.round(frame.strokeWidth));
        }
        if (widthValue != null) {
            widthValue.setText(String.valueOf(Math.round(frame.strokeWidth)));
        }
        if (swatchRow != null) {
            refreshSwatches(swatchRow);
        }
    }

    @Override
    public void onDoneAction() {
        super.onDoneAction();
        refreshLayers();
    }

    @Override
    public void onRefreshUI() {
        // Re-reads the selection each time, so picking another frame sends later edits to it.
        frame = getSelectedFrame();
        if (frame == null) return;
        refreshUi();
    }

    @Override
    public void onResetAction() {
        if (frame == null) return;

        ensureTransaction();

        frame.strokeColor = DEFAULT_OUTLINE_COLOR;
        // Width 0 with the outline off is the cleared state; the next switch-on or swatch tap sets
        // the width back to 4.
        frame.strokeWidth = 0;
        frame.strokeEnabled = false;

        invalidateEditor();
        refreshUi();
    }

    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout root) {
        setResetButtonVisible(true);
        frame = getSelectedFrame();

        // With no frame only the message is added, and every control field stays null.
        if (frame == null) {
            addEmptyState(root);
            return;
        }

        root.setPadding(dpToPixels(16), dpToPixels(18), dpToPixels(16), dpToPixels(20));
        root.setOrientation(LinearLayout.VERTICAL);

        // This order sets the on-screen order; refreshUi must come last because it fills these
        // controls.
        addEnabledRow(root);
        addWidthControl(root);
        addColorSwatches(root);
        refreshUi();
    }

}
