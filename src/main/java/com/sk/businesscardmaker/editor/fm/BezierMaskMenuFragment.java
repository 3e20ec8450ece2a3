/*
 * Runs the bezier mask editing menu for the text or sticker element selected in the editor.
 * populateControls records that element's starting mask flags, opens a transaction, puts the
 * editor view into mask edit mode and builds the on/off toggle, the in/out segmented control and a
 * BezierTools panel. The BezierActionListener methods forward path and paint commands to the
 * editor view or its BezierMaskPanel, and each does nothing while callback or the editor view is
 * null. The preview flags are shared with outside listeners through static accessors, and
 * preview() applies them. Done commits the previewed flags and Cancel puts the recorded ones back.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.BezierMaskPanel;
import com.sk.businesscardmaker.view.BezierTools;
import com.sk.businesscardmaker.view.OptionLabel;
import com.sk.businesscardmaker.view.OptionToggle;

import callbacks.DownloadManager;
import bezier.BezierActionListener;
import bezier.EditMode;
import gradient.Gradient;
import gradient.ViewUtils;
import element.StickerElement;
import element.TextElement;
import info.hoang8f.android.segmented.SegmentedGroup;

public class BezierMaskMenuFragment extends BaseOptionFragment implements BezierActionListener {
    private static final String  TAG                 = "BezierMaskMenuFragment";

    /**
     * Set in populateControls, and true whenever a text element is selected, even if a sticker is
     * selected too; preview, Done and Cancel use it to pick which element to change.
     */
    private              boolean isTextMode;
    /**
     * Captured from the element in populateControls, before anything is previewed, and written
     * back by onCancelAction.
     */
    private              boolean initialBezierMaskEnabled;
    private              boolean initialBezierMaskIn;

    /**
     * Start equal to the initial flags, change through the static setters, and are applied by
     * preview and onDoneAction.
     */
    private              boolean currentPreviewEnabled;
    private              boolean currentPreviewMaskIn;
    /**
     * Built in populateControls and dropped in onDestroyView, so path updates that arrive before
     * or after the menu's views exist are ignored.
     */
    private BezierTools bezierTools;

    public static BezierMaskMenuFragment newInstance() { return new BezierMaskMenuFragment(); }

    // Accessors for the mask mode listeners, which live outside this class.
    public static boolean isCurrentPreviewMaskIn(BezierMaskMenuFragment fragment) {
        return fragment.currentPreviewMaskIn;
    }

    public static void setCurrentPreviewEnabled(BezierMaskMenuFragment fragment, boolean currentPreviewEnabled) {
        fragment.currentPreviewEnabled = currentPreviewEnabled;
    }

    public static void setCurrentPreviewMaskIn(BezierMaskMenuFragment fragment, boolean currentPreviewMaskIn) {
        fragment.currentPreviewMaskIn = currentPreviewMaskIn;
    }

    /** Shows the chosen mask on the element while the menu is open; Cancel puts the first values back. */
    public static void preview(BezierMaskMenuFragment fragment) {
        if (fragment.callback == null || fragment.callback.getEditorView() == null) return;
        // Reads whichever element is selected now, but of the kind recorded when populateControls
        // last ran.
        element.EditorElement e = fragment.isTextMode ? fragment.callback.getEditorView().getSelectedText()
                : fragment.callback.getEditorView().getSelectedSticker();
        if (e == null) return;
        e.setBezierMaskEnabled(fragment.currentPreviewEnabled);
        e.setBezierMaskIn(fragment.currentPreviewMaskIn);
        // The element is rebuilt from its new flags first, then the whole editor view is redrawn
        // to show it.
        e.refresh();
        fragment.callback.getEditorView().invalidate();
    }

    /**
     * Each BezierActionListener callback from here on forwards one command to the editor view,
     * which applies it to the mask path being edited.
     */
    @Override
    public void addNew() {
        if (callback != null && callback.getEditorView() != null) {
            callback.getEditorView().addBezierCurve();
        }
    }

    @Override
    public void closeSelected() {
        if (callback != null && callback.getEditorView() != null) {
            callback.getEditorView().closeBezierPath();
        }
    }

    @Override
    public void commitTransform(boolean isReset) {
        if (callback != null && callback.getEditorView() != null) {
            // isReset is passed through unchanged to the mask panel's resetScale.
            callback.getEditorView().getBezierMaskPanel().resetScale(isReset);
        }
    }

    @Override
    public void copySelected() {
        if (callback != null && callback.getEditorView() != null) {
            callback.getEditorView().duplicateBezierCurve();
        }
    }

    @Override
    public void divideNext() {
        if (callback != null && callback.getEditorView() != null) {
            callback.getEditorView().addBezierPoint();
        }
    }

    /**
     * Passes the path state to BezierTools so it can show or hide its buttons; it is a no-op until
     * the tools exist.
     */
    public void onBezierPathChanged(int partsCount, boolean isClosed, boolean isCurrentPathOpen, boolean isSelected) {
        if (bezierTools != null) {
            bezierTools.updateButtonVisibility(partsCount, isClosed, isCurrentPathOpen, isSelected);
        }
    }

    /**
     * The selected index is not used by this menu.
     */
    public void onBezierSelectionChanged(int currentIndex) {
    }

    @Override
    public void onCancelAction() {
        if (callback == null || callback.getEditorView() == null) return;
        // Passing false leaves the editor's path as it was, so path edits made in this menu are
        // dropped before the flags are reset.
        callback.getEditorView().exitBezierMaskEdit(false);
        if (isTextMode) {
            TextElement textElement = callback.getEditorView().getSelectedText();
            if (textElement != null) {
                textElement.setBezierMaskEnabled(initialBezierMaskEnabled);
                textElement.setBezierMaskIn(initialBezierMaskIn);
                // The element is refreshed after its flags change.
                textElement.refresh();
            }
        } else {
            StickerElement stickerElement = callback.getEditorView().getSelectedSticker();
            if (stickerElement != null) {
                stickerElement.setBezierMaskEnabled(initialBezierMaskEnabled);
                stickerElement.setBezierMaskIn(initialBezierMaskIn);
                stickerElement.refresh();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (callback != null && callback.getEditorView() != null) {
            // Leaving the menu through neither Done nor Cancel still closes edit mode, without
            // committing the path.
            if (callback.getEditorView().isEditingBezierMask()) {
                callback.getEditorView().exitBezierMaskEdit(false);
            }
        }
        // Later onBezierPathChanged calls then skip the detached tools.
        bezierTools = null;
    }

    @Override
    public void onDoneAction() {
        if (callback == null || callback.getEditorView() == null) return;
        // Commits the edited path while the mask is on (off keeps the old path, so an unchanged
        // Done is no step), then applies the previewed flags.
        callback.getEditorView().exitBezierMaskEdit(currentPreviewEnabled);
        if (isTextMode) {
            TextElement textElement = callback.getEditorView().getSelectedText();
            if (textElement != null) {
                textElement.setBezierMaskEnabled(currentPreviewEnabled);
                textElement.setBezierMaskIn(currentPreviewMaskIn);
                textElement.refresh();
            }
        } else {
            StickerElement stickerElement = callback.getEditorView().getSelectedSticker();
            if (stickerElement != null) {
                stickerElement.setBezierMaskEnabled(currentPreviewEnabled);
                stickerElement.setBezierMaskIn(currentPreviewMaskIn);
            }
        }
        // the base class commits the mask change as one undo step and clears its flag
        super.onDoneAction();
    }

    @Override
    public void openSelected() {
        if (callback != null && callback.getEditorView() != null) {
            callback.getEditorView().openBezierPath();
        }
    }

    @Override
    public void populateControls(LayoutInflater inflater, LinearLayout container) {
        // With nothing selected the method returns early, leaving the container empty and edit
        // mode not started.
        if (callback == null || callback.getEditorView() == null) return;
        TextElement     tEntry = callback.getEditorView().getSelectedText();
        StickerElement sView  = callback.getEditorView().getSelectedSticker();
        if (tEntry == null && sView == null) return;
        // Text wins over a sticker when both are selected.
        if (tEntry != null) {
            isTextMode = true;
            initialBezierMaskEnabled = tEntry.isBezierMaskEnabled();
            initialBezierMaskIn = tEntry.isBezierMaskIn();
        } else {
            isTextMode = false;
            initialBezierMaskEnabled = sView.isBezierMaskEnabled();
            initialBezierMaskIn = sView.isBezierMaskIn();
        }
        // Previews start at the element's own values, so Done with no changes writes the same
        // flags back.
        currentPreviewEnabled = initialBezierMaskEnabled;
        currentPreviewMaskIn = initialBezierMaskIn;
        // opened before the preview changes the element, so undo goes back to these values
        ensureTransaction();
        bezierTools = new BezierTools(requireContext(), this, true);
        // Edit mode starts before the mask panel is fetched, and exitBezierMaskEdit in Done,
        // Cancel or onDestroyView ends it.
        callback.getEditorView().startBezierMaskEdit();
        BezierMaskPanel mask = callback.getEditorView().getBezierMaskPanel();
        if (mask != null) {
            // Panel events also go to a DownloadManager built from this fragment and the tools
            // panel; a null panel just skips this hookup.
            mask.setAdditionalListener(new DownloadManager(this, bezierTools));
        }
        LinearLayout inner = new LinearLayout(requireContext());
        View.inflate(requireContext(), R.layout.mask_mode, inner);
        ((SegmentedGroup) inner.findViewById(R.id.segmented_mask_mode)).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        RadioButton out = inner.findViewById(R.id.out_rButton);
        RadioButton in  = inner.findViewById(R.id.in_rButton);
        ((SegmentedGroup) inner.findViewById(R.id.segmented_mask_mode)).setOnCheckedChangeListener(new MaskModeListener(this));
        if (currentPreviewMaskIn) {
            in.setChecked(true);
        } else {
            out.setChecked(true);
        }
        LinearLayout maskModePanel = new LinearLayout(requireContext());
        maskModePanel.setOrientation(LinearLayout.VERTICAL);
        // The mode choice, divider and tools stay hidden while the mask is off; the toggle's
        // callback receives this panel along with the fragment.
        maskModePanel.setVisibility(currentPreviewEnabled ? View.VISIBLE : View.GONE);
        OptionToggle toggle = new OptionToggle(requireContext(), currentPreviewEnabled, new CanvasLoadCallback(this, maskModePanel));
        maskModePanel.addView(new OptionLabel(requireContext(), getString(R.string.mask_mode), false, 0, 0));
        maskModePanel.addView(inner);
        // The divider is 1 dp tall with 5 dp above and below and 15 dp at each side; the float
        // result of dpToPx is truncated, so at a density of 2.0 these become 2, 10 and 30 px.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtils.dpToPx(1));
        dividerParams.topMargin = dividerParams.bottomMargin = (int) ViewUtils.dpToPx(5);
        dividerParams.leftMargin = dividerParams.rightMargin = (int) ViewUtils.dpToPx(15);
        View thinLine = new View(requireContext());
        thinLine.setBackgroundColor(Color.parseColor("#d0d0d0"));
        maskModePanel.addView(thinLine, dividerParams);
        maskModePanel.addView(bezierTools);
        // The toggle sits above the panel it shows or hides.
        container.addView(toggle);
        container.addView(maskModePanel);
    }

    @Override
    public void removeSelectedBezier() {
        if (callback != null && callback.getEditorView() != null) {
            callback.getEditorView().removeBezierCurve();
        }
    }

    @Override
    public void removeSelectedPoint() {
        if (callback != null && callback.getEditorView() != null) {
            callback.getEditorView().removeBezierPoint();
        }
    }

    @Override
    public void rotateBezier(int angle) {
        if (callback != null && callback.getEditorView() != null) {
            // The angle goes through unchanged.
            callback.getEditorView().rotateBezierCurve(angle);
        }
    }

    @Override
    public void scaleBezier(int percentage) {
        if (callback != null && callback.getEditorView() != null) {
            // The percentage becomes a scale factor, so 150 gives 1.5 and 100 gives 1.0, which is
            // no change.
            callback.getEditorView().scaleBezierCurve(percentage / 100f);
        }
    }

    @Override
    public void selectNextBezier() {
        if (callback != null && callback.getEditorView() != null) {
            callback.getEditorView().selectNextBezierCurve();
        }
    }

    @Override
    public void selectPrevBezier() {
        if (callback != null && callback.getEditorView() != null) {
            callback.getEditorView().selectPreviousBezierCurve();
        }
    }

    @Override
    public void setCurrMode(EditMode mode) {
        if (callback != null && callback.getEditorView() != null) {
            // Panel modes: 0 = add point, 1 = drag point, 2 = any other mode.
            callback.getEditorView().setBezierMode(mode == EditMode.ADD_POINT ? 0 : mode == EditMode.DRAG_POINT ? 1 : 2);
        }
    }

    @Override
    public void setFill(int fillType, int flatValue, Gradient gradValue) {
        if (callback != null && callback.getEditorView() != null) {
            // The fill type, flat colour and gradient go to the mask panel unchanged.
            callback.getEditorView().getBezierMaskPanel().setFillStyle(fillType, flatValue, gradValue);
        }
    }

    @Override
    public void setFillOpacity(int alphaPercentage) {
        if (callback != null && callback.getEditorView() != null) {
            // The opacity stays a percentage here, and any conversion to an alpha value happens in
            // the panel.
            callback.getEditorView().getBezierMaskPanel().setFillOpacity(alphaPercentage);
        }
    }

    @Override
    public void setStroke(int strokeType, int flatValue, Gradient gradValue) {
        if (callback != null && callback.getEditorView() != null) {
            // The stroke type, flat colour and gradient go to the mask panel unchanged, as the
            // fill ones do.
            callback.getEditorView().getBezierMaskPanel().setStrokeStyle(strokeType, flatValue, gradValue);
        }
    }

    @Override
    public void setStrokeCap(Paint.Cap cap) {
        if (callback != null && callback.getEditorView() != null) {
            // The Paint.Cap value is passed as chosen.
            callback.getEditorView().getBezierMaskPanel().setStrokeCap(cap);
        }
    }

    @Override
    public void setStrokeOpacity(int alphaPercentage) {
        if (callback != null && callback.getEditorView() != null) {
            // The opacity stays a percentage here, as it does for the fill.
            callback.getEditorView().getBezierMaskPanel().setStrokeOpacity(alphaPercentage);
        }
    }

    @Override
    public void setStrokeWidth(int widthPx) {
        if (callback != null && callback.getEditorView() != null) {
            // The width is passed in pixels, as the listener supplies it.
            callback.getEditorView().getBezierMaskPanel().setStrokeWidth(widthPx);
        }
    }
}
