/*
 * Receives canvas size choices and turns each into a resize of the editor's background image, run
 * through the activity's transaction labelled "Change Canvas Size". A print preset first records
 * its physical width, height and DPI on the activity. A free-form size instead clears the physical
 * size and records 72 DPI. Both paths then resize the background to the given pixel size, set the
 * editor view's willResize flag and refresh the background. Both throw when the editor view has no
 * background image.
 */
package com.sk.businesscardmaker.editor;

import pe.BackgroundImage;

/** Handles canvas size and print preset selection. */
class CanvasSizeListener implements pe.CanvasSizeCallback {
    final EditorActivity activity;

    CanvasSizeListener(EditorActivity activity) { this.activity = activity; }

    /**
     * Width and height arrive in inches and displayWidth and displayHeight in pixels; only the
     * pixel pair reaches the background resize.
     */
    public void onPrintPresetPicked(float widthInches, float heightInches, int displayWidth, int displayHeight, int dpi, boolean precise) {
        activity.setCanvasPhysicalWidthInches(widthInches);
        activity.setCanvasPhysicalHeightInches(heightInches);
        activity.setCanvasOriginalDpi(dpi);
        String.format("✓ Print canvas created: %.2f×%.2f inches @ %d DPI\n" + "  Editor display: %d×%d px (scaled for performance)\n" +
                        "  Export will be: %d×%d px", widthInches, heightInches, dpi, displayWidth, displayHeight, Math.round(widthInches * dpi), Math.round(heightInches * dpi));
        activity.executeWithTransaction("Change Canvas Size", () -> applyPrintPreset(displayWidth, displayHeight, precise));
    }

    private void applyPrintPreset(int displayWidth, int displayHeight, boolean precise) {
        BackgroundImage backgroundImage = activity.getLogoEditorView().getBackgroundImage();
        if (backgroundImage != null) {
            backgroundImage.resize(activity.getApplicationContext(), displayWidth, displayHeight, precise);
            activity.getLogoEditorView().willResize = true;
            activity.updateBackground(true);
        } else { throw new RuntimeException("Background image is null"); }
    }

    @Override public void onSizePicked(int width, int height, int dpi, boolean precise) {
        activity.setCanvasPhysicalWidthInches(0); // 0 means not set
        activity.setCanvasPhysicalHeightInches(0);
        // A free-form size stores a fixed 72 as the DPI.
        activity.setCanvasOriginalDpi(72);
        activity.executeWithTransaction("Change Canvas Size", () -> applySizePicked(width, height, precise));
    }

    private void applySizePicked(int width, int height, boolean precise) {
        BackgroundImage backgroundImage = activity.getLogoEditorView().getBackgroundImage();
        if (backgroundImage != null) {
            // Unlike the print preset path, the pending element scale is marked before the
            // background is resized.
            activity.markPendingCanvasResizeElementScale(); backgroundImage.resize(activity.getApplicationContext(), width, height, precise);
            activity.getLogoEditorView().willResize = true; activity.updateBackground(true);
        } else { throw new RuntimeException("Background image is null"); }
    }
}
