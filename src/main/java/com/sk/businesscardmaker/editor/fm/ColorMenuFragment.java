/*
 * Builds the fill panel for the selected editor element, letting a text or sticker element switch
 * between a solid color (fill type 1) and a gradient (fill type 2). populateControls reads the
 * element's current fill, records it for reset, and defers building a UnifiedColorSelector to the
 * next frame; for text it also adds a section title and a TextSelectorView. The header's left and
 * right mode buttons map onto fill types 1 and 2. The selector's color and gradient callbacks go
 * to text or sticker apply methods, each of which calls ensureTransaction before changing the
 * element and then invalidates the editor. updateForNewSelection re-reads the state when the
 * selection changes, and only stickers can be reset to the saved original.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.fontselection.TextSelectorView;
import com.sk.businesscardmaker.view.SectionTitle;
import com.sk.businesscardmaker.view.UnifiedColorSelector;

import java.util.ArrayList;

import element.EditorElement;
import element.StickerElement;
import element.TextElement;
import gradient.Gradient;
import textstyle.ColorStopList;
import textstyle.FontSpan;
import listener.ListUtils;

/**
 * A fragment that provides UI for changing the fill/color properties of an element.
 * It handles both text and sticker elements, allowing for solid and gradient fills.
 */
public class ColorMenuFragment extends BaseOptionFragment {
    private static final String TAG = "ColorMenuFragment";
    private static final String PERF_TAG = "ColorMenuPerf";

    // UI Components
    private UnifiedColorSelector colorSelector;
    /**
     * Created only for text elements and stays null for stickers, so every use checks for null
     * first.
     */
    @Nullable private TextSelectorView textSelector;
    @Nullable private SectionTitle sectionTitle;

    // State
    private boolean isTextElement = false;
    // Store original state for reset functionality
    @Nullable private ColorStopList originalColors;
    @Nullable private Gradient originalGradient;
    /**
     * originalStickerColor and originalTintEnabled are filled only for stickers, while
     * originalFillType and originalGradient are filled for both kinds of element.
     */
    private int originalStickerColor;
    private boolean originalTintEnabled;
    private int originalFillType;

    // --- Factory Method ---

    public static ColorMenuFragment newInstance() {
        return new ColorMenuFragment();
    }

