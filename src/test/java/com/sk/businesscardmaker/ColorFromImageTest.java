package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.sk.businesscardmaker.view.ColorButton;
import com.sk.businesscardmaker.view.ImageShowPick;
import com.sk.businesscardmaker.view.ImportedImageList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import colorpicker.ColorPickerHolder;
import gradient.ColorSelection;
import gradient.Gradient;
import gradient.ImageItem;

/**
 * The colour-from-image views: a fill tapped in the strip fills the picker, whose marker samples
 * the colour under it into the holder's selection and colour button; an image set on the picker
 * takes over from the fill.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorFromImageTest {

    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.onTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedFillAndImageAreSampledUnderTheMarker() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImportedImageList list = new ImportedImageList(activity);
        ImageShowPick pick = new ImageShowPick(activity);
        list.items = new ImageItem[]{new ImageItem(Color.RED),
                new ImageItem(new Gradient(new int[]{Color.BLACK, Color.WHITE}, null, Gradient.TYPE_LINEAR))};
        list.setSelectListener(pick);
        ColorPickerHolder holder = new ColorPickerHolder(activity);
        ColorSelection selection = new ColorSelection();
        ColorButton button = new ColorButton(activity);
        holder.selection = selection;
        holder.colorButton = button;
        pick.setListener(holder);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 100));
        root.addView(pick, new LinearLayout.LayoutParams(400, 400));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, list.getWidth());

        // the gradient's cell: the picker shows it whole, the marker in its middle on mid grey
        touch(list, MotionEvent.ACTION_UP, 150, 50);
        assertTrue(list.items[1].selected && !list.items[0].selected);
        int mid = selection.color;
        assertTrue(Integer.toHexString(mid), Color.red(mid) > 100 && Color.red(mid) < 160 && Color.blue(mid) == Color.red(mid));
        assertEquals(mid, button.displayColor);
        // dragged up and left past the edge: held at the corner, on the gradient's black end
        touch(pick, MotionEvent.ACTION_DOWN, 200, 200);
        touch(pick, MotionEvent.ACTION_MOVE, -50, -50);
        assertTrue(Integer.toHexString(selection.color), Color.red(selection.color) < 20);

        touch(list, MotionEvent.ACTION_UP, 50, 50);
        assertEquals(Color.RED, selection.color);

        // an image: fitted, the marker back in the middle, then moved onto its left half
        Bitmap image = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        image.setPixel(0, 0, Color.GREEN);
        image.setPixel(1, 0, Color.BLUE);
        pick.setBitmap(image);
        assertEquals(Color.BLUE, selection.color);
        touch(pick, MotionEvent.ACTION_DOWN, 60, 200);
        assertEquals(Color.GREEN, selection.color);
        assertEquals(Color.GREEN, button.displayColor);
        // once an image is shown, a tap in the strip only moves the highlight
        touch(list, MotionEvent.ACTION_UP, 150, 50);
        assertEquals(Color.GREEN, selection.color);
    }

    @Test
    public void whiteUnderTheMarkerIsPicked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageShowPick pick = new ImageShowPick(activity);
        ColorPickerHolder holder = new ColorPickerHolder(activity);
        ColorSelection selection = new ColorSelection();
        holder.selection = selection;
        holder.colorButton = new ColorButton(activity);
        pick.setListener(holder);
        LinearLayout root = new LinearLayout(activity);
        root.addView(pick, new LinearLayout.LayoutParams(400, 400));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap image = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        pick.setBitmap(image);
        assertEquals(Color.WHITE, selection.color);
    }
}
