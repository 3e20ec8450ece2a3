package fontlist;

/** The parent of the font list tabs (FontDialogFragment). */
public interface FontSelectCallback {
}
