/*
 * Dispatches picker events by the index given at construction and casts the owner to the fragment
 * or view that index serves. onItemClick sends sticker search, frame and background taps to static
 * handlers. Each handler checks that the fragment is still added and decides through isFree or the
 * premium flag whether to hand the item on or show the paywall. onProgressChanged turns the
 * texture slider value into a percent label and a scale. parse reads an SVG from the input field,
 * which the caller must set first, and closes it when done.
 */
package n5;

import android.graphics.Path;
import android.graphics.RectF;
import android.util.Xml;

import androidx.core.graphics.PathParser;
import androidx.fragment.app.Fragment;

import com.sk.businesscardmaker.background.BackgroundFragment;
import com.sk.businesscardmaker.background.BackgroundOptFragment;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.frames.FrameItemFragment;
import com.sk.businesscardmaker.frames.FrameOptFragment;
import com.sk.businesscardmaker.frames.model.FrameItem;
import com.sk.businesscardmaker.inapp.PaywallBottomSheetFragment;
import com.sk.businesscardmaker.networking.model.BgImage;
import com.sk.businesscardmaker.sticker.graphics.SearchStickerFragment;
import com.sk.businesscardmaker.sticker.graphics.StickerOptFragment;

import com.sk.businesscardmaker.view.TextureSelector;

import java.io.InputStream;
import java.util.Arrays;

import cd.PathShape;
import n3.ColorPickerHolder;
import org.xmlpull.v1.XmlPullParser;

import picker.AssetPicker;

/**
 * A tap on a picker result: 8 sticker search result, 21 frame, 26 background. A free item goes back to the
 * editor through the picker; a locked one opens the paywall.
 * 17: TextureSelector's scale slider (1..17) sets the texture scale. Built with (int, boolean) it reads a
 * collage frame SVG from input instead: its viewBox and one path per rect, circle, ellipse,
 * polygon, polyline and path.
 */
public class ItemClickHandler implements gradient.ProgressListener {
    private final Object owner;
    private final int index;
    /**
     * Must be assigned before parse(), which reads it to the end and closes it even when parsing
     * throws.
     */
    public InputStream input;

    public ItemClickHandler(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onProgressChanged(int progress, boolean fromUser) {
        switch (index) {
            // Only index 17 is handled; any other index ignores slider changes. The cast below
            // needs the owner to be a TextureSelector.
            case 17: {
                TextureSelector selector = (TextureSelector) owner;
                // the label shows the scale in %: the slider's value back through progressToScale
                int percent = selector.useCurvedScale
                        ? (int) Math.round(10 + 160 * Math.pow((progress - 1) / 16.0, 0.8))
                        : progress * 10;
                // Curved scale example: progress 1 gives 10, 9 gives 102 and 17 gives 170. Linear
                // example: progress 5 gives 50.
                if (selector.scaleLabel != null) selector.scaleLabel.setValue(percent);
                // The listener gets the percent divided by ten and rounded, never below 1, so 102
                // becomes 10 and 170 becomes 17.
                if (selector.listener != null) selector.listener.onScaleChanged(Math.max(1, Math.round(percent / 10f)));
                break;
            }
        }
    }

    /**
     * Builds a handler with no owner, for SVG parsing through parse().
     */
    public ItemClickHandler(int index, boolean flag) {
        this(null, index);
    }

    public ColorPickerHolder parse() throws Exception {
        ColorPickerHolder result = new ColorPickerHolder();
        XmlPullParser xml = Xml.newPullParser();
        // A null encoding lets the parser take the encoding from the document itself.
        xml.setInput(input, null);
        try {
            for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
                // Only start tags matter; text, end tags and other events are skipped.
                if (e != XmlPullParser.START_TAG) continue;
                Path path = null;
                switch (xml.getName()) {
                    case "svg":
                        String box = xml.getAttributeValue(null, "viewBox");
                        if (box != null) {
                            // The viewBox splits on spaces or commas. "0 0 100 50" gives bounds
                            // from (0,0) to (100,50), because the last two numbers are a width and
                            // height added to the origin.
                            String[] v = box.trim().split("[\\s,]+");
                            float x = Float.parseFloat(v[0]), y = Float.parseFloat(v[1]);
                            result.bounds = new RectF(x, y, x + Float.parseFloat(v[2]), y + Float.parseFloat(v[3]));
                        } else {
                            // Without a viewBox, the width and height attributes give the bounds
                            // at the origin, each 0 when absent.
                            result.bounds = new RectF(0, 0, num(xml, "width"), num(xml, "height"));
                        }
                        break;
                    case "rect":
                        path = new Path();
                        // The rect's right and bottom are x+width and y+height, and any missing
                        // attribute counts as 0.
                        path.addRect(num(xml, "x"), num(xml, "y"), num(xml, "x") + num(xml, "width"),
                                num(xml, "y") + num(xml, "height"), Path.Direction.CW);
                        break;
                    case "circle":
                        path = new Path();
                        path.addCircle(num(xml, "cx"), num(xml, "cy"), num(xml, "r"), Path.Direction.CW);
                        break;
                    case "ellipse":
                        path = new Path();
                        // The oval box runs from centre minus radius to centre plus radius on each
                        // axis.
                        path.addOval(num(xml, "cx") - num(xml, "rx"), num(xml, "cy") - num(xml, "ry"),
                                num(xml, "cx") + num(xml, "rx"), num(xml, "cy") + num(xml, "ry"), Path.Direction.CW);
                        break;
                    case "polygon":
                    case "polyline":
                        String points = xml.getAttributeValue(null, "points");
                        // Prefixing M turns the point list into path data, with the pairs after
                        // the first taken as line segments. Only a polygon gets Z, which closes
                        // the shape.
                        if (points != null) path = PathParser.createPathFromPathData("M" + points.trim() + ("polygon".equals(xml.getName()) ? "Z" : ""));
                        break;
                    case "path":
                        String d = xml.getAttributeValue(null, "d");
                        if (d != null) path = PathParser.createPathFromPathData(d);
                        break;
                }
                // Unhandled tags, and shapes without points or d, leave path null and add nothing.
                if (path != null) result.shapes.add(new PathShape(path));
            }
        } finally {
            input.close();
        }
        // A document with no svg tag gets empty bounds instead of null.
        if (result.bounds == null) result.bounds = new RectF();
        return result;
    }

