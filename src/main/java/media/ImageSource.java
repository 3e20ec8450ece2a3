package media;

import org.json.JSONObject;

/**
 * Where an image comes from: kind 1 a file path, kind 2 an asset path. resolve() gives the source
 * to read, isValid() whether there is one. Saved as JSON (toJson / fromJson).
 */
public class ImageSource {

    public static final int KIND_FILE = 1;
    public static final int KIND_ASSET = 2;

    public int kind;
    public String path;
    // an asset folder: its first image is the one shown
    public boolean isFolder;

    /** No image (a cleared texture). */
    public ImageSource() {
    }

    public ImageSource(int kind, String path) {
        this.kind = kind;
        this.path = path;
    }

    /** An asset URL is an asset; a path starting with "file:" or "/" is a file; anything else is an asset name. */
    public static ImageSource of(String path) {
        if (path == null) return new ImageSource(0, null);
        if (path.startsWith("file:///android_asset/")) return new ImageSource(KIND_ASSET, path.substring(22));
        if (path.startsWith("file://")) return new ImageSource(KIND_FILE, path.substring(7));
        if (path.startsWith("/")) return new ImageSource(KIND_FILE, path);
        return new ImageSource(KIND_ASSET, path);
    }

    public ImageSource resolve() {
        return this;
    }

    public boolean isValid() {
        return (kind == KIND_FILE || kind == KIND_ASSET) && path != null && !path.isEmpty();
    }

    public ImageSource getSource() {
        return this;
    }

    public String toJson() {
        try {
            JSONObject o = new JSONObject();
            o.put("kind", kind);
            o.put("path", path);
            return o.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static ImageSource fromJson(String json) {
        if (json == null || json.isEmpty()) return null;
        try {
            JSONObject o = new JSONObject(json);
            return new ImageSource(o.optInt("kind"), o.optString("path", null));
        } catch (Exception e) {
            return null;
        }
    }
}
