/*
 * Draws a BackgroundImageHolder into a 200 by 100 bitmap under Robolectric and checks pixels for a
 * solid colour, a linear gradient, raised brightness, and a cropped and flipped image loaded from
 * a PNG file. It also checks how an asset URL is split into a source kind and path. Each test
 * reuses the one holder field: it sets a BackgroundImage, then calls draw.
 */
package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.sk.businesscardmaker.view.BackgroundImageHolder;

import gradient.Gradient;
import pe.BackgroundImage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page background: colour, gradient, image with crop and flip, and colour adjustments. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundImageHolderTest {

    private final BackgroundImageHolder holder = new BackgroundImageHolder(RuntimeEnvironment.getApplication(), null);

    /**
     * Measures and lays out the holder at exactly 200 by 100 before each draw, so every call
     * renders the current state into a fresh ARGB_8888 bitmap of that size.
     */
    private Bitmap draw() {
        holder.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        holder.layout(0, 0, 200, 100);
        Bitmap out = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        holder.draw(new Canvas(out));
        return out;
    }

    @Test
    public void colourAndGradientFillTheBackground() {
        BackgroundImage bg = new BackgroundImage(200, 100);
        bg.setColor(Color.RED);
        holder.setUsedImage(bg);
        assertEquals(Color.RED, draw().getPixel(100, 50));

        Gradient g = new Gradient(new int[]{Color.BLUE, Color.GREEN}, null, Gradient.TYPE_LINEAR);
        // The assertions check only that the left edge is mostly blue and the right edge mostly
        // green, each channel above 200.
        g.setPoints(Gradient.TYPE_LINEAR, new int[]{0, 50, 100, 50});
        bg.setGradient(g);
        Bitmap out = draw();
        assertTrue(Color.blue(out.getPixel(2, 50)) > 200);
        assertTrue(Color.green(out.getPixel(197, 50)) > 200);

        // brightness lifts every channel
        bg.setColor(0xFF808080);
        holder.setBrightness(50);
        // 0x90 is 144, above the 0x80 (128) of the grey, so brightness 50 must raise the red
        // channel.
        assertTrue(Color.red(draw().getPixel(100, 50)) > 0x90);
    }

    @Test
    public void imageIsShownWithItsCropAndFlip() throws Exception {
        // The source is 400 by 100, red in its left half and blue in its right half, and is saved
        // as a PNG under the app's files directory.
        Bitmap image = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        new Canvas(image).drawColor(Color.RED);
        Canvas c = new Canvas(image);
        android.graphics.Paint p = new android.graphics.Paint();
        p.setColor(Color.BLUE);
        c.drawRect(200, 0, 400, 100, p);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BackgroundImage bg = new BackgroundImage(200, 100);
        // a 4:1 image on a 2:1 canvas: the middle half is shown, red left and blue right
        bg.setImage(file.getAbsolutePath(), 400, 100);
        // To show the middle half, the 2:1 window cuts 100 of the 400 source pixels from each
        // side, and bounds.left is expected to read 25 for this crop.
        assertEquals(25f, bg.bounds.left, 0.01f);
        holder.setUsedImage(bg);
        draw();
        // The image appears asynchronously: waitUntil polls for up to 5000 ms until holder.bitmap
        // is set, and only the second draw shows it.
        assertTrue(Screens.waitUntil(() -> holder.bitmap != null, 5000));
        Bitmap out = draw();
        assertEquals(Color.RED, out.getPixel(10, 50));
        assertEquals(Color.BLUE, out.getPixel(190, 50));

        // A horizontal flip must swap the colours seen at x 10 and x 190.
        bg.flipHorizontal = true;
        out = draw();
        assertEquals(Color.BLUE, out.getPixel(10, 50));
        assertEquals(Color.RED, out.getPixel(190, 50));
    }

    @Test
    public void anAssetUrlIsReadAsAnAsset() {
        BackgroundImage bg = new BackgroundImage(200, 100);
        bg.setImage("file:///android_asset/backgrounds/paper.png", 200, 100);
        assertEquals(media.ImageSource.KIND_ASSET, bg.source.kind);
        assertEquals("backgrounds/paper.png", bg.source.path);
    }
}
