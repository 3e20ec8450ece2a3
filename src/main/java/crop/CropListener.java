package crop;

/** Set on the crop preview; the preview reaches its dialog through it to show the new size. */
public interface CropListener {
}
