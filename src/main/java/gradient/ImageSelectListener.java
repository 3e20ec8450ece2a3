package gradient;

/** Marks the view that shows an ImportedImageList's selected item (ImageShowPick). */
public interface ImageSelectListener {
}
