/*
 * Exercises EditorActivity on the blank 800 x 400 canvas that EditorTests opens, through its tabs,
 * menus, dialogs and pickers. Most tests act through the visible buttons or through clickOption
 * and openMenu. They then read the LogoEditorView's elements and the undo manager's step names, so
 * each action is checked for its effect and for the one named undo step it leaves. Picker screens
 * mostly do not run: the test takes the started intent from the shadow and feeds an answer back
 * with receiveResult, and only a few tests build the picker themselves. Saving goes through
 * ProjectDao, and reopening builds another editor with a project_id extra, so save and load are
 * checked end to end.
 */
package com.sk.businesscardmaker.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.play.core.appupdate.c_2;
import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.data.local.ProjectDao;
import com.sk.businesscardmaker.data.local.ProjectEntity;
import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.frames.FrameActivityPortrait;
import com.sk.businesscardmaker.frames.FrameItemFragment;
import com.sk.businesscardmaker.frames.FrameOptFragment;
import com.sk.businesscardmaker.sticker.BaseFragmentActivity;
import com.sk.businesscardmaker.sticker.StickerActivityPortrait;
import com.sk.businesscardmaker.sticker.graphics.StickerItemFragment;
import com.sk.businesscardmaker.sticker.graphics.StickerOptFragment;
import com.sk.businesscardmaker.view.ColorButton;
import com.sk.businesscardmaker.view.ZoomButton;
import com.sk.businesscardmaker.view.ZoomLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import element.EditorElement;
import element.FrameElement;
import element.ImageElement;
import element.TextElement;

/** The editor as the Create tab starts it: a blank canvas of a chosen size. */
public class EditorActivityTest extends EditorTests {

