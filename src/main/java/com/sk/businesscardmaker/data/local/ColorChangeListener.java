package com.sk.businesscardmaker.data.local;

/**
 * The tables DesignContentProvider serves. The order is fixed: DesignContentProvider.insert picks
 * each table's base URI by ordinal.
 */
public enum ColorChangeListener {
    USER_MASTER("user_master"),
    PURCHASE_ITEMS("tbl_purchase_items"),
    // SQLite's own AUTOINCREMENT counters: readable, never inserted into, so it has no base URI.
    SEQUENCE("sqlite_sequence"),
    SAMPLE_MASTER("Tbl_sample_master"),
    SYNC_HISTORY("sync_history"),
    RE_EDIT("tbl_re_edit"),
    ADVERTISE_MASTER("tbl_advertise_master"),
    PROJECTS("tbl_projects");

    public final String tableName;
    public final String mimeType;

    ColorChangeListener(String tableName) {
        this.tableName = tableName;
        this.mimeType = "vnd.android.cursor.dir/vnd.businesscardmaker." + tableName;
    }
}
