/*
 * Lets the user edit the solid colour or gradient fill of the editor's background image through a
 * UnifiedColorSelector. populateControls reads the current fill, records it as the original state
 * and builds the selector. It also attaches the selector's colour listener. The static invoke
 * methods forward to private apply methods, which write to the background image and ask the
 * callback to redraw. Cancel hands the recorded fill back through callback.setBgFillOptions.
 * updateForNewBackground re-syncs the selector and re-records the originals when the background
 * changes.
 */
package com.sk.businesscardmaker.editor.fm;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.UnifiedColorSelector;

import pe.BackgroundImage;
import gradient.Gradient;
import listener.ArrowPanelListener;
import task.DeferredSelectorUpdate;

/**
 * Fragment for editing the background colour or gradient.
 * Solid and gradient fills are edited via UnifiedColorSelector.
 */
public class BackgroundColorFragment extends BaseOptionFragment {

    private static final String TAG = "BackgroundColorFragment";

    private UnifiedColorSelector colorSelector;
    private int originalFillType;
    private int originalColor;
    private Gradient originalGradient;

    // ── Interface ────────────────────────────────────────────────────────────────

    public static BackgroundColorFragment newInstance() {
        return new BackgroundColorFragment();
    }

    /**
     * Finishes editing if the fragment is still attached; used when there is
     * no background to edit.
     */
    public static void notifyDoneEditing(BackgroundColorFragment fragment) {
        // Forwards to the instance method, which does nothing once the fragment is no longer added
        // or has no callback.
        fragment.doNotifyDoneEditing();
    }

    private void doNotifyDoneEditing() {
        if (!isAdded()) return;
        if (callback != null) {
            callback.doneEditing();
        }
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────────

    @Override
    public void populateControls(@NonNull LayoutInflater inflater,
                                    @NonNull LinearLayout parent) {
        BackgroundImage bg = getUsedImage();
        // Null when there is no editor view or it has no background image; no selector is built in
        // that case.
        if (bg == null) {
            // No background to edit - finish editing once the layout has run
            if (callback != null) {
                parent.post(new DeferredSelectorUpdate(this, 25));
            }
            // Returning here leaves the original-state fields untouched, so they keep whatever
            // values they held before.
            return;
        }

        // The originals are taken from the background before any edit, so a later cancel restores
        // the fill shown when the panel opened.
        saveOriginalState();

        int fillType = bg.fillType;
        int color = bg.color;
        Gradient gradient = bg.gradient.copy();
        // Only solid (1) and gradient (2) fills are supported; anything else falls back to solid
        if (fillType != 1 && fillType != 2) {
            fillType = 1;
        }

        colorSelector = new UnifiedColorSelector(fillType, color, requireContext(), gradient, true);

        // Holders are wired only when both the callback and its editor view exist; otherwise the
        // selector is shown without them.
        if (callback != null) {
            var ev = callback.getEditorView();
            if (ev != null) {
                colorSelector.setHolders(ev.getBackgroundHolder(), ev);
            }
        }

        parent.addView(colorSelector);
        // Runs after colorSelector is assigned, since setupColorListener returns early while it is
        // null.
        setupColorListener();
        Integer.toHexString(color);
    }

    @Override
    public ScrollView getScroller() {
        // Return the parent ScrollView
        if (getView() != null && getView().getParent() instanceof ScrollView) {
            // Only a direct ScrollView parent of the fragment's root view is returned; before the
            // view exists, or under any other parent, the result is null.
            return (ScrollView) getView().getParent();
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the selector makes updateForNewBackground and setupColorListener skip their
        // work after the view is gone.
        this.colorSelector = null;
        originalGradient = null;
    }

    // ── Apply methods (called from the colour listener) ───────────────────────────

    public static void invokeApplyBackgroundColor(BackgroundColorFragment fragment, int color) {
        fragment.applyBackgroundColor(color);
    }

    public static void invokeApplyBackgroundGradient(BackgroundColorFragment fragment, Gradient gradient) {
        fragment.applyBackgroundGradient(gradient);
    }

    // ── Private helpers ───────────────────────────────────────────────────────────

    private void applyBackgroundColor(int color) {
        BackgroundImage bg = getUsedImage();
        // Colour changes are dropped silently when there is no background image; updateBackground
        // is not called either.
        if (bg == null) return;
        bg.setColor(color);
        updateBackground();
        Integer.toHexString(color);
    }

    private void applyBackgroundGradient(@Nullable Gradient gradient) {
        BackgroundImage bg = getUsedImage();
        if (bg == null) return;
        // A gradient always forces fill type 2, and the background then shows it.
        bg.setGradient(gradient != null ? gradient.copy() : null);
        updateBackground();
    }

    @Nullable
    private BackgroundImage getUsedImage() {
        var lev = getEditorView();
        return lev != null ? lev.getBackgroundImage() : null;
    }

    private void updateBackground() {
        if (callback != null) callback.updateBackground();
    }

    /**
     * Called from populateControls and updateForNewBackground, so the saved fill always belongs to
     * the background most recently shown.
     */
    private void saveOriginalState() {
        BackgroundImage bg = getUsedImage();
        if (bg != null) {
            originalFillType = bg.fillType;
            originalColor = bg.color;
            bg.gradient.copy();
            // Deep copy for potential cancel
            originalGradient = bg.gradient.copy().copy();
            Integer.toHexString(originalColor);
        }
    }

    @Override
    public void onCancelAction() {
        if (callback != null) {
            // The restore needs a callback, but cancelTransaction runs either way.
            callback.setBgFillOptions(originalFillType, originalColor, originalGradient);
        }
        cancelTransaction();
    }

    private void setupColorListener() {
        if (colorSelector == null) return;
        colorSelector.setOnColorChangeListener(new ArrowPanelListener(this, 6));
    }

    // ── Public update for new background selection ───────────────────────────────

    /**
     * Force update of the UI when a different background is selected.
     */
    public void updateForNewBackground() {
        BackgroundImage bg = getUsedImage();
        if (bg != null && colorSelector != null) {
            int fillType = bg.fillType;
            int color = bg.color;
            Gradient gradient = bg.gradient.copy();
            // Same normalisation as populateControls, so the selector only ever receives fill type
            // 1 or 2; for example, a stored 0 or 3 becomes 1.
            if (fillType != 1 && fillType != 2) {
                fillType = 1;
            }
            colorSelector.setSelection(fillType, color, gradient);
            // Re-recording after the selection change makes cancel revert to the new background's
            // starting fill, not the previous background's.
            saveOriginalState();
            Integer.toHexString(color);
        }
    }
}
