/*
 * Base class for the editor's expandable option menus: it inflates a shared panel with Done, Reset
 * and Cancel buttons, a title and an optional two-mode header switch, then lets each subclass fill
 * in its own controls through populateControls. All edits go through the host's Callback. The
 * first user change opens one named transaction, Done commits it, and Cancel restores the selected
 * layer from a snapshot taken when the menu opened. The isInitializing flag is raised while
 * controls are built or refreshed, so that listeners fired by setting initial values do not run
 * the subclass's change handlers.
 */
package com.sk.businesscardmaker.editor.tabs;

import com.sk.businesscardmaker.R;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.view.ArrowPanel;
import com.sk.businesscardmaker.view.ColorPickerTool;
import com.sk.businesscardmaker.view.DrawingPanel;
import com.sk.businesscardmaker.view.OptionLabel;
import com.sk.businesscardmaker.view.OptionToggle;
import com.sk.businesscardmaker.view.PerspectiveTool;
import com.sk.businesscardmaker.view.ShapeCreatorView;
import com.sk.businesscardmaker.view.SliderUI;
import com.sk.businesscardmaker.view.UnifiedColorSelector;

import element.ColorChangeListener;
import element.EditorElement;
import element.FrameElement;
import element.StickerElement;
import element.TextElement;

import gradient.Gradient;
import gradient.ProgressListener;


public abstract class BaseOptionFragment extends Fragment {

    private static final String TAG = "BaseOptionFragment";
    private static final String SNAPSHOT_TAG = "LayerSnapshot";
    private static final String PERF_TAG = "ColorMenuPerf";
    /**
     * Set in onAttach only when the hosting context implements Callback, and cleared in onDetach.
     * Every forwarding method checks it for null, so those calls do nothing while detached.
     */
    public Callback callback;
    protected View rootView;
    protected LinearLayout controlsContainer;
    protected ImageButton btnDone, btnReset, btnCancel;
    protected TextView tvOptionTitle;
    protected LinearLayout fontHeaderActionsContainer;
    protected MaterialButtonToggleGroup headerModeSwitchGroup;
    protected MaterialButton headerModeLeft;
    protected MaterialButton headerModeRight;
    /**
     * True only while populateControls or onRefreshUI runs. The control helpers read it to tell
     * initial values apart from user edits.
     */
    protected boolean isInitializing = false;
    /**
     * Makes ensureTransaction open at most one transaction per editing session. Commit and cancel
     * paths clear it so the next edit opens a fresh one.
     */
    private boolean transactionStarted = false;

    // Layer properties captured before editing, restored on Cancel
    protected ColorChangeListener preEditSnapshot;

    /**
     * Maps a 0 to 100 percent onto a 0 to 255 alpha with rounding; for example 50 gives
     * round(127.5) = 128. Inputs outside 0 to 100 are not clamped.
     */
    public static int percentToAlpha(int percent) {
        return Math.round(percent * 255f / 100f);
    }

    /**
     * Inverse of percentToAlpha; 128 gives round(50.196) = 50, so 50 percent survives the round
     * trip. Not clamped either.
     */
    public static int alphaToPercent(int alpha) {
        return Math.round(alpha * 100f / 255f);
    }

    /**
     * Called once from onCreateView with isInitializing set, after the pre-edit snapshot is taken,
     * so values written here never count as edits.
     */
    public abstract void populateControls(LayoutInflater inflater, LinearLayout container);

    /**
     * Hook for re-reading the selection's values into existing controls.
     * refreshForCurrentSelection runs it with isInitializing set.
     */
    public void onRefreshUI() {
    }

    /**
     * When a subclass returns true, setupHeaderModeSwitch shows the two-button switch and hides
     * the title text while keeping its space.
     */
    public boolean isHeaderModeSwitchVisible() {
        return false;
    }

    public boolean isInlineFontActionsVisible() {
        return false;
    }

    public String getHeaderModeLeftText() {
        return "Left";
    }

