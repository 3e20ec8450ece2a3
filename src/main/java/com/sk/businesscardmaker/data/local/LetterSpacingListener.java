package com.sk.businesscardmaker.data.local;

import android.content.Context;
import android.content.UriMatcher;
import android.util.SparseArray;

import com.google.android.play.core.appupdate.c_2;

/** Maps DesignContentProvider's table URIs to their tables; the match code is the table's ordinal. */
public class LetterSpacingListener {

    /** Shared registry; DesignContentProvider creates it under the class lock. */
    public static LetterSpacingListener instance;

    public final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    public final SparseArray<ColorChangeListener> tableInfos = new SparseArray<>();

    public LetterSpacingListener(Context context) {
        for (ColorChangeListener table : ColorChangeListener.values()) {
            uriMatcher.addURI(c_2.tableUri(context, table.tableName).getAuthority(), table.tableName, table.ordinal());
            tableInfos.put(table.ordinal(), table);
        }
    }
}
