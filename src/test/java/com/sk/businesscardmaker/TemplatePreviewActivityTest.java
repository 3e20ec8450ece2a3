/*
 * Opens the template preview on a PosterThumbFull built in the test and checks its pages, its
 * draft project and where Edit leads. The helper template builds thumbnail URLs on the base
 * address StandInServer.start() returned. It always sets the back thumb, adds a front thumb only
 * for two-sided templates, and marks premium ones with paid = 1. Tests wait for the Edit button to
 * become enabled, then check the outcome: the editor on the draft's project id, the paywall for a
 * paid template, or the error overlay with Retry when the server has nothing for the id.
 */
package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sk.businesscardmaker.core.TemplateEditorHelper;
import com.sk.businesscardmaker.data.local.ProjectDao;
import com.sk.businesscardmaker.data.local.ProjectEntity;
import com.sk.businesscardmaker.data.model.PosterThumbFull;
import com.sk.businesscardmaker.editor.EditorActivity;
import com.sk.businesscardmaker.ui.preview.TemplatePreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import standin.StandInServer;

/** The template preview: the template's sides, its draft project, and Edit into the editor. */
@RunWith(RobolectricTestRunner.class)
public class TemplatePreviewActivityTest {
    private String server;

    @Before
    public void setUp() {
        // The returned base address is kept for the thumbnail URLs built below.
        server = StandInServer.start();
    }

    private PosterThumbFull template(int id, boolean twoSided, int paid) {
        PosterThumbFull template = new PosterThumbFull();
        template.setPost_id(id);
        template.setCatId(1);
        template.setRatio("16:9");
        // For example, id 101 gives the base address followed by
        // images/poster/thumb/t101_back.png.
        template.setPost_thumb(server + "images/poster/thumb/t" + id + "_back.png");
        if (twoSided) template.front_thumb = server + "images/poster/thumb/t" + id + "_front.png";
        template.paid = paid;
        return template;
    }

    private TemplatePreviewActivity open(PosterThumbFull template) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplatePreviewActivity.class)
                .putExtra("template", template).putExtra("position", 0);
        // The template is passed as a parcelable extra with position 0, and the activity is set up
        // to the resumed state.
        return Robolectric.buildActivity(TemplatePreviewActivity.class, intent).setup().get();
    }

    @Test
    public void showsBothSidesAndEditOpensTheEditorOnTheDraft() throws Exception {
        TemplatePreviewActivity activity = open(template(101, true, 0));

        // Two sides give two pager pages and two dots. The side label shows, and the pro chip
        // stays hidden for a free template.
        assertEquals(2, activity.previewPager.getAdapter().getItemCount());
        assertEquals(2, activity.dotsContainer.getChildCount());
        assertEquals(View.VISIBLE, activity.sideLabel.getVisibility());
        assertEquals(View.GONE, activity.proChip.getVisibility());
        // The wait gives the preview up to 10 s to make its draft; afterwards the loading overlay
        // must be gone.
        assertTrue(Screens.waitUntil(() -> activity.editButton.isEnabled(), 10000));
        assertEquals(View.GONE, activity.loadingOverlay.getVisibility());

        activity.editButton.performClick();
        // The editor is started with the draft's project id, which must be the id the preview's
        // controller holds.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
        int projectId = started.getIntExtra("project_id", 0);
        assertEquals(activity.controller.draftProjectId, projectId);
        // The draft row stores the template as TemplateProjectData JSON, read back here with Gson.
        // Its postId must be the template's id.
        ProjectEntity draft = new ProjectDao(activity).getById(projectId);
        TemplateEditorHelper.TemplateProjectData data = new Gson().fromJson(draft.projectJson, TemplateEditorHelper.TemplateProjectData.class);
        assertEquals(101, data.postId);
        // the draft is the template's main side, its back; the editor asks for the front by name
        assertEquals("+1 555 0100", data.textInfoList.get(0).getText());
    }

    @Test
    public void premiumTemplateOpensThePaywallInsteadOfTheEditor() throws Exception {
        TemplatePreviewActivity activity = open(template(102, true, 1));

        assertEquals(View.VISIBLE, activity.proChip.getVisibility());
        assertTrue(Screens.waitUntil(() -> activity.editButton.isEnabled(), 10000));
        activity.editButton.performClick();
        // The condition is never true, so this only pauses 200 ms to let the sheet be added.
        Screens.waitUntil(() -> false, 200);

        // A null next intent means Edit started no activity for the paid template.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PaywallBottomSheet"));
    }

    @Test
    public void templateTheServerCannotGiveShowsTheErrorWithRetry() throws Exception {
        // Id 999 with one side gives a single pager page. The server has nothing for it, so the
        // error overlay should appear and Edit stays disabled.
        TemplatePreviewActivity activity = open(template(999, false, 0));

        assertEquals(1, activity.previewPager.getAdapter().getItemCount());
        assertTrue(Screens.waitUntil(() -> activity.errorOverlay.getVisibility() == View.VISIBLE, 10000));
        assertFalse(activity.editButton.isEnabled());

        // Retry shows the loading overlay and hides the error at once. The repeated failure then
        // brings the error overlay back.
        activity.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.VISIBLE, activity.loadingOverlay.getVisibility());
        assertEquals(View.GONE, activity.errorOverlay.getVisibility());
        assertTrue(Screens.waitUntil(() -> activity.errorOverlay.getVisibility() == View.VISIBLE, 10000));
    }
}
