package com.sk.businesscardmaker.ui.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.appupdate.c_2;
import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.data.local.ProjectDao;
import com.sk.businesscardmaker.data.local.ProjectEntity;
import com.sk.businesscardmaker.editor.EditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** The Projects tab as HomeActivity shows it: in fragment_container under the tag "fragment_projects". */
@RunWith(RobolectricTestRunner.class)
public class ProjectsFragmentTest {

    private AppCompatActivity activity;
    private ProjectDao dao;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.fragment_container);
        activity.setContentView(container);
        dao = new ProjectDao(activity);
        // The database helper is a process-wide singleton, so rows outlive a test.
        activity.getContentResolver().delete(c_2.i(activity, "tbl_projects"), null, null);
    }

    @Test
    public void savedProjectIsListedAndOpensInEditor() throws Exception {
        int id = saveProject("/tmp/export.png", 1050, 600);
        saveProject(null, 500, 500); // a preview's draft: not listed

        ProjectsFragment fragment = show();
        RecyclerView grid = fragment.getView().findViewById(R.id.recycler_projects);
        assertTrue(waitUntil(() -> grid.getAdapter().getItemCount() == 1));
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        View item = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1050 × 600 px", ((TextView) item.findViewById(R.id.txt_project_size)).getText().toString());

        item.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra("project_id", -1));
    }

    @Test
    public void longPressDeletesAfterConfirmAndShowsEmptyState() throws Exception {
        int id = saveProject("/tmp/export.png", 1080, 1080);
        ProjectsFragment fragment = show();
        RecyclerView grid = fragment.getView().findViewById(R.id.recycler_projects);
        assertTrue(waitUntil(() -> grid.getAdapter().getItemCount() == 1));
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);

        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View empty = fragment.getView().findViewById(R.id.layout_projects_empty);
        assertTrue(waitUntil(() -> grid.getAdapter().getItemCount() == 0 && empty.getVisibility() == View.VISIBLE));
        assertNull(dao.getById(id));
    }

    @Test
    public void projectSavedWhileTabHiddenShowsWhenTabReturns() throws Exception {
        ProjectsFragment fragment = show();
        View empty = fragment.getView().findViewById(R.id.layout_projects_empty);
        assertTrue(waitUntil(() -> empty.getVisibility() == View.VISIBLE));
        activity.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();

        saveProject("/tmp/export.png", 300, 200);
        activity.getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
        RecyclerView grid = fragment.getView().findViewById(R.id.recycler_projects);
        assertTrue(waitUntil(() -> grid.getAdapter().getItemCount() == 1 && empty.getVisibility() == View.GONE));
    }

    private ProjectsFragment show() {
        ProjectsFragment fragment = new ProjectsFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment, "fragment_projects").commitNow();
        return fragment;
    }

    /** As the editor saves after an export. */
    private int saveProject(String exportPath, int width, int height) {
        ProjectEntity project = new ProjectEntity();
        project.projectJson = "{\"canvasWidth\":" + width + ",\"canvasHeight\":" + height + "}";
        project.thumbnailPath = exportPath;
        project.canvasWidth = width;
        project.canvasHeight = height;
        return dao.save(project);
    }

    private static boolean waitUntil(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
