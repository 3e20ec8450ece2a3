package brandkit;

/**
 * The background catalog the background picker opens on (0: its search page); the brand kit
 * sets it before opening the picker.
 */
public final class BrandKitDialogs {
    public static int selectedCatalogId = 0;

    private BrandKitDialogs() {
    }
}
