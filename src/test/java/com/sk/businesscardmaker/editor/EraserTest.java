/*
 * Drives the photo eraser dialog on a sticker placed from a 400 x 200 picked photo: a white
 * background around a 100 x 100 red square. Each test opens the eraser with the top bar's eraser
 * button and waits for its ImageEraseView to be laid out. It then forces one draw so that the view
 * has an image area to map touches onto. One test drags a brush stroke, confirms it and checks the
 * sticker bitmap and undo. The other runs automatic background removal against a local server,
 * then points the bcm.server property at a failing path and checks that the photo is kept.
 */
package com.sk.businesscardmaker.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.widgets.EraseBitmapDialog;
import com.sk.businesscardmaker.widgets.ImageEraseView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import element.StickerElement;
import standin.StandInServer;

/** The eraser on a picked photo in the editor: the brush, and the server's background removal. */
public class EraserTest extends EditorTests {

    @Test
    public void aBrushStrokeErasesThePhotoAndUndoBringsItBack() throws Exception {
        addPhoto();
        EraseBitmapDialog dialog = openEraser();
        ImageEraseView eraser = dialog.eraseView;
        RectF area = eraser.getImageArea();
        // across the middle of the photo (its red square)
        float y = area.centerY();
        // The stroke runs in view coordinates from 60 px left of the image area's centre to 60 px
        // right of it. Moves at -30, 0, 30 and 60 fill in between, so the touch path stays
        // continuous.
        touch(eraser, MotionEvent.ACTION_DOWN, area.centerX() - 60, y);
        for (int i = -30; i <= 60; i += 30) touch(eraser, MotionEvent.ACTION_MOVE, area.centerX() + i, y);
        touch(eraser, MotionEvent.ACTION_UP, area.centerX() + 60, y);
        // An enabled undo button inside the dialog shows that the touches reached the eraser and
        // were recorded as a stroke.
        assertTrue(dialog.undoButton.isEnabled());
        dialog.getView().findViewById(R.id.erase_bmp_ok).performClick();
        idle();
        // Confirming dismisses the dialog, so no fragment is left under the eraser tag.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("eraser"));

        // In bitmap coordinates, (200, 100) is the red square's centre (x 150..249, y 50..149) on
        // the stroke's row, so it must be fully transparent. (200, 10) is above the square and
        // away from the stroke, so it stays white.
        assertEquals(0, Color.alpha(view.getSelectedSticker().bitmap.getPixel(200, 100)));
        assertEquals(Color.WHITE, view.getSelectedSticker().bitmap.getPixel(200, 10));
        // Editor-level undo restores the sticker's bitmap from before the erase.
        activity.undo();
        idle();
        assertEquals(Color.RED, view.getSelectedSticker().bitmap.getPixel(200, 100));
    }

    @Test
    public void autoRemoveClearsTheBackgroundAndAServerErrorKeepsThePhoto() throws Exception {
        // The base address returned here is written back to bcm.server once the failing case is
        // done.
        String server = StandInServer.start();
        addPhoto();
        EraseBitmapDialog dialog = openEraser();
        assertEquals(View.VISIBLE, dialog.autoRemoveButton.getVisibility());
        dialog.autoRemoveButton.performClick();
        // Pixel (5, 5) lies in the white background. Its turning transparent shows that the
        // removal result reached the dialog. waitUntil keeps idling the main looper while the
        // request completes.
        assertTrue(waitUntil(() -> Color.alpha(dialog.eraseView.getCurrentBitmap().getPixel(5, 5)) == 0));
        dialog.getView().findViewById(R.id.erase_bmp_ok).performClick();
        idle();
        Bitmap cut = view.getSelectedSticker().bitmap;
        assertEquals(0, Color.alpha(cut.getPixel(5, 5)));
        // The red square at (200, 100) is untouched, so only the background was cleared.
        assertEquals(Color.RED, cut.getPixel(200, 100));
        // Undo brings back the full photo before the failing run.
        activity.undo();
        idle();

        // a server that answers with an error: the message shows and the photo stays
        System.setProperty("bcm.server", server + "broken/");
        // The property is restored in finally, so a failed assertion cannot leave later code
        // pointed at the failing path.
        try {
            EraseBitmapDialog failing = openEraser();
            failing.autoRemoveButton.performClick();
            assertTrue(waitUntil(() -> "Background removal failed".equals(ShadowToast.getTextOfLatestToast())));
            // The background pixel is still white, so the failed request left the dialog's bitmap
            // as it was.
            assertEquals(Color.WHITE, failing.eraseView.getCurrentBitmap().getPixel(5, 5));
            failing.getView().findViewById(R.id.erase_bmp_ok).performClick();
            idle();
        } finally {
            System.setProperty("bcm.server", server);
        }
        // After confirming, the sticker still has its white background.
        assertEquals(Color.WHITE, view.getSelectedSticker().bitmap.getPixel(5, 5));
    }

    // ------------------------------------------------------------------

    /** A 400x200 photo file: a red square on white, placed as the user picks it. */
    private StickerElement addPhoto() throws Exception {
        Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        // Fills x 150..249 and y 50..149, a 100 x 100 red square centred at (200, 100).
        for (int x = 150; x < 250; x++) for (int y = 50; y < 150; y++) b.setPixel(x, y, Color.RED);
        return placePhoto(b);
    }

    private EraseBitmapDialog openEraser() throws Exception {
        // Checks that the eraser slot is showing before the click, so a hidden button fails here
        // rather than later as a missing dialog.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slot_top_eraser).getVisibility());
        activity.findViewById(R.id.btn_top_eraser).performClick();
        idle();
        EraseBitmapDialog dialog = (EraseBitmapDialog) activity.getSupportFragmentManager().findFragmentByTag("eraser");
        assertNotNull(dialog);
        // Waits until the dialog has created its erase view and layout has given it a non-zero
        // width.
        assertTrue(waitUntil(() -> dialog.eraseView != null && dialog.eraseView.getWidth() > 0));
        // the screen draws once, which fits the photo into the view
        ImageEraseView eraser = dialog.eraseView;
        eraser.draw(new Canvas(Bitmap.createBitmap(eraser.getWidth(), eraser.getHeight(), Bitmap.Config.ARGB_8888)));
        assertNotNull(eraser.getImageArea());
        return dialog;
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and the meta state is 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

}
