package data;

/**
 * Asks a paged list for one of its pages (the tag chips' refresh row).
 */
public interface DatabaseHelper {
    void loadPage(Integer page);
}
