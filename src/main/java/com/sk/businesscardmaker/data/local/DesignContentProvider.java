/*
 * Serves query, insert, update and delete on the app's SQLite tables through one ContentProvider.
 * onCreate gets the shared DatabaseHelper, creates the LetterSpacingListener singleton if needed
 * and builds one content URI per table. Every operation then resolves the incoming URI to a
 * ColorChangeListener entry through resolveTable and uses that entry's tableName. Unknown URIs
 * give null or 0 instead of an exception, and insert, update and delete notify observers through
 * the content resolver only when they changed rows.
 */
package com.sk.businesscardmaker.data.local;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * Content provider over the app's local database tables.
 */
public class DesignContentProvider extends ContentProvider {

    /**
     * Static and set in onCreate; insert, update and delete use it to reach the content resolver
     * for change notifications.
     */
    public static Context appContext;
    public DatabaseHelper dbHelper;
    /**
     * Holds the uriMatcher and the code-to-entry table that resolveTable reads.
     */
    public LetterSpacingListener uriRegistry;

    // ── Pre-built URIs ───────────────────────────────────────────
    public static Uri userMasterUri;
    public static Uri purchaseItemsUri;
    public static Uri sampleMasterUri;
    public static Uri syncHistoryUri;
    public static Uri reEditUri;
    public static Uri advertiseMasterUri;
    public static Uri projectsUri;

    @Override
    public final boolean onCreate() {
        appContext = getContext();
        // Returning false reports that the provider could not start.
        if (appContext == null) return false;
        dbHelper      = DatabaseHelper.getInstance(appContext);
        LetterSpacingListener registry;
        // Locking on the class keeps concurrent callers from creating two instances.
        synchronized (LetterSpacingListener.class) {
            if (LetterSpacingListener.instance == null) {
                LetterSpacingListener.instance = new LetterSpacingListener(appContext.getApplicationContext());
            }
            registry = LetterSpacingListener.instance;
        }
        uriRegistry = registry;

        // If building a URI throws, that URI and the ones after it stay null, and insert then
        // returns null for their tables; onCreate still returns true.
        try {
            userMasterUri       = com.google.android.play.core.appupdate.c_2.tableUri(appContext, "user_master");
            purchaseItemsUri    = com.google.android.play.core.appupdate.c_2.tableUri(appContext, "tbl_purchase_items");
            sampleMasterUri     = com.google.android.play.core.appupdate.c_2.tableUri(appContext, "Tbl_sample_master");
            syncHistoryUri      = com.google.android.play.core.appupdate.c_2.tableUri(appContext, "sync_history");
            reEditUri           = com.google.android.play.core.appupdate.c_2.tableUri(appContext, "tbl_re_edit");
            advertiseMasterUri  = com.google.android.play.core.appupdate.c_2.tableUri(appContext, "tbl_advertise_master");
            projectsUri         = com.google.android.play.core.appupdate.c_2.tableUri(appContext, "tbl_projects");
        } catch (Exception e) {
            e.getMessage();
        }

        return true;
    }

    // ── Query ────────────────────────────────────────────────────
    @Override
    public final Cursor query(@NonNull Uri uri, String[] projection,
                        String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) return null;

        ColorChangeListener info = resolveTable(uri);
        if (info == null) return null;

        // The table name comes from the resolved entry, never from the URI text, while projection,
        // selection, arguments and sort order pass through unchanged; a query error returns null
        // instead of throwing.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(info.tableName);

        Cursor cursor;
        try {
            cursor = builder.query(
                    db, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
        return cursor;
    }

    // ── Insert ───────────────────────────────────────────────────
    @Override
    public final Uri insert(@NonNull Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) return null;

        ColorChangeListener info = resolveTable(uri);
        if (info == null) return null;

        // Base URI chosen by the table entry's ordinal; ordinal 2 has none
        Uri baseUri;
        // For example, an entry with ordinal 7 picks projectsUri, and a new row id of 42 then
        // yields projectsUri with /42 appended.
        switch (info.ordinal()) {
            case 0:
                baseUri = userMasterUri;          break;
            case 1:
                baseUri = purchaseItemsUri;       break;
            case 3:
                baseUri = sampleMasterUri;        break;
            case 4:
                baseUri = syncHistoryUri;         break;
            case 5:
                baseUri = reEditUri;              break;
            case 6:
                baseUri = advertiseMasterUri;     break;
            case 7:
                baseUri = projectsUri;            break;
            default:
                info.toString();
                baseUri = null;                   break;
        }
        // The check runs before db.insert, so without a base URI no row is written at all.
        if (baseUri == null) return null;

        long rowId = db.insert(info.tableName, null, values);
        // SQLiteDatabase.insert signals failure by returning -1 rather than by throwing.
        if (rowId == -1L) {
            Objects.toString(uri);
            return null;
        }

        Uri result = ContentUris.withAppendedId(baseUri, rowId);
        // Notifies observers of the new row's URI and of ancestor URIs registered for descendants.
        appContext.getContentResolver().notifyChange(result, null);
        return result;
    }

    // ── Update ───────────────────────────────────────────────────
    @Override
    public final int update(@NonNull Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) return 0;

        ColorChangeListener info = resolveTable(uri);
        if (info == null) return 0;

        int count = db.update(info.tableName, values, selection, selectionArgs);
        // Observers are notified on the caller's URI only when rows changed, so an update that
        // matches nothing raises no change event.
        if (count > 0) {
            appContext.getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    // ── Delete ───────────────────────────────────────────────────
    @Override
    public final int delete(@NonNull Uri uri, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) return 0;

        ColorChangeListener info = resolveTable(uri);
        if (info == null) return 0;

        // A null selection deletes every row in the table; as with update, deleting zero rows
        // sends no notification.
        int count = db.delete(info.tableName, selection, selectionArgs);
        if (count > 0) {
            appContext.getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    // ── getType ──────────────────────────────────────────────────
    @Override
    public final String getType(@NonNull Uri uri) {
        ColorChangeListener info = resolveTable(uri);
        // The MIME type comes from the same entry, so an unmatched URI has no type.
        return info != null ? info.mimeType : null;
    }

    // ── Helpers ──────────────────────────────────────────────────
    public final ColorChangeListener resolveTable(Uri uri) {
        // An unmatched URI gives UriMatcher.NO_MATCH (-1), which has no entry, so get returns null
        // and every caller returns null or 0.
        int code = uriRegistry.uriMatcher.match(uri);
        ColorChangeListener info = (ColorChangeListener) ((SparseArray) uriRegistry.tableInfos).get(code);
        if (info == null) Objects.toString(uri);
        return info;
    }
}
