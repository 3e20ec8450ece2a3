/*
 * Exercises the app's content provider through the real ContentResolver on the projects table URI,
 * then the ProjectDao with a release task run on its executor. setUp empties the table and the
 * record of notified URIs, so every test starts with no rows and no notifications, and the counts
 * asserted below depend on that. Robolectric's shadow resolver records each change notification,
 * which lets the tests show that inserts, updates and deletes that change rows notify observers
 * and those that change nothing do not.
 */
package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.google.android.play.core.appupdate.c_2;
import com.sk.businesscardmaker.data.local.ProjectDao;
import com.sk.businesscardmaker.data.local.ProjectEntity;
import com.sk.businesscardmaker.data.local.ReleaseSessionTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import tasks.EmptyCallback;

/** The manifest's provider over the local database, and the project tasks built on it. */
@RunWith(RobolectricTestRunner.class)
public class DesignContentProviderTest {

    private Application app;
    private ContentResolver resolver;
    private Uri projects;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        projects = c_2.tableUri(app, "tbl_projects");
        // Resets process state before the delete below goes through the provider.
        Screens.newProcess(app);
        // The provider may still hold the last test's database (its helper is a singleton).
        resolver.delete(projects, null, null);
        // Drops the notification caused by the delete above, so a test's first notification is its
        // own.
        shadowOf(resolver).getNotifiedUris().clear();
    }

    @Test
    public void insertQueryUpdateDeleteNotifyObservers() {
        ContentValues values = new ContentValues();
        values.put("project_json", "{}");
        values.put("canvas_width", 1050);
        Uri row = resolver.insert(projects, values);
        // The insert returns the table URI with the new row id appended. Stripping the trailing
        // digits checks the prefix whatever the id is.
        assertEquals("content://com.sk.businesscardmaker.provider/tbl_projects/", row.toString().replaceAll("\\d+$", ""));
        // The insert notifies on the new row's URI, not on the table URI.
        assertEquals(row, shadowOf(resolver).getNotifiedUris().get(0).uri);

        String[] id = {row.getLastPathSegment()};
        values.put("canvas_width", 600);
        // The selection matches on the id column, so exactly one row changes.
        assertEquals(1, resolver.update(projects, values, "id = ?", id));
        try (Cursor cursor = resolver.query(projects, new String[]{"canvas_width"}, "id = ?", id, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(600, cursor.getInt(0));
        }
        assertEquals(1, resolver.delete(projects, "id = ?", id));
        // The insert, the update and the delete each notified once, giving three.
        assertEquals(3, shadowOf(resolver).getNotifiedUris().size());
        // Nothing changed, nothing notified.
        assertEquals(0, resolver.delete(projects, "id = ?", id));
        assertEquals(3, shadowOf(resolver).getNotifiedUris().size());
    }

    @Test
    public void unknownOrReadOnlyTableIsRefused() {
        Uri unknown = c_2.tableUri(app, "no_such_table");
        // A table the provider doesn't know gives null or 0 from each operation rather than
        // throwing.
        assertNull(resolver.query(unknown, null, null, null, null));
        assertNull(resolver.insert(unknown, new ContentValues()));
        assertEquals(0, resolver.delete(unknown, null, null));
        assertNull(resolver.getType(unknown));
        // The one table without a base URI takes no inserts.
        ContentValues values = new ContentValues();
        values.put("name", "tbl_projects");
        assertNull(resolver.insert(c_2.tableUri(app, "sqlite_sequence"), values));
    }

    @Test
    public void unusedDraftIsReleased() throws Exception {
        ProjectDao dao = new ProjectDao(app);
        ProjectEntity draft = new ProjectEntity();
        draft.projectJson = "{\"canvasWidth\":1050}";
        // save returns the new row's id, which the lookups below use.
        int id = dao.save(draft);
        assertEquals("{\"canvasWidth\":1050}", dao.getById(id).projectJson);

        // As the preview does on exit when its draft went unused.
        dao.executor.execute(new ReleaseSessionTask(dao, String.valueOf(id), new EmptyCallback(), 1));
        // The task runs on the dao's executor, not the test thread, so the test polls for up to
        // five seconds until getById returns null.
        assertTrue(Screens.waitUntil(() -> dao.getById(id) == null, 5000));
    }
}
