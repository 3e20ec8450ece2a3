package device;

/**
 * Holder of the user's country code, read once from the phone network or the locale and sent
 * with sticker searches. MainApplication fills the same slot through tag.
 */
public class DownloadCallback {
    public static DownloadCallback instance;
    public Object countryCode = "";
    public Object context;
}
