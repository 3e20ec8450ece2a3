/*
 * Reacts to a change of selection on the logo editor view. It maps the reported element type
 * string to a component type, then updates the editor controls to match: quick actions, the page
 * strip, crop mode, the crop and eraser buttons, the panels and tab, and the layer manager. All of
 * this state lives on the activity and is read and written through its static accessors. Order
 * matters here: the selected type is stored first, and every later step reads it back. Each call
 * ends by locking the editor view's layout and unlocking it 150 ms later.
 */
package com.sk.businesscardmaker.editor;

import com.sk.businesscardmaker.R;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;

import element.EditorElement;

import java.util.Objects;


/**
 * Listener for element selection events from LogoEditorView
 */
class EditorActivity$10 implements LogoEditorView.OnElementSelectedListener {
    final EditorActivity activity;

    public EditorActivity$10(EditorActivity activity) {
        this.activity = activity;
    }

    /**
     * Either argument can be null on deselection, and a null type always means NONE, whatever the
     * element is.
     */
    @Override
    public void onElementSelected(EditorElement element, String elementType) {
        (element != null ? Integer.valueOf(element.id) : "NULL").toString();

        // Update current selected component type
        if (elementType != null) {
            // Type strings are matched exactly and are case-sensitive. Sticker, drawing, bezier,
            // shape and arrow all become STICKER, and an unlisted string such as "group" falls
            // through to NONE.
            if (elementType.equals("text")) {
                EditorActivity.setCurrentSelectedType(activity, EditorActivity.ComponentType.TEXT);
            } else if (elementType.equals("sticker") || elementType.equals("drawing") || elementType.equals("bezier") ||
                elementType.equals("shape") || elementType.equals("arrow")) {
                EditorActivity.setCurrentSelectedType(activity, EditorActivity.ComponentType.STICKER);
            } else if (elementType.equals("frame")) {
                EditorActivity.setCurrentSelectedType(activity, EditorActivity.ComponentType.FRAME);
            } else if (elementType.equals("frame_content")) {
                EditorActivity.setCurrentSelectedType(activity, EditorActivity.ComponentType.FRAME_CONTENT);
            } else {
                EditorActivity.setCurrentSelectedType(activity, EditorActivity.ComponentType.NONE);
            }
            Objects.toString(EditorActivity.getCurrentSelectedType(activity));
        } else {
            EditorActivity.setCurrentSelectedType(activity, EditorActivity.ComponentType.NONE);
        }

        // Toggle quick actions based on selection
        if (EditorActivity.getCurrentSelectedType(activity) != EditorActivity.ComponentType.NONE) {
            // Quick actions are shown for every type except NONE.
            EditorActivity.callToggleQuickActions(activity, true);
        } else {
            EditorActivity.callToggleQuickActions(activity, false);
        }

        EditorActivity.callUpdatePageStripVisibility(activity);

        // Disable crop mode if selected element is not a sticker
        if (EditorActivity.getCurrentSelectedType(activity) != EditorActivity.ComponentType.STICKER
                && EditorActivity.isCropEnabled(activity)) {
            // Crop mode only applies to stickers. Selecting text, a frame or nothing while it is
            // on turns it off in both the activity state and the view, and the crop button's tint
            // goes back to white if the button exists.
            EditorActivity.clearCropMode(activity);
            EditorActivity.getLogoEditorView(activity).setCropModeEnabled(false);
            if (EditorActivity.getBtnCropMode(activity) != null) {
                EditorActivity.getBtnCropMode(activity).setColorFilter(
                        ContextCompat.getColor(activity.getApplicationContext(), R.color.white));
            }
        }

        // Check if selected element is an image and show/hide crop button accordingly
        if (EditorActivity.getBtnCropMode(activity) != null) {
            // The button shows only when the type is STICKER and the selected sticker reports
            // isImage. Drawings, shapes and arrows also map to STICKER but still hide it.
            boolean shouldShowCropButton = false;

            // Check if current type is sticker and element is actually an image
            if (EditorActivity.getCurrentSelectedType(activity) == EditorActivity.ComponentType.STICKER &&
                EditorActivity.getLogoEditorView(activity).getSelectedSticker() != null &&
                EditorActivity.getLogoEditorView(activity).getSelectedSticker().isImage()) {
                shouldShowCropButton = true;
            }

            EditorActivity.getBtnCropMode(activity).setVisibility(shouldShowCropButton ? View.VISIBLE : View.GONE);
        }
        if (EditorActivity.getBtnTopEraser(activity) != null) {
            boolean shouldShowEraseButton = false;

            // The same image-sticker test as the crop button decides the eraser.
            if (EditorActivity.getCurrentSelectedType(activity) == EditorActivity.ComponentType.STICKER &&
                EditorActivity.getLogoEditorView(activity).getSelectedSticker() != null &&
                EditorActivity.getLogoEditorView(activity).getSelectedSticker().isImage()) {
                shouldShowEraseButton = true;
            }

            // Visibility is set on the eraser's slot, not the button, and only when both the
            // button and the slot exist.
            if (EditorActivity.getSlotTopEraser(activity) != null) {
                EditorActivity.getSlotTopEraser(activity).setVisibility(shouldShowEraseButton ? View.VISIBLE : View.GONE);
            }
        }

        // Bezier elements keep the current panels and reset the tab; others update panels for the selection
        boolean isBezierElement = element != null && element.isBezier();
        // A bezier element resets the tab to NONE and leaves the panels as they are. Every other
        // case first updates the panels for the element, then picks the tab from the selected
        // type.
        if (isBezierElement) {
            EditorActivity.callSwitchToAppropriateTab(activity, EditorActivity.ComponentType.NONE);
        } else {
            EditorActivity.callUpdateFragmentPanelsForSelection(activity, element, elementType);
            EditorActivity.callSwitchToAppropriateTab(activity, EditorActivity.getCurrentSelectedType(activity));
        }

        EditorActivity.refreshSelectionUi(activity);

        if (element != null && elementType != null) {
            // Layout is locked around the selection change and unlocked by a task posted to the
            // view 150 ms later.
            EditorActivity.getLogoEditorView(activity).lockLayout();

            EditorActivity.getLogoEditorView(activity).postDelayed(
                    () -> EditorActivity.getLogoEditorView(activity).unlockLayout(), 150L);
            // With a real selection, the layer manager is closed if it is showing and the method
            // returns. On deselection it is left as it is.
            if (EditorActivity.getLayerManager(activity).isShowing) {
                EditorActivity.getLayerManager(activity).hide();
            }
            return;
        }

        // Element deselected or none selected
        EditorActivity.getLogoEditorView(activity).lockLayout();

        EditorActivity.getLogoEditorView(activity).postDelayed(
                () -> EditorActivity.getLogoEditorView(activity).unlockLayout(), 150L);
    }
}