    public String getHeaderModeRightText() {
        return "Right";
    }

    /**
     * Any value other than 1 selects the left button, as setHeaderModeChecked shows.
     */
    public int getHeaderModeInitialSelection() {
        return 0;
    }

    /**
     * Receives 0 for the left button and 1 for the right. It is not called for the initial
     * selection, because that is set before the listener is added.
     */
    public void onHeaderModeChanged(int mode) {
    }

    /**
     * Converts with the current display density and truncates toward zero; for example 10 dp at
     * density 2.75 gives 27.5, which becomes 27 pixels.
     */
    public int dpToPixels(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Pairs a slider with its value label. The label may be null, and setValue then updates only
     * the slider.
     */
    public static class SliderControl {
        public final OptionLabel label;
        public final SliderUI slider;

        public SliderControl(OptionLabel label, SliderUI slider) {
            this.label = label;
            this.slider = slider;
        }

        public int getValue() {
            return slider.getBarValue();
        }

        /**
         * Writes both views directly. Any listener call this causes on the slider's side is
         * governed by SliderUI.
         */
        public void setValue(int value) {
            slider.setBarValue(value);
            if (label != null) {
                label.setValue(value);
            }
        }
    }

    /**
     * Each selection getter returns null when there is no callback or no editor view, as well as
     * when nothing of that kind is selected.
     */
    @Nullable
    public EditorElement getSelectedElement() {
        LogoEditorView view = getEditorView();
        return view != null ? view.getSelectedElement() : null;
    }

    @Nullable
    public TextElement getSelectedText() {
        LogoEditorView view = getEditorView();
        return view != null ? view.getSelectedText() : null;
    }

    @Nullable
    public StickerElement getSelectedSticker() {
        LogoEditorView view = getEditorView();
        return view != null ? view.getSelectedSticker() : null;
    }

    @Nullable
    public FrameElement getSelectedFrame() {
        LogoEditorView view = getEditorView();
        return view != null ? view.getSelectedFrame() : null;
    }

    public void invalidateEditor() {
        LogoEditorView view = getEditorView();
        if (view != null) {
            view.invalidate();
        }
    }

    public void refreshLayers() {
        if (callback != null) {
            callback.refreshLayers();
        }
    }

    @Nullable
    public LogoEditorView getEditorView() {
        return callback != null ? callback.getEditorView() : null;
    }

    /**
     * Disabling installs a touch listener that consumes every event, so the ScrollView cannot
     * scroll; passing null restores normal touch handling. It needs rootView, so it works only
     * after onCreateView.
     */
    public void setControlsScrollEnabled(boolean enabled) {
        View scroller = getScroller();
        if (scroller == null)
            return;
        scroller.setVerticalScrollBarEnabled(enabled);
        scroller.setOverScrollMode(enabled ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
        scroller.setOnTouchListener(enabled ? null : (v, event) -> true);
    }

    /**
     * Names the transaction after the visible title, for example "Change Opacity", or "Change
     * Edit" if there is no title view. Later calls do nothing until the flag is cleared.
     */
    public void ensureTransaction() {
        if (!transactionStarted) {
            beginTransaction("Change " + (tvOptionTitle != null ? tvOptionTitle.getText().toString() : "Edit"));
            transactionStarted = true;
        }
    }

    /** A slider of the label was touched: the menu's Reset is offered from then on. */
    public void showSliderReset(OptionLabel label) {
        setResetButtonVisible(true);
    }

    /** A change made inside the menu's edit: the menus that open their step up front call this after each. */
    public void recordTransaction() {
        ensureTransaction();
    }

    /**
     * Lets subclasses that open their step up front check whether a transaction is already
     * pending.
     */
    public boolean isTransactionStarted() {
        return transactionStarted;
    }

    public void beginTransaction(String label) {
        if (callback != null) {
            callback.beginTransaction(label);
        }
    }

    public void commitTransaction() {
        if (callback != null) {
            callback.commitTransaction();
        }
    }

    public void cancelTransaction() {
        if (callback != null) {
            callback.cancelTransaction();
        }
    }

    /**
     * Only a context implementing Callback is kept. Otherwise callback stays null and every
     * host-bound call quietly does nothing.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Callback) {
            callback = (Callback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long createStartMs = SystemClock.elapsedRealtime();
        rootView = inflater.inflate(R.layout.fragment_option_expand, container, false);

        int action = (getArguments() != null) ? getArguments().getInt("action", -1) : -1;
        long openRequestMs = (getArguments() != null)
                ? getArguments().getLong("perf_open_request_ts", -1L)
                : -1L;

        controlsContainer = rootView.findViewById(R.id.container_controls);
        btnDone = rootView.findViewById(R.id.btn_action_done);
        btnReset = rootView.findViewById(R.id.btn_action_reset);
        btnCancel = rootView.findViewById(R.id.btn_action_cancel);
        tvOptionTitle = rootView.findViewById(R.id.tv_option_title);
        fontHeaderActionsContainer = rootView.findViewById(R.id.container_font_header_actions);
        headerModeSwitchGroup = rootView.findViewById(R.id.header_mode_switch_group);
        headerModeLeft = rootView.findViewById(R.id.header_mode_left);
        headerModeRight = rootView.findViewById(R.id.header_mode_right);

        setupButtons();
        setupTitle();
        setupHeaderModeSwitch();
        setupInlineHeaderActions();

        isInitializing = true;
        preEditSnapshot = captureCurrentLayerSnapshot();
        populateControls(inflater, controlsContainer);
        isInitializing = false;

        return rootView;
    }

    /**
     * Used when the selected layer changes under an open menu. Pending edits on the previous layer
     * are committed first, then a new snapshot is taken, so a later Cancel restores the newly
     * selected layer, not the old one.
     */
    public void refreshForCurrentSelection() {
        if (transactionStarted) {
            commitTransaction();
            transactionStarted = false;
        }
        preEditSnapshot = captureCurrentLayerSnapshot();
        isInitializing = true;
        onRefreshUI();
        isInitializing = false;
    }

    /**
     * Done runs the subclass hook, which commits by default, and then closes the menu. Cancel asks
     * for confirmation before anything is undone. Reset starts hidden until setResetButtonVisible
     * or showSliderReset shows it.
     */
    private void setupButtons() {
        btnDone.setOnClickListener(v -> {
            onDoneAction();
            if (callback != null) {
                callback.doneEditing();
            }
        });

        btnCancel.setOnClickListener(v -> showCancelConfirmationDialog());

        btnReset.setOnClickListener(v -> onResetAction());
        btnReset.setVisibility(View.GONE);
    }

    private void setupTitle() {
        if (tvOptionTitle == null)
            return;
        int action = (getArguments() != null) ? getArguments().getInt("action", -1) : -1;
        tvOptionTitle.setText(getTitleForAction(action));
    }

    /**
     * Returns early if the layout lacks any of the three views. The initial check is made before
     * the listener is added, so opening the menu does not report a mode change.
     */
    private void setupHeaderModeSwitch() {
        if (headerModeSwitchGroup == null || headerModeLeft == null || headerModeRight == null) {
            return;
        }

        boolean visible = isHeaderModeSwitchVisible();
        if (!visible) {
            headerModeSwitchGroup.setVisibility(View.GONE);
            return;
        }

        headerModeLeft.setText(getHeaderModeLeftText());
        headerModeRight.setText(getHeaderModeRightText());
        headerModeSwitchGroup.setVisibility(View.VISIBLE);
        setHeaderModeChecked(getHeaderModeInitialSelection());
        if (tvOptionTitle != null) {
            tvOptionTitle.setVisibility(View.INVISIBLE);
        }

        // The toggle group also reports the button being unchecked; only the event for the newly
        // checked button is turned into mode 0 or 1.
        headerModeSwitchGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (!isChecked) {
                return;
            }
            if (checkedId == R.id.header_mode_left) {
                onHeaderModeChanged(0);
            } else if (checkedId == R.id.header_mode_right) {
                onHeaderModeChanged(1);
            }
        });
    }