    // --- Lifecycle Methods Implementation ---

    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout container) {
        SystemClock.elapsedRealtime();
        EditorElement selected = getSelectedElement();
        if (selected == null) return;

        // The kind is decided by the type string "text", and anything else is treated as a
        // sticker. The listener callbacks read this flag when they fire, so it must match the
        // element the selector is editing.
        isTextElement = selected.type.equals("text");

        // 1. Capture the original state for reset
        saveOriginalState();
        SystemClock.elapsedRealtime();

        // 2. Load current state before creating components
        int currentFillTypeForSelector;
        int currentColorForSelector;
        Gradient currentGradientForSelector = null;

        if (isTextElement) {
            TextElement text = getSelectedText();
            if (text != null) {
                currentFillTypeForSelector = text.getFillType();
                ColorStopList colors = text.getColorSpans();
                // The last entry of the color span list stands for the solid color to show, and
                // with no spans the text's base color is used. For example, spans [red 0–3, blue
                // 3–5] make the selector open on blue.
                FontSpan lastSpan = colors.spans.size() <= 0 ? null : (FontSpan) ListUtils.getFromEnd(1, colors.spans);
                currentColorForSelector = lastSpan != null ? lastSpan.color : text.getTextColor();
                currentGradientForSelector = text.getGradient();
            } else {
                // If no element can be resolved, the selector opens in solid mode with white.
                currentFillTypeForSelector = 1;
                currentColorForSelector = Color.WHITE;
            }
        } else {
            StickerElement sticker = getSelectedSticker();
            if (sticker != null) {
                currentFillTypeForSelector = sticker.fillType;
                currentColorForSelector = sticker.tintColor;
                currentGradientForSelector = sticker.gradient;
            } else {
                currentFillTypeForSelector = 1;
                currentColorForSelector = Color.WHITE;
            }
        }

        // The values are frozen into finals for the posted lambda. The selector gets a copy() of
        // the gradient rather than the element's own gradient object.
        final boolean isText = isTextElement;
        final int fillType = currentFillTypeForSelector;
        final int color = currentColorForSelector;
        final Gradient gradient = (currentGradientForSelector != null) ? currentGradientForSelector.copy() : null;

        // 3. Defer creation of the heavy components to the next frame
        container.post(() -> {
            // The post runs a frame later, so the fragment may have been detached or its view
            // destroyed by then. The colorSelector check stops a repeated populateControls from
            // adding a second selector.
            if (!isAdded() || getView() == null || colorSelector != null) return;

            SystemClock.elapsedRealtime();
            // 4. Create the UI components here, with the correct initial state
            colorSelector = new UnifiedColorSelector(fillType, color, requireContext(), gradient, true);
            SystemClock.elapsedRealtime();

            // Hide the color picker's own segment group since we use the header one
            View segmentHolder = colorSelector.findViewById(R.id.segment_holder);
            if (segmentHolder != null) {
                segmentHolder.setVisibility(View.GONE);
            }

            // A reset is offered only for stickers, and handleResetResult does nothing for text
            // anyway.
            colorSelector.setResetEnabled(!isText);
            colorSelector.setCustomGradient(fillType, color, gradient);
            colorSelector.setOnResetClickListener(v -> handleResetResult(isText));

            // If a header button is already checked, that choice wins over the element's fill.
            // Otherwise the header is set from the fill type (2 checks the gradient side, anything
            // else the solid side) and then pushed to the selector.
            if (headerModeSwitchGroup != null) {
                int checkedId = headerModeSwitchGroup.getCheckedButtonId();
                if (checkedId == R.id.header_mode_left || checkedId == R.id.header_mode_right) {
                    applyHeaderModeToSelector();
                } else {
                    setHeaderModeChecked(fillType == 2 ? 1 : 0);
                    applyHeaderModeToSelector();
                }
            }

            // Connect the color selector to the editor view's holders
            BaseOptionFragment.Callback callback = this.callback;
            // setHolders needs the editor view. Without a callback or editor view, the selector is
            // still added but without holders.
            if (callback != null) {
                LogoEditorView editorView = callback.getEditorView();
                if (editorView != null) {
                    colorSelector.setHolders(editorView.getBackgroundHolder(), editorView);
                }
            }

            // Create and add the text selector for text elements
            if (isText) {
                // updateTextSelectorContent runs only after textSelector is assigned. The views
                // are then added in the order selector, title, text selector.
                SectionTitle titleView = new SectionTitle(requireContext(), getString(R.string.selection));
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                titleParams.bottomMargin = dpToPixels(5);
                titleParams.gravity = Gravity.CENTER;
                sectionTitle = titleView;
                textSelector = new TextSelectorView(requireContext());
                textSelector.setShowBackground(true);
                // getScroller returns null when this fragment's view is not a direct child of a
                // ScrollView.
                textSelector.setParentTouchInterceptor(getScroller());
                updateTextSelectorContent();

                container.addView(colorSelector);
                container.addView(sectionTitle, titleParams);
                container.addView(textSelector);
            } else {
                container.addView(colorSelector);
            }
            // The initial selection is applied again once the views are attached, and the header
            // mode is reasserted. The change listener is attached last, after this setup.
            colorSelector.setSelection(fillType, color, gradient);
            applyHeaderModeToSelector();
            setupColorListener();
            SystemClock.elapsedRealtime();
        });
        SystemClock.elapsedRealtime();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing colorSelector lets the posted guard build a fresh selector when the view is
        // recreated.
        colorSelector = null;
        textSelector = null;
        sectionTitle = null;
        originalColors = null;
        originalGradient = null;
        isTextElement = false;
    }

    @Override
    public void onRefreshUI() {
        updateForNewSelection();
    }

    @Override
    public ScrollView getScroller() {
        // Only a direct ScrollView parent counts; any other parent gives null.
        if (getView() != null && getView().getParent() instanceof ScrollView) {
            return (ScrollView) getView().getParent();
        }
        return null;
    }

    // --- BaseOptionFragment Overrides ---

    @Override
    public boolean isHeaderModeSwitchVisible() {
        return true;
    }

    @Override
    public String getHeaderModeLeftText() {
        return getString(R.string.color_color);
    }

    @Override
    public String getHeaderModeRightText() {
        return getString(R.string.color_gradient);
    }

    @Override
    public int getHeaderModeInitialSelection() {
        return 0; // Default to solid color
    }

    @Override
    public void onHeaderModeChanged(int newMode) {
        if (colorSelector == null) return;
        // Header mode 1 (right) maps to gradient fill 2, and any other mode maps to solid fill 1.
        // The selector's current color and gradient are passed through, so toggling modes keeps
        // both values.
        int newFillType = (newMode == 1) ? 2 : 1;
        colorSelector.setSelection(newFillType, colorSelector.getCurrColor(), colorSelector.getCurrGradient());
        colorSelector.setFillType(newFillType);
    }
    
    // --- Core Logic ---

  /**
   * Listens for changes from the {@link UnifiedColorSelector} and applies them to the selected element.
   */
  private void setupColorListener() {
        if (colorSelector == null) return;

        // Both callbacks check isTextElement when they fire, not when they are registered. The
        // completed flag is ignored, so every intermediate change is applied to the element.
        colorSelector.setOnColorChangeListener(
            new UnifiedColorSelector.OnColorChangeListener() {
          /**
           * Sets the solid color for the selected element.
           */
                @Override
                public void colorChanged(UnifiedColorSelector picker, int color, boolean completed) {
                    if (isTextElement) {
                        applyColorToSelection(color);
                    } else {
                        applyStickerColor(color);
                    }
                }

          /**
           * Sets the gradient for the selected element.
           */
                @Override
                public void gradientChanged(UnifiedColorSelector picker, Gradient gradient, boolean completed) {
                    if (isTextElement) {
                        applyGradientToText(gradient);
                    } else {
                        applyStickerGradient(gradient);
                    }
                }

                @Override
                public void onClosePicker() {
                    // Nothing to do here.
                }
            });
    }

    /**
     * Updates the color selector and other controls to match the newly selected element.
     */
    public void updateForNewSelection() {

        // The method returns early when there is no callback, editor view or selection, and the
        // selector keeps its previous display.
        Callback callback = this.callback;
        if (callback == null) {
            return;
        }
        LogoEditorView editorView = callback.getEditorView();
        if (editorView == null) {
            return;
        }
        
        EditorElement selected = editorView.getSelectedElement();
        if (selected == null) {
            return;
        }

        isTextElement = selected.type.equals("text");
        
        int fillType = 1;
        int color = Color.WHITE; // Default
        Gradient gradient = null;

        if (isTextElement) {
            TextElement text = editorView.getSelectedText();
            if (text != null) {
                fillType = text.getFillType();
                ColorStopList colors = text.getColorSpans();
                FontSpan lastSpan = colors.spans.size() <= 0 ? null : (FontSpan) ListUtils.getFromEnd(1, colors.spans);
                color = (lastSpan != null) ? lastSpan.color : text.getTextColor();
                gradient = text.getGradient();

                // Store original state for reset
                originalFillType = fillType;
                // Here the text's original colors are kept as a snapshot() of the span list, taken
                // from the freshly selected element.
                originalColors = colors.snapshot();
                originalGradient = (gradient != null) ? gradient.copy() : null;
            }
            if (textSelector != null) {
                updateTextSelectorContent();
            }
        } else {
            StickerElement sticker = editorView.getSelectedSticker();
            if (sticker != null) {
                fillType = sticker.fillType;
                color = sticker.tintColor;
                gradient = sticker.gradient;

                // Store original state for reset
                originalFillType = fillType;
                originalStickerColor = color;
                originalTintEnabled = sticker.tintEnabled;
                originalGradient = (gradient != null) ? gradient.copy() : null;
            }
        }

        // If the deferred build has not run yet, only the saved originals change here; the build
        // later reads the element itself.
        if (colorSelector != null) {
            colorSelector.setSelection(fillType, color, gradient);
            
            // For stickers, enable reset. For text, disable.
            colorSelector.setResetEnabled(!isTextElement);
            colorSelector.setCustomGradient(fillType, color, gradient);
            
            // Fill type 2 checks the right (gradient) header button, and any other fill type
            // checks the left one.
            int headerMode = (fillType == 2) ? 1 : 0;
            setHeaderModeChecked(headerMode);
            applyHeaderModeToSelector();
        }
        Integer.toHexString(color);
    }
    
    /**
     * Handles a click on the reset option.
     */
    private void handleResetResult(boolean isText) {
        // Text elements have no reset action; only stickers are restored.
        if (!isText) {
            resetStickerToOriginalState();
        }
    }
    
    /**
     * Saves the original state of the selected element.
     */
    private void saveOriginalState() {
        // Depends on the caller having set isTextElement first.
        if (isTextElement) {
            TextElement text = getSelectedText();
            if (text != null) {
              originalFillType = text.getFillType();
              originalColors = text.getColorSpans();
              originalGradient = (text.getGradient() != null) ? text.getGradient().copy() : null;
            }
        } else {
            StickerElement sticker = getSelectedSticker();
            if (sticker != null) {
              originalFillType = sticker.fillType;
              originalStickerColor = sticker.tintColor;
              originalTintEnabled = sticker.tintEnabled;
              originalGradient = (sticker.gradient != null) ? sticker.gradient.copy() : null;
            }
        }
    }

  /**
   * Applies the solid color to the selected portion of a text element.
   */
    private void applyColorToSelection(int color) {
        TextElement text = getSelectedText();
        if (text == null) return;
        ensureTransaction();

        // Without a text selector both ends are 0, which the next step turns into the whole text.
        int textStart = textSelector != null ? textSelector.getSelectionStart() : 0;
        int textEnd = textSelector != null ? textSelector.getSelectionEnd() : 0;

        // If no text is selected in the TextSelectorView, apply to the entire text
        if (textStart == textEnd) {
            // An empty selection means the color covers every character. For example, "Hello" with
            // start == end gives a span from 0 to 5.
            textStart = 0;
            textEnd = text.getText().length();
        }

        // Returns without changes for empty text (0 >= 0) or for a selection that runs past the
        // end of the current text.
        if (textStart >= textEnd || textEnd > text.getText().length()) return;

        // Switches the text to solid fill before the span is added.
        text.applyFillType(1);

        // The span list and spansDirty are changed while holding text.lock, and the bounds are
        // clamped again inside the lock against text.text.
        synchronized (text.lock) {
            int safeStart = Math.max(0, textStart);
            int safeEnd = Math.min(text.text.length(), textEnd);
            if (safeStart < safeEnd) {
                // Apply the new color span to the selection
                text.colorSpans.add(new FontSpan(safeStart, safeEnd, color));
                
                ArrayList<FontSpan> spans = text.colorSpans.spans;
                for (FontSpan s : spans) {
                
                }
                
                text.spansDirty = true; // Mark spans as dirty
            }
        }

        boolean needsRasterUpdate;
        synchronized (text.lock) {
            // If a cached raster is enabled and ready, it is repainted directly with the new solid
            // color, so the cache stops showing the old fill.
            needsRasterUpdate = text.cacheEnabled && text.cacheReady;
        }
        if (needsRasterUpdate) {
            text.redrawCachedFill(1, color, null, text.getCachedBitmap());
        }

        text.refresh();
        
        invalidateEditor();
    }
    
    /**
     * Applies a gradient to the entire text element.
     */
    private void applyGradientToText(Gradient gradient) {
        TextElement text = getSelectedText();
        if (text == null) return;

        ensureTransaction();

        // The gradient covers the whole text, and any range chosen in the text selector is not
        // used.
        text.setTextGradient(gradient);

        boolean needsRasterUpdate;
        synchronized (text.lock) {
            needsRasterUpdate = text.cacheEnabled && text.cacheReady;
        }
        if (needsRasterUpdate) {
            // Fill type 2 is passed with color 0, because the gradient supplies the paint.
            text.redrawCachedFill(2, 0, gradient, text.getCachedBitmap());
        }
        
        text.refresh();
        invalidateEditor();
    }

    /**
     * Applies a solid tint color to the selected sticker.
     */
    private void applyStickerColor(int color) {
      StickerElement selected = getSelectedSticker();

      if (selected == null) {
        return;
      }
      // ensureTransaction runs before any sticker field is changed.
      ensureTransaction();

      // Set fill type to SOLID when a color is picked
      selected.fillType = 1;
      // Apply the color as a tint
      selected.tintColor = color;
      // Enabling the tint makes the color show even if the sticker had no tint before. The
      // gradient is left in place, and fillType 1 selects the tint over it.
      selected.tintEnabled = true;

      // Invalidate to redraw the sticker
      invalidateEditor();
      Integer.toHexString(color);
    }

    /**
     * Applies a gradient fill to the selected sticker.
     */
    private void applyStickerGradient(@Nullable Gradient gradient) {
        StickerElement selected = getSelectedSticker();

        if (selected == null) return;
        ensureTransaction();

        // Set fill type to gradient
        selected.fillType = 2;
        // tintColor and tintEnabled are left unchanged, so switching back to solid brings back the
        // earlier tint.
        selected.setGradient(gradient);

        // Invalidate to redraw the sticker
        invalidateEditor();
    }

    /**
     * Clears the sticker's tint and gradient.
     */
    private void resetStickerColor() {
        // Turns the tint off and removes the gradient, leaving the fill type set to solid.
        StickerElement selected = getSelectedSticker();
        if (selected == null) return;
        ensureTransaction();

        selected.fillType = 1;
        selected.tintEnabled = false;
        selected.setGradient(null);

        invalidateEditor();
    }

  /**
   * Restores the sticker's original fill type, color, tint and gradient.
   */
    private void resetStickerToOriginalState() {
        StickerElement selected = getSelectedSticker();
        if (selected == null) return;
        ensureTransaction();


        // Restores the values captured by saveOriginalState or updateForNewSelection. The gradient
        // is copied again, so the saved original can be reused for later resets.
        selected.fillType = originalFillType;
        selected.tintColor = originalStickerColor;
        selected.tintEnabled = originalTintEnabled;
        selected.setGradient(originalGradient != null ? originalGradient.copy() : null);

        invalidateEditor();
        
        if (colorSelector != null) {
            // The selector is synced to the restored values so that its display matches the
            // sticker.
            colorSelector.setSelection(originalFillType, originalStickerColor, originalGradient);
            colorSelector.setResetEnabled(true); // Re-enable for stickers
            colorSelector.setCustomGradient(originalFillType, originalStickerColor, originalGradient);
        }
    }

    // --- Helper Methods ---

    private void applyHeaderModeToSelector() {
        if (colorSelector == null || headerModeSwitchGroup == null) return;
        int checkedId = headerModeSwitchGroup.getCheckedButtonId();
        // The right button means gradient (2); any other state, including no button checked, means
        // solid (1).
        int fillType = (checkedId == R.id.header_mode_right) ? 2 : 1;
        colorSelector.setSelection(fillType, colorSelector.getCurrColor(), colorSelector.getCurrGradient());
        colorSelector.setFillType(fillType);
    }

    private void updateTextSelectorContent() {
        TextElement text = getSelectedText();
        if (text != null && textSelector != null) {
            // Shows the element's text in the selector so that a character range can be picked for
            // coloring.
            textSelector.setSampleText(text.getText());
        }
    }
}
