/*
 * Drives the image cropper dialog on a sticker placed from a 40 x 20 photo, red in its left 20
 * columns and blue in the rest. The cropper opens on a long press of the crop-mode button and is
 * ready once its preview holds a bitmap. The tests set crop edges, a quarter turn, a horizontal
 * flip or a circle mask, and then confirm. They check the sticker's crop rectangle, rotation and
 * width, and the canvas rendered at scale 1. Cancel and editor undo must leave the sticker as it
 * was placed.
 */
package com.sk.businesscardmaker.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.utils.ImageCropPreview;
import com.sk.businesscardmaker.utils.ImageCropperDialog;

import org.junit.Test;


import element.StickerElement;

/** The image tools on a picked photo in the editor: the cropper. */
public class ImageToolsTest extends EditorTests {

    @Test
    public void cropperCutsRotatesAndFlipsThePhotoAndCancelLeavesIt() throws Exception {
        StickerElement photo = addPhoto();
        // The placed width is kept so the test can check that keeping half the image halves the
        // sticker.
        float width = photo.width;

        // Cancel: nothing changes
        ImageCropperDialog dialog = openCropper();
        dialog.getView().findViewById(R.id.crop_cancel).performClick();
        idle();
        // The crop is kept in percent of the source image, so 0..100 on each side means uncropped.
        assertEquals(new RectF(0, 0, 100, 100), photo.crop);

        // the left half (red), a quarter turn and a horizontal flip
        dialog = openCropper();
        ImageCropPreview preview = dialog.preview;
        assertNotNull(preview.bitmap);
        assertEquals(100f, preview.cropRightPercent, 0.01f);
        // Moving the right edge to 50% and recomputing the rect keeps the left half, the red part.
        preview.cropRightPercent = 50f;
        preview.updateCropRect();
        dialog.getView().findViewById(R.id.crop_rot_cw).performClick();
        dialog.getView().findViewById(R.id.crop_flip_h).performClick();
        dialog.getView().findViewById(R.id.crop_ok).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("image_cropper"));

        RectF crop = photo.crop;
        assertEquals(0f, crop.left, 0.5f);
        assertEquals(50f, crop.right, 0.5f);
        assertEquals(0f, crop.top, 0.5f);
        assertEquals(100f, crop.bottom, 0.5f);
        // The quarter turn is stored as a rotation of 90 degrees on the sticker.
        assertEquals(90f, photo.rotation, 0f);
        // The width drops to half the placed width, because half the image is kept.
        assertEquals(width / 2f, photo.width, 0.5f);
        // only the red half is left on the canvas
        Bitmap page = view.renderToBitmap(1f);
        int c = page.getPixel(Math.round(photo.getCenterX()), Math.round(photo.getCenterY()));
        // Only red should remain at the sticker's centre. OR-ing 0xFF000000 forces full alpha, so
        // a partly transparent pixel still compares by its colour.
        assertEquals(Color.RED, c | 0xFF000000);

        // One undo reverts the whole crop, including the flip.
        activity.undo();
        assertEquals(new RectF(0, 0, 100, 100), view.getSelectedSticker().crop);
        assertFalse(view.getSelectedSticker().flipH);

        // a sticker from the server is cropped from its image on the canvas
        view.getSelectedSticker().sourceUri = "http://127.0.0.1:9/sticker.png";
        dialog = openCropper();
        // The preview bitmap is 40 px wide, the sticker's own image, whatever the remote source
        // address.
        assertEquals(40, dialog.preview.bitmap.getWidth());
        dialog.getView().findViewById(R.id.crop_cancel).performClick();
        idle();
    }

    @Test
    public void circleCropLeavesTheStickerRoundUntilARectangleCrop() throws Exception {
        StickerElement photo = addPhoto();
        ImageCropperDialog dialog = openCropper();
        dialog.getView().findViewById(R.id.crop_circle).performClick();
        dialog.getView().findViewById(R.id.crop_ok).performClick();
        idle();
        Bitmap page = view.renderToBitmap(1f);
        // 3 px inside the top-left corner lies outside the circle, so it shows white there. A
        // point a quarter of the width in from the left, at mid height, lies inside the circle and
        // shows red.
        assertEquals(Color.WHITE, page.getPixel(Math.round(photo.getLeft()) + 3, Math.round(photo.getTop()) + 3));
        assertEquals(Color.RED, page.getPixel(Math.round(photo.getLeft() + photo.width / 4f), Math.round(photo.getCenterY())));

        // the cropper opens round again; a rectangle crop squares the corners
        dialog = openCropper();
        // The circle state stays on the sticker, so the preview reopens with cropCircle set, and
        // clicking the circle button again switches it off.
        assertTrue(dialog.preview.cropCircle);
        dialog.getView().findViewById(R.id.crop_circle).performClick();
        dialog.getView().findViewById(R.id.crop_ok).performClick();
        idle();
        // The corner point is red again, so the round mask is gone.
        assertEquals(Color.RED, view.renderToBitmap(1f).getPixel(Math.round(photo.getLeft()) + 3, Math.round(photo.getTop()) + 3));
    }

    @Test
    public void quarterTurnThenFlipLooksAsThePreview() throws Exception {
        StickerElement photo = addPhoto();
        ImageCropperDialog dialog = openCropper();
        // turned clockwise the red left half is on top; a left-right flip keeps it there
        dialog.getView().findViewById(R.id.crop_rot_cw).performClick();
        dialog.getView().findViewById(R.id.crop_flip_h).performClick();
        dialog.getView().findViewById(R.id.crop_ok).performClick();
        idle();
        Bitmap page = view.renderToBitmap(1f);
        int cx = Math.round(photo.getCenterX());
        int cy = Math.round(photo.getCenterY());
        // Samples a quarter of the sticker's width above and below its centre: red above and blue
        // below, as the turn puts the left half on top.
        assertEquals(Color.RED, page.getPixel(cx, Math.round(cy - photo.width / 4f)));
        assertEquals(Color.BLUE, page.getPixel(cx, Math.round(cy + photo.width / 4f)));
    }

    // ------------------------------------------------------------------

    /** A 40x20 photo file, red on the left, blue on the right, placed as the user picks it. */
    private StickerElement addPhoto() throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        // Paints columns 0..19 red over the blue fill, leaving columns 20..39 blue.
        for (int x = 0; x < 20; x++) for (int y = 0; y < 20; y++) b.setPixel(x, y, Color.RED);
        return placePhoto(b);
    }

    private ImageCropperDialog openCropper() throws Exception {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnCropMode).getVisibility());
        // performLongClick returns true only when a long-click listener handled the press, which
        // confirms the cropper was triggered.
        assertTrue(activity.findViewById(R.id.btnCropMode).performLongClick());
        idle();
        ImageCropperDialog dialog = (ImageCropperDialog) activity.getSupportFragmentManager().findFragmentByTag("image_cropper");
        assertNotNull(dialog);
        // Waits until the dialog has its preview and that preview has loaded a bitmap.
        assertTrue(waitUntil(() -> dialog.preview != null && dialog.preview.bitmap != null));
        return dialog;
    }

}