    /**
     * Runs after setupHeaderModeSwitch and sets the title visibility again. It keeps the title
     * INVISIBLE, reserving its space, when either the inline actions or the mode switch are shown,
     * and VISIBLE otherwise.
     */
    private void setupInlineHeaderActions() {
        if (fontHeaderActionsContainer == null || tvOptionTitle == null) {
            return;
        }

        boolean visible = isInlineFontActionsVisible();
        fontHeaderActionsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        boolean shouldKeepTitleSpace = visible || isHeaderModeSwitchVisible();
        tvOptionTitle.setVisibility(shouldKeepTitleSpace ? View.INVISIBLE : View.VISIBLE);
    }

    public void setHeaderModeChecked(int mode) {
        if (headerModeSwitchGroup == null) {
            return;
        }
        int targetId = (mode == 1) ? R.id.header_mode_right : R.id.header_mode_left;
        headerModeSwitchGroup.check(targetId);
    }

    public void setResetButtonVisible(boolean visible) {
        if (btnReset != null) {
            btnReset.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Maps the "action" argument to a title, with "Editor Options" for any code not listed. The
     * constant 91 - 29 evaluates to 62, a separate case from 13, and both map to the same title.
     */
    private String getTitleForAction(int action) {
        switch (action) {
            case 33:
                return "Background Color";
            case 19:
                return "Curve";
            case 70:
                return "Frame Outline";
            case 17:
                return "Reflection";
            case 27:
                return "Sticker Shadow";
            case 37:
                return "Position";
            case 4:
                return "Color";
            case 20:
                return "Line Spacing";
            case -60:
                return "Shape";
            case 10:
                return "Letter Spacing";
            case 36:
                return "Controls";
            case -30:
                return "Draw";
            case -16:
                return "Mask";
            case 6:
                return "Size";
            case 64:
                return "Floor Shadow";
            case 9:
                return "Alignment";
            case -82:
                return "Bezier";
            case 49:
                return "Texture";
            case 48:
                return "3D Text";
            case 63:
                return "3D Sticker";
            case 7:
                return "Background";
            case 91:
                return "Filters";
            case 11:
                return "Stroke";
            case 13:
                return "Inner Shadow";
            case 91 - 29:
                return "Inner Shadow"; // 62
            case 12:
                return "Shadow";
            case 8:
                return "Font";
            case 92:
                return "Perspective";
            case 47:
                return "Emboss";
            case 50:
                return "Opacity";
            case 15:
                return "3D Rotation";
            case 5:
                return "Rotate";
            case 18:
                return "Style";
            case -84:
                return "Arrow";
            case 52:
                return "Remove Color";
            default:
                return "Editor Options";
        }
    }

    /**
     * Without a context no dialog can be built, so the tap is ignored. Only the positive button
     * leads to performCancel; the negative one just closes the dialog.
     */
    private void showCancelConfirmationDialog() {
        if (getContext() == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.operation_confirmation);
        builder.setMessage(R.string.confirm_stop_op);

        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> performCancel());
        builder.setNegativeButton(android.R.string.no, null);

        builder.show();
    }

    /**
     * Restores the snapshot through the hook first, then asks the host to cancel the transaction
     * and close the menu. The host cancel call is made whether or not a transaction was started.
     */
    private void performCancel() {
        onCancelAction();
        if (callback != null) {
            callback.cancelTransaction();
            callback.doneEditing();
        }
    }

    // --- Override Hooks ---
    public void onDoneAction() {
        // Default Done behaviour. Subclasses that override it must still commit, or call super, or
        // the open transaction is left pending when the menu closes.
        if (transactionStarted) {
            commitTransaction();
            transactionStarted = false;
        }
    }

    /**
     * Restores layer properties directly from the snapshot rather than relying only on the host's
     * transaction cancel, then clears the flag.
     */
    public void onCancelAction() {
        restoreFromSnapshot();
        transactionStarted = false;
    }

    // ================================================================
    // SNAPSHOT CAPTURE
    // ================================================================
    // Snapshot type P1: 1 = text, 2 = sticker, 3 = frame
    public ColorChangeListener captureCurrentLayerSnapshot() {
        if (callback == null)
            return null;
        LogoEditorView editorView = callback.getEditorView();
        if (editorView == null)
            return null;

        TextElement textElement = editorView.getSelectedText();
        if (textElement != null) {
            return ColorChangeListener.capture(textElement);
        }

        StickerElement stickerElement = editorView.getSelectedSticker();
        if (stickerElement != null) {
            return ColorChangeListener.capture(stickerElement);
        }

        FrameElement frameElement = editorView.getSelectedFrame();
        if (frameElement != null) {
            return ColorChangeListener.capture(frameElement);
        }

        return null;
    }

    // ================================================================
    // TRANSACTION RESTORE
    // ================================================================

    /** Replaces the pre-edit snapshot with the current layer state, if a layer is selected. */
    public void recapturePreEditSnapshot() {
        ColorChangeListener s = captureCurrentLayerSnapshot();
        if (s != null) {
            preEditSnapshot = s;
        }
    }

    /**
     * Restores only when the element of the matching kind is selected and the snapshot's P1 value
     * is the number captureCurrentLayerSnapshot documents for that kind. Otherwise it moves on to
     * the next kind, and it redraws only after an actual restore.
     */
    public void restoreFromSnapshot() {
        if (preEditSnapshot == null || callback == null)
            return;
        LogoEditorView editorView = callback.getEditorView();
        if (editorView == null)
            return;

        TextElement textElement = editorView.getSelectedText();
        if (textElement != null && preEditSnapshot.P1 == 1) {
            if (preEditSnapshot.P1 == 1) {
                // The captured saved form is put back whole; the text lays itself out again.
                preEditSnapshot.restore(textElement);
            }
            editorView.invalidate();
            return;
        }

        StickerElement stickerElement = editorView.getSelectedSticker();
        if (stickerElement != null && preEditSnapshot.P1 == 2) {
            if (preEditSnapshot.P1 == 2) {
                preEditSnapshot.restore(stickerElement);
            }
            editorView.invalidate();
            return;
        }

        FrameElement frameElement = editorView.getSelectedFrame();
        if (frameElement != null && preEditSnapshot.P1 == 3) {
            if (preEditSnapshot.P1 == 3) {
                preEditSnapshot.restore(frameElement);
            }
            editorView.invalidate();
        }
    }

    // ================================================================
    // ADD CONTROL METHODS
    // ================================================================

    /** Creates a vertical sub-container, shown or hidden according to {@code visible}. */
    public LinearLayout createSubContainer(boolean visible) {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
        return container;
    }

    /**
     * Adds a slider with label; calls onChanged on user changes.
     * 
     * @param title      label text
     * @param min        minimum slider value
     * @param max        maximum slider value
     * @param initial    initial value to show
     * @param onChanged  Runnable called on every progress change from user
     * @return SliderControl with slider and label references
     */
    public SliderControl addSlider(@NonNull LinearLayout parent, String title,
            int min, int max, int initial, @NonNull Runnable onChanged) {
        OptionLabel label = new OptionLabel(getContext(), title, true, initial, 3);
        SliderUI slider = new SliderUI(getContext(), min, max, initial);

        slider.setNotifyValueChange(new ProgressListener() {
            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                label.setValue(progress);
                if (fromUser && !isInitializing) {
                    // a plus/minus tap is an edit without a drag
                    ensureTransaction();
                    onChanged.run();
                }
            }

            @Override
            public void onStartTrackingTouch() {
                ensureTransaction();
            }

            @Override
            public void onStopTrackingTouch() {
            }
        });

        parent.addView(label);
        parent.addView(slider);
        return new SliderControl(label, slider);
    }

