package fontlist;

/** A row of the font list: a font (type 0) or a section header (type 1). */
public class FontItem {
    public String name;
    public String path;
    public int type;

    public FontItem(String name, String path, int type) {
        this.name = name;
        this.path = path;
        this.type = type;
    }
}
