/*
 * Checks HomeActivity's Projects tab against projects written through ProjectDao: which saved
 * projects are listed and in what order, opening one in EditorActivity, deleting by long press,
 * and refreshing after a save made while the tab was hidden. setUp opens home through Screens and
 * empties tbl_projects through the content resolver, because the database can outlive a test.
 * saveProject writes an entity the way the editor does and waits 5 ms so that updated_at values
 * differ, which the newest-first order depends on. openTab taps the nav item, runs 300 ms and
 * returns the grid.
 */
package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.appupdate.c_2;
import com.sk.businesscardmaker.data.local.ProjectDao;
import com.sk.businesscardmaker.data.local.ProjectEntity;
import com.sk.businesscardmaker.editor.EditorActivity;
import com.sk.businesscardmaker.ui.main.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Projects tab of HomeActivity: saved designs, newest first; tap reopens, long press deletes. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsTabTest {
    private HomeActivity home;
    private ProjectDao dao;

    @Before
    public void setUp() throws Exception {
        home = Screens.openHome();
        Application app = RuntimeEnvironment.getApplication();
        dao = new ProjectDao(app);
        // The provider may still hold the last test's database (its helper is a singleton).
        app.getContentResolver().delete(c_2.tableUri(app, "tbl_projects"), null, null);
    }

    @Test
    public void savedProjectIsListedNewestFirstAndOpensInEditor() throws Exception {
        saveProject("/tmp/older.png", 600, 1050);
        int id = saveProject("/tmp/export.png", 1050, 600);
        // A project with a null thumbnail path is a draft; of the three saves only two may be
        // listed.
        saveProject(null, 500, 500); // a preview's draft: not listed

        RecyclerView grid = openTab();
        assertTrue(Screens.waitUntil(() -> grid.getAdapter().getItemCount() == 2, 5000));
        // The extra 100 ms lets the grid lay out rows, because findViewHolderForAdapterPosition
        // gives null for a row that has not been laid out.
        Screens.runFor(100);
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        // Position 0 holds the last listed save, 1050 × 600, which shows newest-first order; the
        // size text uses the × sign and a px suffix.
        assertEquals("1050 × 600 px", ((TextView) first.findViewById(R.id.txt_project_size)).getText().toString());

        first.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
        // The editor is opened with the id that dao.save returned, in the project_id extra.
        assertEquals(id, started.getIntExtra("project_id", -1));
    }

    @Test
    public void longPressDeletesAfterConfirmAndShowsEmptyState() throws Exception {
        int id = saveProject("/tmp/export.png", 1080, 1080);
        RecyclerView grid = openTab();
        assertTrue(Screens.waitUntil(() -> grid.getAdapter().getItemCount() == 1, 5000));
        Screens.runFor(100);

        // The long press must open a confirmation dialog, and only its positive button deletes.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((AlertDialog) Screens.topDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View empty = home.findViewById(R.id.layout_projects_empty);
        assertTrue(Screens.waitUntil(() -> grid.getAdapter().getItemCount() == 0 && empty.getVisibility() == View.VISIBLE, 5000));
        // The row has to be gone from the table as well as from the grid.
        assertNull(dao.getById(id));
    }

    @Test
    public void projectSavedWhileTabHiddenShowsWhenTabReturns() throws Exception {
        RecyclerView grid = openTab();
        View empty = home.findViewById(R.id.layout_projects_empty);
        assertTrue(Screens.waitUntil(() -> empty.getVisibility() == View.VISIBLE, 5000));
        // Switching to the Create tab hides Projects, so the next save happens while the list is
        // not shown.
        home.findViewById(R.id.nav_create).performClick();
        Screens.runFor(300);

        saveProject("/tmp/export.png", 300, 200);
        openTab();
        assertTrue(Screens.waitUntil(() -> grid.getAdapter().getItemCount() == 1 && empty.getVisibility() == View.GONE, 5000));
    }

    private RecyclerView openTab() throws InterruptedException {
        home.findViewById(R.id.nav_projects).performClick();
        Screens.runFor(300);
        return home.findViewById(R.id.recycler_projects);
    }

    /** As the editor saves after an export. */
    private int saveProject(String exportPath, int width, int height) throws InterruptedException {
        ProjectEntity project = new ProjectEntity();
        // The JSON holds the same canvas size as the width and height fields.
        project.projectJson = "{\"canvasWidth\":" + width + ",\"canvasHeight\":" + height + "}";
        project.thumbnailPath = exportPath;
        project.canvasWidth = width;
        project.canvasHeight = height;
        int id = dao.save(project);
        Thread.sleep(5); // distinct updated_at
        return id;
    }
}