    @Test
    public void blankCanvasOfTheChosenSizeWithBottomBarAndOnePage() {
        LogoEditorView view = activity.getLogoEditorView();
        assertEquals(800f, view.getCanvasWidth(), 0f);
        assertEquals(400f, view.getCanvasHeight(), 0f);
        assertTrue(view.getElements().isEmpty());
        // A one-sided canvas has exactly one page in the pager.
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.pages_pager)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controls_container).getVisibility());
        assertNotNull(activity.findViewById(R.id.textTabButton));
        // one side only: no page strip
        assertEquals(View.GONE, activity.findViewById(R.id.pages_bar).getVisibility());
    }

    @Test
    public void addTextFromTheTextTabThenDuplicateOrderAndDelete() throws Exception {
        TextElement text = addText("Hello");
        LogoEditorView view = activity.getLogoEditorView();
        assertEquals("Hello", text.getText());
        assertSame(text, view.getSelectedElement());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quick_actions).getVisibility());

        // Duplicate puts the copy after the original, at index 1, and selects the copy.
        activity.findViewById(R.id.quick_duplicate).performClick();
        List<EditorElement> elements = view.getElements();
        assertEquals(2, elements.size());
        EditorElement copy = view.getSelectedElement();
        assertSame(copy, elements.get(1));

        // Send back moves the selected copy to index 0, and bring to front moves it back to the
        // end.
        activity.doActionFor(EditorActivity.ACTION_SEND_BACK, EditorActivity.ComponentType.TEXT, null);
        assertSame(copy, view.getElements().get(0));
        activity.doActionFor(EditorActivity.ACTION_BRING_FRONT, EditorActivity.ComponentType.TEXT, null);
        assertSame(copy, view.getElements().get(1));

        // Delete removes the selected copy and leaves nothing selected.
        activity.findViewById(R.id.quick_delete).performClick();
        assertEquals(1, view.getElements().size());
        assertNull(view.getSelectedElement());
    }

    @Test
    public void tapSelectsAnElementAndItsTabAndQuickActionsAppear() throws Exception {
        TextElement text = addText("Tap me");
        LogoEditorView view = activity.getLogoEditorView();
        // Clearing the selection and switching to the background tab hides the quick actions, so
        // the tap below has to bring them back.
        view.clearSelection();
        activity.findViewById(R.id.bgTabLayout).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.quick_actions).getVisibility());

        ScaleInfo s = view.getScaleInfo();
        // The text's canvas centre becomes a view point as offset plus coordinate times scale, on
        // each axis.
        float x = s.canvasLeft + text.getCenterX() * s.scaleX;
        float y = s.canvasTop + text.getCenterY() * s.scaleY;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();

        assertSame(text, view.getSelectedElement());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quick_actions).getVisibility());
        com.sk.businesscardmaker.editor.tabs.ControlsHolder holder = (com.sk.businesscardmaker.editor.tabs.ControlsHolder)
                activity.getSupportFragmentManager().findFragmentById(R.id.controls_container);
        // Selecting a text by tap also switches the controls holder to the text tab.
        assertTrue(holder.isTextTabActive());
    }

    @Test
    public void undoAndRedoStepThroughNamedActions() throws Exception {
        addText("Hello");
        ProfessionalUndoManager undo = activity.getUndoManager();
        assertEquals("Add Text", undo.getUndoName());
        // Each action names its step, and the undo name always reflects the latest one.
        activity.doActionFor(EditorActivity.ACTION_DUPLICATE, EditorActivity.ComponentType.TEXT, null);
        assertEquals("Duplicate", undo.getUndoName());

        View undoButton = activity.findViewById(R.id.btn_undo);
        undoButton.performClick();
        assertEquals(1, activity.getLogoEditorView().getElements().size());
        undoButton.performClick();
        assertTrue(activity.getLogoEditorView().getElements().isEmpty());
        // With both steps undone there is nothing left to undo, so the button is disabled.
        assertFalse(undoButton.isEnabled());

        activity.findViewById(R.id.btn_redo).performClick();
        assertEquals(1, activity.getLogoEditorView().getElements().size());
        // Redo restores only Add Text and leaves Duplicate as the next redo.
        assertEquals("Add Text", undo.getUndoName());
        assertEquals("Duplicate", undo.getRedoName());
    }

    @Test
    public void aMenusCancelRestoresWhatItChangedAndLeavesNoStep() throws Exception {
        TextElement text = addText("Fade");
        int alpha = text.getAlpha();
        clickOption(activity, R.id.textTabLayout, 50);
        View menu = activity.findViewById(R.id.option_container);
        assertEquals(View.VISIBLE, menu.getVisibility());
        View minus = menu.findViewById(R.id.btn_value_minus);
        // The menu opened here has a value stepper. Five presses of minus lower the selected
        // text's alpha.
        for (int i = 0; i < 5; i++) minus.performClick();
        idle();
        assertTrue(activity.getLogoEditorView().getSelectedText().getAlpha() < alpha);

        // Cancel asks for confirmation. The positive button discards the change, restoring the
        // alpha and hiding the menu.
        menu.findViewById(R.id.btn_action_cancel).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(alpha, activity.getLogoEditorView().getSelectedText().getAlpha());
        assertEquals(View.GONE, menu.getVisibility());
        // Cancel adds no undo step, so the top step is still Add Text.
        assertEquals("Add Text", activity.getUndoManager().getUndoName());
    }

    @Test
    public void resizeFromTheBackgroundTabIsOneUndoStep() throws Exception {
        float x = addText("Hello").getCenterX();
        clickOption(activity, R.id.bgTabLayout, EditorActivity.ACTION_RESIZE_CANVAS);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText and its sibling share one parent: child 0 is the width field and
        // child 1 the height field.
        ViewGroup fields = (ViewGroup) ((EditText) findEditText(dialog.getWindow().getDecorView())).getParent();
        ((EditText) fields.getChildAt(0)).setText("1600");
        ((EditText) fields.getChildAt(1)).setText("800");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        LogoEditorView view = activity.getLogoEditorView();
        assertEquals(1600f, view.getCanvasWidth(), 0f);
        assertEquals(800f, view.getCanvasHeight(), 0f);
        // the elements are carried along
        assertEquals(2 * x, view.getTexts().get(0).getCenterX(), 0.5f);
        assertEquals("Change Canvas Size", activity.getUndoManager().getUndoName());

        // One undo reverts the whole resize, size and positions together.
        activity.undo();
        assertEquals(800f, activity.getLogoEditorView().getCanvasWidth(), 0f);
        assertEquals("Add Text", activity.getUndoManager().getUndoName());
    }

    @Test
    public void multiSelectToolbarSelectsDuplicatesMergesAndDeletes() throws Exception {
        addText("One");
        activity.getLogoEditorView().clearSelection(); // a tap on the empty canvas
        addText("Two");
        activity.enterMultiSelectMode();
        LogoEditorView view = activity.getLogoEditorView();
        assertTrue(view.isMultiSelectMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.multi_select_container).getVisibility());

        // Select all counts both texts.
        activity.findViewById(R.id.btnMultiSelectAll).performClick();
        assertEquals("2 selected", ((TextView) activity.findViewById(R.id.tvMultiSelectCount)).getText().toString());
        // Merge gives both elements the same non-null groupId.
        activity.findViewById(R.id.btnMultiMerge).performClick();
        assertNotNull(view.getElements().get(0).groupId);
        assertEquals(view.getElements().get(0).groupId, view.getElements().get(1).groupId);

        // Duplicating the two selected elements gives four, and delete then takes two away.
        activity.findViewById(R.id.btnMultiDuplicate).performClick();
        assertEquals(4, view.getElements().size());
        activity.findViewById(R.id.btnMultiDelete).performClick();
        assertEquals(2, view.getElements().size());

        // Done leaves multi-select mode and hides its toolbar.
        activity.findViewById(R.id.btnMultiDone).performClick();
        assertFalse(view.isMultiSelectMode());
        assertEquals(View.GONE, activity.findViewById(R.id.multi_select_container).getVisibility());
    }

    @Test
    public void resizeOffersTheCreateTabsPrintSizesAndKeepsItsSizeRule() throws Exception {
        clickOption(activity, R.id.bgTabLayout, EditorActivity.ACTION_RESIZE_CANVAS);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // an empty side reads as 0, as on the Create tab
        ((EditText) findEditText(dialog.getWindow().getDecorView())).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // An empty field fails the minimum-size rule: the toast shows and the canvas stays 800
        // wide.
        assertEquals(activity.getString(R.string.create_error_min_size), ShadowToast.getTextOfLatestToast());
        assertEquals(800f, view.getCanvasWidth(), 0f);

        clickOption(activity, R.id.bgTabLayout, EditorActivity.ACTION_RESIZE_CANVAS);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the dialog's list is the first preset size. At 300 DPI, 3.5 × 300 = 1050 and 2
        // × 300 = 600.
        shadowOf(dialog).clickOnItem(0);
        idle();
        // 3.5 x 2 inches at the Create tab's 300 DPI
        assertEquals(1050f, view.getCanvasWidth(), 0f);
        assertEquals(600f, view.getCanvasHeight(), 0f);
        assertEquals("Change Canvas Size", activity.getUndoManager().getUndoName());
    }

    @Test
    public void dragSelectAndTapsOnTheCanvasReachTheMultiSelectToolbar() throws Exception {
        TextElement one = addText("One");
        // Moving the first text 250 units left keeps the two texts apart, so a tap on its centre
        // reaches only it.
        one.translateBy(-250f, 0f);
        view.clearSelection();
        addText("Two");
        activity.findViewById(R.id.btnSetting).performClick();
        idle();
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("EditorSettingDialogFragment").getView();
        // The sheet's drag-to-selection switch makes a canvas drag select the elements it covers.
        // The sheet is closed before dragging.
        sheet.findViewById(R.id.btnDragToSelection).performClick();
        sheet.findViewById(R.id.btnClose).performClick();
        idle();

        ScaleInfo s = view.getScaleInfo();
        // The drag runs from canvas (5, 5) to (795, 395), covering nearly all of the 800 x 400
        // canvas and both texts.
        touch(MotionEvent.ACTION_DOWN, s.canvasLeft + 5f, s.canvasTop + 5f);
        touch(MotionEvent.ACTION_MOVE, s.canvasLeft + 795f * s.scaleX, s.canvasTop + 395f * s.scaleY);
        touch(MotionEvent.ACTION_UP, s.canvasLeft + 795f * s.scaleX, s.canvasTop + 395f * s.scaleY);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.multi_select_container).getVisibility());
        TextView count = activity.findViewById(R.id.tvMultiSelectCount);
        assertEquals("2 selected", count.getText().toString());

        float x = s.canvasLeft + one.getCenterX() * s.scaleX;
        float y = s.canvasTop + one.getCenterY() * s.scaleY;
        // In multi-select a tap toggles an element. The first tap drops "One" to leave 1 selected
        // with merge disabled, and the second adds it back.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        assertEquals("1 selected", count.getText().toString());
        assertFalse(activity.findViewById(R.id.btnMultiMerge).isEnabled());
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        assertEquals("2 selected", count.getText().toString());
        assertTrue(activity.findViewById(R.id.btnMultiMerge).isEnabled());
    }

    @Test
    public void zoomBarZoomsTheCanvasBetweenOneAndFive() throws Exception {
        ZoomButton zoomButton = activity.findViewById(R.id.btn_zoom);
        // Turning zoom on marks as zoomed the ZoomLayout that sits three parents above the editor
        // view.
        zoomButton.button.performClick();
        assertTrue(zoomButton.zoomOn);
        ZoomLayout zoom = (ZoomLayout)
                activity.getLogoEditorView().getParent().getParent().getParent();
        assertTrue(zoom.zoomed);

        // The bar's value is set to 3 and its listener fired by hand to apply that zoom.
        zoomButton.zoomBar.setZoom(3f);
        zoomButton.zoomBar.listener.onClick(zoomButton.zoomBar);
        idle();
        assertEquals(3f, zoom.getZoomFactor(), 0.001f);
        // setZoomLevel caps the requested 9 at 5.
        zoom.setZoomLevel(9f);
        assertEquals(5f, zoom.getZoomFactor(), 0.001f);

        // Turning zoom off resets the factor to 1.
        zoomButton.button.performClick();
        assertEquals(1f, zoom.getZoomFactor(), 0.001f);
    }

    @Test
    public void saveStoresTheProjectWithItsImageForTheProjectsTab() throws Exception {
        // The projects table is emptied first, so the one saved row found below belongs to this
        // test.
        activity.getContentResolver().delete(c_2.tableUri(activity, "tbl_projects"), null, null);
        addText("Hello");
        activity.findViewById(R.id.btn_save).performClick();
        idle();
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("SaveAsBottomSheetFragment").getView();
        // The save sheet shows the canvas size as width × height.
        assertEquals("800 × 400", ((TextView) sheet.findViewById(R.id.tv_original_dim)).getText().toString());
        sheet.findViewById(R.id.btn_save).performClick();
        ProjectDao dao = new ProjectDao(activity);
        // the editor learns the new row's id after the insert, back on the main thread
        assertTrue(waitUntil(() -> dao.getSavedProjects().size() == 1 && activity.getProjectId() != 0));
        ProjectEntity project = dao.getSavedProjects().get(0);
        assertEquals(800, project.canvasWidth);
        // The saved row has a PNG thumbnail file on disk and JSON that holds the text.
        assertTrue(new File(project.thumbnailPath).isFile());
        assertTrue(project.projectJson.contains("Hello"));
        assertEquals(project.id, activity.getProjectId());
        assertTrue(project.thumbnailPath.endsWith(".png"));
    }

    @Test
    public void settingsSheetSwitchesPersistTakeEffectAndOpenMultiSelectAndThePaywall() throws Exception {
        com.sk.businesscardmaker.data.local.SessionManager session =
                com.sk.businesscardmaker.data.local.SessionManager.getInstance(activity);
        // The current values are read first because the clicks toggle them, and the test expects
        // the inverse.
        boolean snapping = session.isCanvasSnappingEnabled();
        boolean gridLines = session.isCanvasGridlinesEnabled();
        FragmentManager fm = activity.getSupportFragmentManager();

        activity.findViewById(R.id.btnSetting).performClick();
        idle();
        View sheet = fm.findFragmentByTag("EditorSettingDialogFragment").getView();
        sheet.findViewById(R.id.linearSnapping).performClick();
        sheet.findViewById(R.id.linearGridLines).performClick();
        assertEquals(!snapping, session.isCanvasSnappingEnabled());
        assertEquals(!gridLines, session.isCanvasGridlinesEnabled());

        sheet.findViewById(R.id.btnMultipleSelection).performClick();
        idle();
        LogoEditorView view = activity.getLogoEditorView();
        assertTrue(view.isMultiSelectMode());
        // The editor view takes on both toggled settings.
        assertEquals(!snapping, view.snappingEnabled);
        assertEquals(!gridLines, view.gridLinesEnabled);

        activity.findViewById(R.id.btnSetting).performClick();
        idle();
        // Get Premium in the reopened sheet opens the paywall sheet.
        fm.findFragmentByTag("EditorSettingDialogFragment").getView().findViewById(R.id.btnGetPremium).performClick();
        idle();
        assertNotNull(fm.findFragmentByTag("PaywallBottomSheet"));
    }

    @Test
    public void gridLinesGuideShowsItsQuestionAndItsAnswer() {
        activity.findViewById(R.id.btnSetting).performClick();
        idle();
        activity.getSupportFragmentManager().findFragmentByTag("EditorSettingDialogFragment").getView()
                .findViewById(R.id.imgGuideGridLines).performClick();
        idle();
        Intent learn = shadowOf(activity).getNextStartedActivity();
        // The guide icon starts an activity. Building BaseFragmentActivity from that intent shows
        // the gridline question and answer.
        BaseFragmentActivity page = Robolectric.buildActivity(BaseFragmentActivity.class, learn).setup().get();
        assertEquals("How does gridline work?", ((TextView) page.findViewById(R.id.txtLearnTopic)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.txtLearnAnswer)).getText().toString().startsWith("With Grid lines on, a light grey grid"));
    }

    @Test
    public void topBarKeepsEveryButtonWholeOnScreenWithAnImageSelected() throws Exception {
        // A selected photo makes the top bar also show its crop button.
        placePhoto(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        ViewGroup bar = activity.findViewById(R.id.editor_top_bar);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnCropMode).getVisibility());
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Every child must end inside the bar. Each TextView must be at least as wide as its
            // own text measured with its own paint, so no label is cut off.
            View c = bar.getChildAt(i);
            assertTrue(c.getRight() <= bar.getWidth());
            if (c instanceof TextView) assertTrue(((TextView) c).getText() + " clipped", c.getWidth() >= ((TextView) c).getPaint().measureText(((TextView) c).getText().toString()));
        }
        ZoomButton zoom = activity.findViewById(R.id.btn_zoom);
        assertTrue(zoom.getWidth() >= zoom.button.getWidth());
    }

    @Test
    public void pickedStickerAndFrameArePlacedOnTheCanvas() throws Exception {
        // The returned base address builds the frame and mask URLs below.
        String server = standin.StandInServer.start();
        clickOption(activity, R.id.stickerTabLayout, EditorActivity.ACTION_ADD_STICKER);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(StickerActivityPortrait.class.getName(), picker.getComponent().getClassName());
        File png = savePng("picked.png", Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        // The picker answers with a local PNG path. The placed sticker's sourceUri then points
        // under imported_images.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("img_path", png.getAbsolutePath()));
        LogoEditorView view = activity.getLogoEditorView();
        assertTrue(waitUntil(() -> view.getStickers().size() == 1));
        assertEquals("Add Sticker", activity.getUndoManager().getUndoName());
        assertTrue(view.getStickers().get(0).sourceUri.contains("imported_images"));

        view.clearSelection();
        activity.findViewById(R.id.frameTabLayout).performClick();
        Intent framePicker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FrameActivityPortrait.class.getName(), framePicker.getComponent().getClassName());
        // The frame picker answers with frame and mask URLs and a 400 x 400 size. The frame
        // element appears at once, and its bitmaps arrive later.
        shadowOf(activity).receiveResult(framePicker, Activity.RESULT_OK, new Intent()
                .putExtra("frame_image_url", server + "images/frames/frames/f201.png")
                .putExtra("mask_image_url", server + "images/frames/masks/m201.png")
                .putExtra("frame_width", 400).putExtra("frame_height", 400));
        assertEquals(1, view.getFrames().size());
        assertTrue(waitUntil(() -> view.getFrames().get(0).frameBitmap != null && view.getFrames().get(0).maskBitmap != null));
        assertEquals("Add Frame", activity.getUndoManager().getUndoName());
    }

    @Test
    public void importToolsAndBrandKitButtonsOfTheBottomBar() throws Exception {
        // Import: the device's picker answers with a PNG, which lands as a sticker
        importPhoto();
        assertTrue(waitUntil(() -> activity.getLogoEditorView().getStickers().size() == 1));

        // Tools opens the settings sheet. It is dismissed so it does not cover the steps that
        // follow.
        activity.findViewById(R.id.toolsTabLayout).performClick();
        idle();
        DialogFragment tools = (DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("EditorSettingDialogFragment");
        tools.dismiss();

        // Brand kit: a colour saved there shows in the colour menu's brand row
        activity.findViewById(R.id.brandKitTabLayout).performClick();
        idle();
        androidx.appcompat.app.AlertDialog kit = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) kit.findViewById(R.id.edt_brand_colors)).setText("#1A73E8");
        kit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        addText("Brand");
        View menu = openMenu(activity, R.id.textTabLayout, 4).getView();
        ViewGroup brandRow = menu.findViewById(R.id.brand_color_list);
        assertEquals(0xFF1A73E8, ((ColorButton) brandRow.getChildAt(0)).getDisplayColor());
    }

    @Test
    public void stickerTabOpensTheShapesAndTextArtCatalogsAndTheirPicksLand() throws Exception {
        standin.StandInServer.start();
        com.sk.businesscardmaker.Screens.online();
        // The two actions open the picker on different catalogs, listed in the same order as the
        // tab-1 names.
        int[] actions = {EditorActivity.ACTION_ADD_SHAPE_STICKER, EditorActivity.ACTION_ADD_TEXT_ART};
        String[] catalogs = {"Basic Shapes", "Headlines"};
        for (int i = 0; i < 2; i++) {
            view.clearSelection();
            clickOption(activity, R.id.stickerTabLayout, actions[i]);
            Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
            ActivityController<StickerActivityPortrait> picker =
                    Robolectric.buildActivity(StickerActivityPortrait.class, intent).setup();
            StickerOptFragment opt = (StickerOptFragment)
                    picker.get().getSupportFragmentManager().findFragmentByTag(StickerOptFragment.class.getName());
            assertTrue(waitUntil(() -> opt.tabLayout.getTabCount() == 4, 10000));
            assertEquals(catalogs[i], opt.tabLayout.getTabAt(1).getText().toString());
            opt.viewPager.setCurrentItem(1);
            StickerItemFragment page =
                    (StickerItemFragment) opt.pagerAdapter.getItem(1);
            assertTrue(waitUntil(() -> page.recyclerView != null && page.recyclerView.getChildCount() > 0, 10000));
            page.recyclerView.getChildAt(0).performClick();
            assertTrue(waitUntil(picker.get()::isFinishing));
            // The picker's own result intent is handed back to the editor as if the picker had
            // returned.
            shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
            // Each picker is taken through pause, stop and destroy before the next round.
            picker.pause().stop().destroy();
            // placed is a final copy of i + 1 for the lambda. The count grows by one sticker each
            // round.
            int placed = i + 1;
            assertTrue(waitUntil(() -> view.getStickers().size() == placed));
        }
    }

    @Test
    public void importedPhotoGoesIntoTheSelectedFrameAndIsThereAfterReopen() throws Exception {
        String server = standin.StandInServer.start();
        activity.findViewById(R.id.frameTabLayout).performClick();
        // This time the frame picker's answer carries no frame size.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("frame_image_url", server + "images/frames/frames/f201.png")
                        .putExtra("mask_image_url", server + "images/frames/masks/m201.png"));
        // The new frame is selected, so the imported photo goes into it instead of becoming a
        // sticker.
        FrameElement frame = view.getSelectedFrame();
        importPhoto();
        assertTrue(waitUntil(() -> frame.getImage() != null));
        assertTrue(view.getStickers().isEmpty());
        assertTrue(frame.getImage().sourceUri.contains("imported_images"));
        // Undo empties the frame. Redo puts the image back, and its bitmap loads again.
        activity.undo();
        assertNull(view.getFrames().get(0).getImage());
        activity.redo();
        assertTrue(waitUntil(() -> view.getFrames().get(0).getImage() != null && view.getFrames().get(0).getImage().bitmap != null));

        // Once the save has stored a row, the editor's project id is non-zero.
        activity.saveCurrentProject(null, false);
        assertTrue(waitUntil(() -> activity.getProjectId() > 0));
        // A second editor opened on the saved id must show the frame's image with its bitmap
        // loaded.
        EditorActivity reopened = open(new Intent().putExtra("project_id", activity.getProjectId()));
        assertTrue(waitUntil(() -> {
            ImageElement image = reopened.getLogoEditorView().getFrames().get(0).getImage();
            return image != null && image.bitmap != null;
        }));
    }

    @Test
    public void pickersCollageFrameHasItsSlotsAndATappedSlotTakesThePhotoAfterReopenToo() throws Exception {
        standin.StandInServer.start();
        com.sk.businesscardmaker.Screens.online();
        activity.findViewById(R.id.frameTabLayout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        FrameActivityPortrait picker = Robolectric.buildActivity(FrameActivityPortrait.class, intent).setup().get();
        FrameOptFragment opt = (FrameOptFragment)
                picker.getSupportFragmentManager().findFragmentByTag(FrameOptFragment.class.getName());
        // The picker has three tabs, and tab 2 lists the collage frames.
        assertTrue(waitUntil(() -> opt.tabLayout != null && opt.tabLayout.getTabCount() == 3, 10000));
        opt.viewPager.setCurrentItem(2);
        FrameItemFragment page = (FrameItemFragment) opt.pagerAdapter.getItem(2);
        assertTrue(waitUntil(() -> page.frameList != null && page.frameList.getChildCount() > 0, 10000));
        page.frameList.getChildAt(0).performClick(); // Two Photos
        // The picker's result goes back to the editor, which adds a collage frame with two slots.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        FrameElement frame = view.getFrames().get(0);
        assertTrue(frame.isCollage);
        assertEquals(2, frame.slots.size());
        // Slot masks load later, so slot 1's mask must be there before the tap.
        assertTrue(waitUntil(() -> frame.slots.get(1).maskBitmap != null));

        // a tap on the right half of the frame picks the right slot
        ScaleInfo s = view.getScaleInfo();
        // x at 75% of the frame's width lies in its right half, which is expected to be slot 1.
        float x = s.canvasLeft + (frame.x + 0.75f * frame.width) * s.scaleX;
        float y = s.canvasTop + frame.getCenterY() * s.scaleY;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        importPhoto();
        assertTrue(waitUntil(() -> frame.slots.get(1).imageElement != null));
        // Slot 0 stays empty, because only the tapped slot takes the photo.
        assertNull(frame.slots.get(0).imageElement);
        activity.undo();
        assertNull(view.getFrames().get(0).slots.get(1).imageElement);
        activity.redo();

        activity.saveCurrentProject(null, false);
        assertTrue(waitUntil(() -> activity.getProjectId() > 0));
        EditorActivity reopened = open(new Intent().putExtra("project_id", activity.getProjectId()));
        FrameElement again = reopened.getLogoEditorView().getFrames().get(0);
        // After reopening, slot 1's image, its mask and the frame bitmap must all load again.
        assertTrue(waitUntil(() -> again.slots.get(1).imageElement != null && again.slots.get(1).maskBitmap != null && again.frameBitmap != null));
    }

    /** Import, answered by the device's picker with a 40 x 20 PNG. */
    private void importPhoto() throws Exception {
        // The shape tab's button starts the device picker for a result. The test answers with a
        // file Uri of a 40 x 20 PNG.
        activity.findViewById(R.id.shapeTabLayout).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        File png = savePng("device.png", Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
    }

    @Test
    public void pickedBackgroundBecomesThePageBackgroundInOneUndoStep() throws Exception {
        clickOption(activity, R.id.bgTabLayout, EditorActivity.ACTION_BACKGROUND_IMAGE);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(com.sk.businesscardmaker.background.BackgroundActivityPortrait.class.getName(), picker.getComponent().getClassName());
        // The background picker gets the canvas size as floats inside the "bundle" extra.
        android.os.Bundle bundle = picker.getBundleExtra("bundle");
        assertEquals(800f, bundle.getFloat("sample_width"), 0f);
        assertEquals(400f, bundle.getFloat("sample_height"), 0f);
        assertFalse(bundle.getBoolean("is_come_from_cyo_img"));
        File png = savePng("bg.png", Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        // The picked path becomes an image background, held as the used image of the background
        // holder, in one named step.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("img_path", png.getAbsolutePath()));
        pe.BackgroundImage bg = activity.getLogoEditorView().getBackgroundImage();
        assertEquals(pe.BackgroundImage.TYPE_IMAGE, bg.type);
        assertEquals(png.getAbsolutePath(), bg.getImagePath());
        assertSame(bg, activity.getLogoEditorView().getBackgroundHolder().getUsedImage());
        assertEquals("Change Background", activity.getUndoManager().getUndoName());

        activity.undo();
        // Undo restores the colour background the blank canvas had.
        assertEquals(pe.BackgroundImage.TYPE_COLOR, activity.getLogoEditorView().getBackgroundImage().type);
    }

    @Test
    public void printExportsThePagesAndLaysTheCardOutOnPaper() throws Exception {
        addText("Print me");
        clickOption(activity, R.id.bgTabLayout, EditorActivity.ACTION_PRINT);
        FragmentManager fm = activity.getSupportFragmentManager();
        assertTrue(waitUntil(() -> fm.findFragmentByTag("PrintSheetBottomSheetFragment") != null));
        com.sk.businesscardmaker.editor.export.PrintSheetBottomSheetFragment sheet =
                (com.sk.businesscardmaker.editor.export.PrintSheetBottomSheetFragment) fm.findFragmentByTag("PrintSheetBottomSheetFragment");
        // An 800 x 400 canvas gives aspect 800 / 400 = 2.
        assertEquals(2f, sheet.cardAspect, 0.001f);
        // A one-sided card exports one image file, which must exist on disk.
        assertEquals(1, sheet.imagePaths.size());
        assertTrue(new File(sheet.imagePaths.get(0)).isFile());

        // a 2:1 card (3.5 in wide) fits 2 x 6 times on A4
        TextView a4 = sheet.paperOptionViews.get(gd.ExportQuality.A4).findViewWithTag("count");
        assertEquals("12 / sheet", a4.getText().toString());
        // The first view in the action slot is the button labelled Create PDF.
        assertEquals("Create PDF", ((TextView) ((ViewGroup) sheet.getView().findViewById(R.id.action_slot)).getChildAt(0)).getText().toString());
    }

    @Test
    public void savedProjectReopensAsSavedAndABrokenOneShowsItsError() throws Exception {
        activity.getContentResolver().delete(c_2.tableUri(activity, "tbl_projects"), null, null);
        TextElement text = addText("Reopened");
        // A rotation is set so that the reopen checks more than the text.
        text.rotation = 30f;
        activity.saveCurrentProject(null, false);
        assertTrue(waitUntil(() -> activity.getProjectId() > 0));

        EditorActivity reopened = open(new Intent().putExtra("project_id", activity.getProjectId()));
        LogoEditorView view = reopened.getLogoEditorView();
        assertEquals(800f, view.getCanvasWidth(), 0f);
        assertEquals(1, view.getElements().size());
        TextElement restored = (TextElement) view.getElements().get(0);
        assertEquals("Reopened", restored.getText());
        assertEquals(30f, restored.rotation, 0.01f);

        // A row whose JSON cannot be parsed shows the load error toast. Id 99999 has no row and
        // shows "Project not found".
        ProjectEntity broken = new ProjectEntity();
        broken.projectJson = "{not json";
        int brokenId = new ProjectDao(activity).save(broken);
        open(new Intent().putExtra("project_id", brokenId));
        assertEquals("Error loading project", ShadowToast.getTextOfLatestToast());
        open(new Intent().putExtra("project_id", 99999));
        assertEquals("Project not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void templateDraftShowsTheTemplatesTextsAtTheirPlacesWithItsFontDownloaded() throws Exception {
        standin.StandInServer.start();
        // The font file is deleted first, so finding it afterwards shows the editor downloaded it.
        File font = new File(activity.getFilesDir(), "fonts/DejaVuSerif.ttf");
        font.delete();
        TemplateEditorHelperData data = new TemplateEditorHelperData();
        ProjectEntity draft = new ProjectEntity();
        draft.projectJson = data.json;
        int id = new ProjectDao(activity).save(draft);

        EditorActivity editor = open(new Intent().putExtra("project_id", id));
        LogoEditorView view = editor.getLogoEditorView();
        assertEquals(1600f, view.getCanvasWidth(), 0f);
        assertEquals(900f, view.getCanvasHeight(), 0f);
        // The draft's #B8860B is read with full alpha as 0xFFB8860B.
        assertEquals(0xFFB8860B, view.getBackgroundImage().color);
        TextElement name = (TextElement) view.getElements().get(0);
        assertEquals("Alex Morgan", name.getText());
        // The draft's positions are percentages of the canvas: 8% of 1600 = 128 and 30% of 900 =
        // 270.
        assertEquals(128f, name.x, 0.5f);
        assertEquals(270f, name.y, 0.5f);
        assertEquals(64f, name.textSize, 0f);
        assertTrue(font.isFile());
        // fontFamily holds the downloaded file's absolute path, not the bare file name given in
        // the draft.
        assertEquals(font.getAbsolutePath(), name.fontFamily);
    }

    @Test
    public void reopenedProjectFetchesImagesThatAreOnlyOnTheServer() throws Exception {
        String server = standin.StandInServer.start();
        String url = server + "images/stickers/s1102.png";
        // The sticker starts with a blank 10 x 10 bitmap and a server URL as its source. After
        // reopening, a bitmap wider than 10 shows the image was fetched from that URL.
        activity.getLogoEditorView().addSticker(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), url);
        activity.saveCurrentProject(null, false);
        assertTrue(waitUntil(() -> activity.getProjectId() > 0));

        EditorActivity reopened = open(new Intent().putExtra("project_id", activity.getProjectId()));
        element.StickerElement sticker = reopened.getLogoEditorView().getStickers().get(0);
        assertEquals(url, sticker.sourceUri);
        assertTrue(waitUntil(() -> reopened.getLogoEditorView().getStickers().get(0).bitmap != null));
        assertTrue(reopened.getLogoEditorView().getStickers().get(0).bitmap.getWidth() > 10);
    }

    @Test
    public void templateFrontSideLoadsFromTheServerAsASecondPage() throws Exception {
        standin.StandInServer.start();
        // The draft names template 102. Opening it makes the editor fetch that template's front
        // side as a second page.
        int id = saveDraft(102);

        EditorActivity editor = open(new Intent().putExtra("project_id", id));
        ViewPager2 pager = editor.findViewById(R.id.pages_pager);
        assertTrue(waitUntil(() -> pager.getAdapter().getItemCount() == 2));
        ViewGroup bar = editor.findViewById(R.id.pages_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Child 1 of the page bar is labelled Front.
        assertEquals("Front", ((TextView) bar.getChildAt(1)).getText().toString());

        bar.getChildAt(1).performClick();
        // Page id 2 is the front side. The wait also requires its texts to be loaded.
        assertTrue(waitUntil(() -> editor.getLogoEditorView() != null && EditorActivity.getActivePageId(editor) == 2L
                && !editor.getLogoEditorView().getTexts().isEmpty()));
        assertEquals("Alex Morgan", editor.getLogoEditorView().getTexts().get(0).getText());
    }

    @Test
    public void reopenedTwoSidedTemplateKeepsItsSideNamesAndCuttingGuide() throws Exception {
        standin.StandInServer.start();
        int id = saveDraft(110);
        EditorActivity editor = open(new Intent().putExtra("project_id", id));
        // The test waits for side 2 to be downloaded before saving, so the saved JSON includes the
        // pages.
        assertTrue(waitUntil(() -> editor.getDownloadedSides().containsKey(2L)));
        editor.saveCurrentProject(null, false);
        // Finding pagesJson in the stored JSON shows both sides were saved.
        assertTrue(waitUntil(() -> new ProjectDao(activity).getById(id).projectJson.contains("pagesJson")));

        EditorActivity reopened = open(new Intent().putExtra("project_id", id));
        ViewGroup bar = reopened.findViewById(R.id.pages_bar);
        assertTrue(waitUntil(() -> bar.getChildCount() == 2));
        // The reopened bar keeps both side names in order, and the print sheet reads a rounded
        // cutting guide from the project.
        assertEquals("Back", ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals("Front", ((TextView) bar.getChildAt(1)).getText().toString());
        clickOption(reopened, R.id.bgTabLayout, EditorActivity.ACTION_PRINT);
        assertTrue(waitUntil(() -> reopened.getSupportFragmentManager().findFragmentByTag("PrintSheetBottomSheetFragment") != null));
        assertEquals("rounded", ((com.sk.businesscardmaker.editor.export.PrintSheetBottomSheetFragment)
                reopened.getSupportFragmentManager().findFragmentByTag("PrintSheetBottomSheetFragment")).dieSpec.shape);
    }

    /** Saves a preview's draft of template postId as a project and gives its id. */
    private int saveDraft(int postId) {
        ProjectEntity draft = new ProjectEntity();
        // Inserts "postId":N before canvasWidth; for example, postId 102 makes the JSON start
        // {"postId":102,"canvasWidth":1600.
        draft.projectJson = new TemplateEditorHelperData().json.replace("{\"canvasWidth\"", "{\"postId\":" + postId + ",\"canvasWidth\"");
        return new ProjectDao(activity).save(draft);
    }

    /** A preview's draft: the template's canvas and texts as TemplateProjectData JSON. */
    private static final class TemplateEditorHelperData {
        /**
         * A fixed draft: a 1600 x 900 canvas with a colour background, one font file, and one text
         * whose position fields the reopen test turns into canvas units.
         */
        final String json = "{\"canvasWidth\":1600,\"canvasHeight\":900,\"backgroundColorStr\":\"#B8860B\","
                + "\"backgroundType\":1,\"fontFiles\":[\"DejaVuSerif.ttf\"],\"textInfoList\":[{\"text\":\"Alex Morgan\",\"fontFamily\":\"DejaVuSerif.ttf\",\"txtXPos\":8,\"txtYPos\":30,"
                + "\"txtWidth\":55,\"txtHeight\":14,\"textSize\":64,\"txtColor\":\"#FFFFFFFF\",\"txtAlign\":0,\"txtAlpha\":255,\"textOpacity\":100}]}";
    }

    // ------------------------------------------------------------------

    private TextElement addText(String text) throws Exception {
        // Adds the text through the text tab's entry fragment and returns the selected text, which
        // is the new one.
        clickOption(activity, R.id.textTabLayout, EditorActivity.ACTION_ADD_TEXT);
        View entry = activity.getSupportFragmentManager().findFragmentByTag("text_edit").requireView();
        ((EditText) entry.findViewById(R.id.editText)).setText(text);
        entry.findViewById(R.id.btnConfirm).performClick();
        idle();
        return activity.getLogoEditorView().getSelectedText();
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Each event is followed by idle(), so the editor handles it before the next one arrives.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle();
    }

    private static View findEditText(View view) {
        // Depth-first search that returns the first EditText in the tree, or null if there is
        // none.
        if (view instanceof EditText) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