    /** Overload accepting a string resource ID instead of a raw String title. */
    public SliderControl addSlider(@NonNull LinearLayout parent, int titleResId,
            int min, int max, int initial, @NonNull Runnable onChanged) {
        return addSlider(parent, getString(titleResId), min, max, initial, onChanged);
    }

    /**
     * Adds a toggle with optional linked sub-container.
     * 
     * @param linkedContainer container toggled visible/gone (nullable)
     * @param onChanged       called after toggle changes (if !isInitializing)
     * @return OptionToggle reference
     */
    public OptionToggle addToggle(@NonNull LinearLayout parent, boolean initial,
            @Nullable LinearLayout linkedContainer,
            @NonNull Runnable onChanged) {
        // ensureTransaction is called here even while isInitializing is set. The linked
        // container's visibility follows every change, and onChanged is skipped during
        // initialization.
        OptionToggle toggle = new OptionToggle(getContext(), initial, (btn, isChecked) -> {
            ensureTransaction();
            if (linkedContainer != null) {
                linkedContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
            if (!isInitializing) {
                onChanged.run();
            }
        });
        parent.addView(toggle);
        return toggle;
    }

    /**
     * Adds a color selector with auto-ensure transaction and auto-call onChanged.
     * 
     * @param defaultGradient optional gradient (selector mode 2 when present, 1
     *                        otherwise)
     * @param onChanged       Runnable called on color change (after ensuring
     *                        transaction)
     * @return UnifiedColorSelector reference
     */
    public UnifiedColorSelector addColorSelector(@NonNull LinearLayout parent,
            boolean stopOnEdit, int stopOnShow,
            @Nullable Gradient defaultGradient,
            @NonNull Runnable onChanged) {
        // Gradient mode is chosen only by whether a default gradient is given: 2 when it is
        // present, 1 when it is null.
        int fillType = (defaultGradient != null) ? 2 : 1;
        UnifiedColorSelector selector = new UnifiedColorSelector(
                fillType, stopOnShow, getContext(), defaultGradient, stopOnEdit);
        LogoEditorView editorView = getEditorView();
        // Without an editor view the selector gets no holders; it is still added and still reports
        // changes.
        if (editorView != null) {
            selector.setHolders(editorView.getBackgroundHolder(), editorView);
        }
        // The r, g and b values are ignored here; onChanged reads whatever state it needs itself.
        selector.setOnColorChangeListener((r, g, b) -> {
            ensureTransaction();
            if (!isInitializing) {
                onChanged.run();
            }
        });
        parent.addView(selector);
        return selector;
    }

    /**
     * Closes the menu through the host only. Unlike the Done button, it runs no onDoneAction hook.
     */
    public void hideMenu() {
        if (callback != null) {
            callback.doneEditing();
        }
    }

    /**
     * Implemented by the hosting context. It owns the transaction history, the editor view and the
     * drawing tools that the subclasses reach through it.
     */
    public interface Callback {
        void beginTransaction(String opName);

        void commitTransaction();

        void cancelTransaction();

        DrawingPanel getDrawingPanel();

        ArrowPanel getArrowPanel();

        ShapeCreatorView getShapeCreatorView();

        ColorPickerTool getColorPickerTool();

        PerspectiveTool getPerspectiveTool();

        LogoEditorView getEditorView();

        void pickNewTexture(boolean isTextLayer);

        void setBgFillOptions(int fillType, int gradientStopCount, Gradient gradient);

        void updateBackground();

        void refreshLayers();

        void doneEditing();
    }

    /**
     * Reset does nothing by default. Subclasses that show the Reset button supply its behaviour.
     */
    public void onResetAction() {
    }

    public ScrollView getScroller() {
        return rootView.findViewById(R.id.scroll_view_controls);
    }
}
