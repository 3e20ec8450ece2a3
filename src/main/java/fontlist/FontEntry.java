package fontlist;

/** A font of the horizontal font strip. */
public class FontEntry {
    public String name;
    public String path;

    public FontEntry(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