    private static float num(XmlPullParser xml, String name) {
        String v = xml.getAttributeValue(null, name);
        if (v == null) return 0f;
        // Every character other than digits, dot, e, E, plus and minus is stripped, so "12px"
        // reads as 12 and "50%" as 50.
        return Float.parseFloat(v.replaceAll("[^0-9.eE+-]", ""));
    }

    public void onItemClick(Object item, String imagePath, int position) {
        // Any other index ignores the tap. Each case casts owner and item to its own types.
        switch (index) {
            case 8:
                onSearchResult((SearchStickerFragment) owner, (BgImage) item, imagePath);
                break;
            case 21:
                onFrame((FrameItemFragment) owner, (FrameItem) item);
                break;
            case 26:
                onBackground((BackgroundFragment) owner, (BgImage) item, imagePath, position);
                break;
        }
    }

    private static void onFrame(FrameItemFragment f, FrameItem frame) {
        // Taps on a detached fragment, or on one not hosted by the frame picker, are dropped.
        if (!f.isAdded() || !(f.getParentFragment() instanceof FrameOptFragment)) {
            return;
        }
        // A premium frame goes through only after the ad-free purchase; the string passed to the
        // paywall names where it was opened from.
        if (frame.isPremium && !SessionManager.getInstance().isAdFreePurchased()) {
            PaywallBottomSheetFragment.showIfAbsent(f.requireActivity().getSupportFragmentManager(), "frames_picker_pro_button");
            return;
        }
        ((FrameOptFragment) f.getParentFragment()).finishWithFrame(frame);
    }

    private static void onSearchResult(SearchStickerFragment f, BgImage item, String imagePath) {
        if (imagePath == null || imagePath.isEmpty() || !f.isAdded()) {
            return;
        }
        // The path and id are stored before the free check, so they stay set even when the paywall
        // opens instead.
        f.selectedImagePath = imagePath;
        f.unusedStringK = String.valueOf(item.getImgId());
        Fragment parent = f.getParentFragment();
        // A free item whose parent is not a StickerOptFragment matches neither branch, and nothing
        // more happens.
        if (isFree(item) && parent instanceof StickerOptFragment) {
            ((StickerOptFragment) parent).pickImage();
        } else if (!isFree(item)) {
            PaywallBottomSheetFragment.showIfAbsent(f.requireActivity().getSupportFragmentManager(), "sticker_pro");
        }
    }

    private static void onBackground(BackgroundFragment f, BgImage item, String imagePath, int position) {
        // A second tap within half a second is ignored.
        if (imagePath == null || imagePath.isEmpty() || f.loadScheduled || !f.canLoad()) {
            return;
        }
        // The event is reported and the fields are set before the option fragment lookup, so they
        // stay set even when it is null and nothing is picked.
        f.onIndexedEvent(position, item);
        f.bgImage = item;
        f.sessionToken = String.valueOf(item.getImgId());
        f.pendingNavigationUri = imagePath;
        BackgroundOptFragment opt = f.getOptFragment();
        if (opt == null) {
            return;
        }
        // The fragment-wide isFree flag unlocks every item; without it, the item's own check
        // decides.
        if (f.isFree || isFree(item)) {
            AssetPicker.pick(f.requireActivity(), "asset_select", opt::applyPendingBackground);
        } else {
            PaywallBottomSheetFragment.showIfAbsent(f.requireActivity().getSupportFragmentManager(), "background_pro");
        }
    }

    private static boolean isFree(BgImage item) {
        SessionManager session = SessionManager.getInstance();
        // An item is free when the ad-free purchase is active, when its free flag equals 1, or
        // when its id as a string is in the session's free id list. A null flag or a null list
        // counts as not free.
        if (session.isAdFreePurchased() || (item.getIsFree() != null && item.getIsFree() == 1)) {
            return true;
        }
        String[] freeIds = session.getStickerFreeIds();
        return freeIds != null && Arrays.asList(freeIds).contains(String.valueOf(item.getImgId()));
    }
}
