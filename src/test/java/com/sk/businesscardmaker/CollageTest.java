/*
 * Covers the collage flow on a 360 by 720 dp xhdpi screen. The Create tab's size chooser opens
 * CollageMakerActivity with a ratio, and the maker turns that ratio's SVG frames into slots.
 * Photos from the gallery or the background picker fill the slots, and Next starts EditorActivity
 * with a collage_json that describes the frame and slots. The editor is rendered to check that
 * each photo sits in its slot, and a slot with a server URL is fetched. A last test checks that
 * duplicate slot shapes are pruned to one.
 */
package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sk.businesscardmaker.editor.EditorActivity;
import com.sk.businesscardmaker.ui.create.CollageMakerActivity;
import com.sk.businesscardmaker.ui.create.CollageSizeSelectionFragment;
import com.sk.businesscardmaker.ui.main.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import ke.SlotState;

/** The collage: size chooser from the Create tab, frame slots from the shipped SVGs, photos into slots, Next. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class CollageTest {

    /**
     * The square size button carries the ratio "1080:1080" as its tag, and the same string goes
     * out as the "ratio" extra. Closing the chooser removes its fragment and leaves the create
     * fragment visible.
     */
    @Test
    public void socialMediaTabOpensTheSizeChooserWhoseButtonOpensTheMaker() throws Exception {
        HomeActivity home = Screens.openHome();
        home.findViewById(R.id.nav_create).performClick();
        // Each click gets 300 ms of Screens.runFor before the next lookup, so its fragment change
        // has settled.
        Screens.runFor(300);
        home.findViewById(R.id.tab_social_media).performClick();
        Screens.runFor(300);
        Fragment chooser = home.getSupportFragmentManager().findFragmentByTag("fragment_collage_size");
        assertTrue(chooser instanceof CollageSizeSelectionFragment);
        assertTrue(chooser.isVisible());

        View square = chooser.getView().findViewById(R.id.size_btn1);
        assertEquals("1080:1080", square.getTag());
        square.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(CollageMakerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1080:1080", started.getStringExtra("ratio"));

        chooser.getView().findViewById(R.id.btn_close).performClick();
        Screens.runFor(300);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("fragment_collage_size"));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("fragment_create").isVisible());
    }

    @Test
    public void framesBecomeSlotsPhotosFillThemAndNextOpensTheEditor() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageMakerActivity.class).putExtra("ratio", "1080:1080");
        CollageMakerActivity maker = Robolectric.buildActivity(CollageMakerActivity.class, intent).setup().visible().get();
        Screens.runFor(300);
        // sorted by the number in the name
        assertEquals("customSvg/1080_1080/1.svg", maker.frameAdapter.items.get(0));
        // With numeric order the first three entries are 1, 2 and 10, so 10.svg is third. Plain
        // text order would put it second.
        assertEquals("customSvg/1080_1080/10.svg", maker.frameAdapter.items.get(2));
        assertEquals(2, maker.slots.size());
        assertTrue(maker.slots.get(0).x < maker.slots.get(1).x);

        // Next with no photo does nothing
        maker.nextButton.performClick();
        assertNull(shadowOf(maker).getNextStartedActivity());

        // a gallery photo into the left slot
        maker.slots.get(0).view.performClick();
        Screens.runFor(100);
        Screens.topDialog().findViewById(R.id.action_pick_gallery).performClick();
        // The gallery choice must start an ACTION_GET_CONTENT request. The test answers it with a
        // file URI for a red 30 by 30 PNG.
        ShadowActivity.IntentForResult pick = shadowOf(maker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(maker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(Color.RED))));
        Screens.runFor(100);
        SlotState left = maker.slots.get(0);
        assertTrue(left.filled);
        // The slot's path points into collage_inputs, not at the temp file that was handed in.
        assertTrue(left.imagePath.contains("collage_inputs"));
        assertEquals(View.VISIBLE, left.adjustImage.getVisibility());
        assertEquals(View.GONE, maker.slotHintText.getVisibility());
        // a long press on the placed photo offers the sources again
        assertNull(Screens.topDialog());
        long t = android.os.SystemClock.uptimeMillis();
        left.adjustImage.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        // Idling the main looper for 800 ms while the finger is still down triggers the long
        // press, which opens the source dialog again. The ACTION_UP and the cancel click then
        // close it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        assertNotNull(Screens.topDialog());
        left.adjustImage.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 800, android.view.MotionEvent.ACTION_UP, 20, 20, 0));
        Screens.topDialog().findViewById(R.id.action_pick_cancel).performClick();
        Screens.runFor(100);

        // a background into the right slot
        maker.slots.get(1).view.performClick();
        Screens.runFor(100);
        Screens.topDialog().findViewById(R.id.action_pick_background).performClick();
        pick = shadowOf(maker).getNextStartedActivityForResult();
        // The background picker starts with is_come_from_collage_grid_tool set in its bundle, and
        // its img_path result becomes the right slot's path unchanged.
        assertTrue(pick.intent.getBundleExtra("bundle").getBoolean("is_come_from_collage_grid_tool"));
        String bg = photo(Color.BLUE).getPath();
        shadowOf(maker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("img_path", bg));
        Screens.runFor(100);
        assertEquals(bg, maker.slots.get(1).imagePath);

        // another frame: the photos go to the nearest new slots (top and bottom)
        maker.frameAdapter.items.get(1);
        ((androidx.recyclerview.widget.RecyclerView) maker.findViewById(R.id.recycler_frames))
                .findViewHolderForAdapterPosition(1).itemView.performClick();
        Screens.runFor(300);
        // After switching to the frame at position 1 there are still two slots, and both stay
        // filled. The later collage_json names 2.svg as the frame.
        assertEquals(2, maker.slots.size());
        assertTrue(maker.slots.get(0).filled && maker.slots.get(1).filled);

        maker.nextButton.performClick();
        Intent editor = shadowOf(maker).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // canvas_width follows the 1080 ratio. Slot 0 must carry a mask_path to an existing file,
        // and slot 1 must carry a path.
        assertEquals(1080, editor.getIntExtra("canvas_width", 0));
        JSONObject json = new JSONObject(editor.getStringExtra("collage_json"));
        assertEquals("customSvg/1080_1080/2.svg", json.getString("frame_asset"));
        JSONArray slots = json.getJSONArray("slots");
        assertEquals(2, slots.length());
        assertTrue(new File(slots.getJSONObject(0).getString("mask_path")).exists());
        assertNotNull(slots.getJSONObject(1).getString("path"));

        // the editor shows both photos in their slots: red on top, blue below
        EditorActivity edit = Robolectric.buildActivity(EditorActivity.class, editor).setup().visible().get();
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s of wall time, running the looper 50 ms per round, until the editor
        // view exists and the launch placeholder is GONE.
        while (System.currentTimeMillis() < end && (edit.getLogoEditorView() == null
                || edit.findViewById(R.id.launch_placeholder).getVisibility() != View.GONE)) {
            Screens.runFor(50);
        }
        Bitmap page = edit.getLogoEditorView().renderToBitmap(1f);
        // At scale 1 the square page is 1080 px wide, so x 540 is its centre line. y 300 falls in
        // the top slot and y 800 in the bottom one.
        assertEquals(Color.RED, page.getPixel(540, 300));
        assertEquals(Color.BLUE, page.getPixel(540, 800));

        // a server background in a slot is fetched by the editor
        JSONObject server = new JSONObject(editor.getStringExtra("collage_json"));
        // StandInServer.start() returns a base URL. The second slot's path is replaced with an
        // image URL under it, and a new editor is built from the edited JSON.
        server.getJSONArray("slots").getJSONObject(1).put("path", standin.StandInServer.start() + "images/backgrounds/b4101.png");
        edit = Robolectric.buildActivity(EditorActivity.class, new Intent(editor).putExtra("collage_json", server.toString())).setup().visible().get();
        end = System.currentTimeMillis() + 5000;
        element.FrameSlot slot = null;
        // The loop waits until the first frame's second slot has an imageElement. A width of 320,
        // not the 30 px of the test photos, shows the server image was loaded.
        while (System.currentTimeMillis() < end && (slot == null || slot.imageElement == null)) {
            Screens.runFor(50);
            if (edit.getLogoEditorView() != null && !edit.getLogoEditorView().getFrames().isEmpty()) {
                slot = edit.getLogoEditorView().getFrames().get(0).slots.get(1);
            }
        }
        assertEquals(320, slot.imageElement.bitmap.getWidth());
    }

    @Test
    public void aFrameShapeDrawnTwiceStaysOneSlot() {
        // Two shapes with equal 400 by 400 boxes and paths, the second built from copies, must
        // prune to one for a 1080 by 1080 frame. This shows that separate but equal objects count
        // as the same shape.
        android.graphics.RectF box = new android.graphics.RectF(100, 100, 500, 500);
        android.graphics.Path path = new android.graphics.Path();
        path.addRect(box, android.graphics.Path.Direction.CW);
        java.util.ArrayList<ke.SlotShape> shapes = new java.util.ArrayList<>();
        shapes.add(new ke.SlotShape(box, path));
        shapes.add(new ke.SlotShape(new android.graphics.RectF(box), new android.graphics.Path(path)));
        assertEquals(1, CollageMakerActivity.pruneSlotShapes(1080, 1080, shapes).size());
    }

    private static File photo(int color) throws Exception {
        // Writes a solid 30 by 30 PNG of one colour to a new temp file, which the tests use as a
        // picked photo.
        Bitmap b = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
