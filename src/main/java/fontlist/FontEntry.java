package fontlist;

/** A font of a horizontal font strip. */
public class FontEntry {
    public String name;
    public String path;
    /** A bundled font (under assets fonts/) rather than the user's. */
    public boolean isStatic;

    public FontEntry(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public FontEntry(String name, String path, boolean isStatic) {
        this(name, path);
        this.isStatic = isStatic;
    }
}
