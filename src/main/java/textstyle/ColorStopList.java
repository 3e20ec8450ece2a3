/*
 * add cuts every existing span to make room before appending the new one, so list order is
 * insertion order, not text order. clipRange and remove do the same as removeRange, and snapshot
 * and c do the same as copy.
 */
package textstyle;

import download.DownloadManager;
import element.Fonts;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The span list of a text: font, colour or style ranges. A new span wins over the ranges it
 * overlaps. Saved as a JSON array string (toString / fromJson).
 */
public class ColorStopList {

    public final ArrayList<FontSpan> spans = new ArrayList<>();

    public void add(FontSpan span) {
        // Empty and reversed ranges are dropped without changing the list.
        if (span.range.end <= span.range.start) return;
        removeRange(span.range.start, span.range.end);
        spans.add(span);
    }

    /** Cuts [start, end) out of every span, splitting the ones that cross it. */
    public void removeRange(int start, int end) {
        ArrayList<FontSpan> kept = new ArrayList<>();
        for (FontSpan s : spans) {
            // Ranges are half-open, so a span that ends exactly at start, or starts exactly at
            // end, only touches the cut and is kept whole.
            if (s.range.end <= start || s.range.start >= end) {
                kept.add(s);
                continue;
            }
            // Example: removing [4, 6) from span [2, 10) leaves [2, 4) and [6, 10). A span lying
            // wholly inside the cut disappears.
            if (s.range.start < start) kept.add(s.copy(s.range.start, start));
            if (s.range.end > end) kept.add(s.copy(end, s.range.end));
        }
        spans.clear();
        spans.addAll(kept);
    }

    public void clipRange(int start, int end) {
        removeRange(start, end);
    }

    public void remove(int start, int end) {
        removeRange(start, end);
    }

    public boolean contains(int index) {
        for (FontSpan s : spans) {
            if (index >= s.range.start && index < s.range.end) return true;
        }
        return false;
    }

    public boolean isEmpty() {
        return spans.isEmpty();
    }

    public ColorStopList copy() {
        ColorStopList list = new ColorStopList();
        // Each span is copied through FontSpan.copy, so changing a copied range leaves this list
        // alone.
        for (FontSpan s : spans) list.spans.add(s.copy(s.range.start, s.range.end));
        return list;
    }

    public ColorStopList snapshot() {
        return copy();
    }

    public ColorStopList c() {
        return copy();
    }

    @Override
    public String toString() {
        JSONArray array = new JSONArray();
        try {
            for (FontSpan s : spans) {
                JSONObject o = new JSONObject();
                o.put("start", s.range.start);
                o.put("end", s.range.end);
                // Only the font's path is written, and fromJson loads the typeface again from it.
                // A span with neither colour nor font keeps just its range.
                if (s.color != null) o.put("color", (int) s.color);
                if (s.font != null && s.font.path != null) o.put("font", s.font.path);
                array.put(o);
            }
        } catch (Exception e) {
            // values are plain numbers and strings
        }
        return array.toString();
    }

    /** Reads toString()'s form; null or unreadable gives null. */
    public static ColorStopList fromJson(String json) {
        // Empty text and the literal "null" count as no list, the same as null.
        if (json == null || json.isEmpty() || "null".equals(json)) return null;
        try {
            JSONArray array = new JSONArray(json);
            ColorStopList list = new ColorStopList();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // A missing start or end reads as 0, which can give an empty span.
                FontSpan s = new FontSpan(o.optInt("start"), o.optInt("end"));
                if (o.has("color")) s.color = o.optInt("color");
                if (o.has("font")) s.font = new DownloadManager(o.optString("font"), Fonts.get(o.optString("font")), false);
                list.spans.add(s);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
