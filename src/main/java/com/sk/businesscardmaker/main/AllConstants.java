/*
 * Global, mutable holders with no initial values, so every field is null until something assigns
 * it.
 */
package com.sk.businesscardmaker.main;

/** Server addresses the old application class reads from the native keys at start. */
public class AllConstants {
    public static String BASE_URL_POSTER;
    public static String BASE_URL_STICKER;
    public static String BASE_URL_BG;
    public static String BASE_URL;
    public static String stickerURL;
    public static String fURL;
    public static String bgURL;

    /**
     * Each primary address above has a field of the same name with a _BACKUP suffix here.
     */
    public static String BASE_URL_POSTER_BACKUP;
    public static String BASE_URL_STICKER_BACKUP;
    public static String BASE_URL_BG_BACKUP;
    public static String BASE_URL_BACKUP;
    public static String stickerURL_BACKUP;
    public static String fURL_BACKUP;
    public static String bgURL_BACKUP;
}
