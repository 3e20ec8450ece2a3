package fontlist;

/** A font row tapped in a font list. */
public interface FontClickListener {
    void onFontClicked(String path);
}
