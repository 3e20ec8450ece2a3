/*
 * A mutable half-open range plus an optional font and colour. copy makes an independent span for a
 * new range.
 */
package textstyle;

import download.DownloadManager;

/**
 * One styled range [start, end) of a text: a font, a colour, or (neither) a plain style range.
 */
public class FontSpan {

    public static class Range {
        public int start;
        public int end;

        public Range(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    public final Range range;
    public DownloadManager font;
    public Integer color;

    public FontSpan(int start, int end) {
        this.range = new Range(start, end);
    }

    public FontSpan(int start, int end, DownloadManager font) {
        this(start, end);
        this.font = font;
    }

    public FontSpan(int start, int end, int color) {
        this(start, end);
        this.color = color;
    }

    public FontSpan copy(int start, int end) {
        FontSpan s = new FontSpan(start, end);
        // The font holder is rebuilt from its path, typeface and flag, so the copy does not share
        // that object. The colour is an immutable Integer and can be shared.
        s.font = font != null ? new DownloadManager(font.path, font.typeface, font.flag) : null;
        s.color = color;
        return s;
    }
}
