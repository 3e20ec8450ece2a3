/*
 * Exercises the editor's export paths from a blank 800 x 400 canvas that holds one text added
 * through the text tab. Before and after each test, the static BillingRepository and
 * SessionManager instances are cleared by reflection, so purchase state starts empty; after each
 * test the FileProvider root cache is cleared too. A saved image is found as the newest file with
 * the expected suffix in the app's Pictures/Business Design folder, once the activity's exporting
 * flag drops. PDF pages are read from ShadowPdfDocument.pages. The print-sheet tests check the
 * page against a layout from PdfFiles.computeLayout. One of them holds the pages lock so that it
 * can recreate the activity while the export thread waits.
 */
package com.sk.businesscardmaker.editor;

import static com.sk.businesscardmaker.editor.EditorTests.idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.ShadowPdfDocument;
import com.sk.businesscardmaker.editor.export.PrintSheetBottomSheetFragment;
import com.sk.businesscardmaker.editor.export.SaveAsBottomSheetFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import billing.BillingRepository;
import gd.SheetLayout;
import n4.PdfFiles;

/** Save as PNG, JPG or PDF and the print sheet's PDF, from a blank canvas with a text. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class ExportTest {

    private ActivityController<EditorActivity> controller;
    private EditorActivity activity;

    @Before
    public void setUp() throws Exception {
        // Cleared before the editor opens, so it starts without a purchase left from an earlier
        // test class.
        resetPurchases();
        controller = EditorTests.openBlank();
        activity = controller.get();
        // The text gives the exported canvas pixels that differ from the background.
        addText("Export me");
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // FileProvider keeps each authority's roots, the last test's app folders, in a static cache
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // the purchase set here must not reach the next test class
        resetPurchases();
    }

    @Test
    public void withoutAPurchaseTheLockedChoicesStayLockedAndTheSaveIsAPngOfTheCanvas() throws Exception {
        // Without a purchase the HD lock shows and tapping PDF leaves the format at PNG. The
        // awaited file is a .png, so the JPG tap is expected to leave it there too.
        SaveAsBottomSheetFragment sheet = openSaveSheet();
        assertEquals(View.VISIBLE, sheet.hdLockIcon.getVisibility());
        sheet.pdfView.performClick();
        assertEquals(SaveAsBottomSheetFragment.FORMAT_PNG, sheet.selectedFormat);
        sheet.jpgView.performClick();
        sheet.saveButton.performClick();

        File png = awaitExport(".png");
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        // Selection is cleared so the reference render is drawn without a selected element.
        activity.getLogoEditorView().clearSelection();
        Bitmap canvas = activity.getLogoEditorView().renderToBitmap(1f);
        assertEquals(800, saved.getWidth());
        assertEquals(400, saved.getHeight());
        int background = canvas.getPixel(0, 0);
        int textPixels = 0;
        // Samples every fourth pixel in each direction, 200 x 100 = 20,000 points, and requires
        // the saved PNG to match the render exactly. textPixels counts the samples that differ
        // from the corner colour, to show the text was drawn.
        for (int y = 0; y < 400; y += 4) {
            for (int x = 0; x < 800; x += 4) {
                assertEquals("pixel " + x + "," + y, canvas.getPixel(x, y), saved.getPixel(x, y));
                if (canvas.getPixel(x, y) != background) textPixels++;
            }
        }
        assertTrue("the text is drawn", textPixels > 0);
    }

    @Test
    public void withAPurchaseTheDesignSavesAsAnHdJpgAndAsAPdf() throws Exception {
        // Reports one purchase through onPurchasesUpdated with an OK result, as the billing client
        // delivers it, so the pro choices unlock.
        BillingRepository.getInstance(activity).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"orderId\":\"GPA.test\",\"packageName\":\"com.sk.businesscardmaker\","
                        + "\"productId\":\"bcm_pro_lifetime\",\"purchaseTime\":1,\"purchaseState\":0,"
                        + "\"purchaseToken\":\"token\",\"acknowledged\":true}", "sig")));
        SaveAsBottomSheetFragment sheet = openSaveSheet();
        // With the purchase, the HD lock icon is hidden.
        assertEquals(View.GONE, sheet.hdLockIcon.getVisibility());
        sheet.jpgView.performClick();
        sheet.hdQualityCard.performClick();
        sheet.saveButton.performClick();
        File jpg = awaitExport(".jpg");
        Bitmap saved = BitmapFactory.decodeFile(jpg.getPath());
        // The HD size is 1.5 times the canvas: 800 x 1.5 = 1200 and 400 x 1.5 = 600.
        assertEquals(1200, saved.getWidth());
        assertEquals(600, saved.getHeight());

        // Cleared so that the page count below only reflects this PDF export.
        ShadowPdfDocument.pages.clear();
        sheet = openSaveSheet();
        sheet.pdfView.performClick();
        sheet.saveButton.performClick();
        assertTrue(awaitExport(".pdf").isFile());
        // one page, the canvas at its size
        assertEquals(1, ShadowPdfDocument.pages.size());
        Bitmap page = ShadowPdfDocument.pages.get(0);
        assertEquals(800, page.getWidth());
        Bitmap canvas = activity.getLogoEditorView().renderToBitmap(1f);
        // Compares every 40th pixel along the middle row (y 200) with a fresh render at scale 1.
        for (int x = 0; x < 800; x += 40) assertEquals(canvas.getPixel(x, 200), page.getPixel(x, 200));
        // the project's card keeps an image of the design
        com.sk.businesscardmaker.data.local.ProjectDao dao = new com.sk.businesscardmaker.data.local.ProjectDao(activity);
        // The thumbnail path is polled because it is only set some time after the export reports
        // its result.
        assertTrue(waitUntil(() -> dao.getById(activity.getProjectId()).thumbnailPath.endsWith(".png")));
        assertEquals(800, BitmapFactory.decodeFile(dao.getById(activity.getProjectId()).thumbnailPath).getWidth());
    }

    @Test
    public void printSheetCreatesAPdfWithTheComputedNumberOfCardsOnItsPage() throws Exception {
        // A blue background makes each card on the sheet detectable by colour.
        activity.getLogoEditorView().getBackgroundImage().color = Color.BLUE;
        EditorTests.clickOption(activity, R.id.bgTabLayout, EditorActivity.ACTION_PRINT);
        assertTrue(waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("PrintSheetBottomSheetFragment") != null));
        PrintSheetBottomSheetFragment sheet = (PrintSheetBottomSheetFragment)
                activity.getSupportFragmentManager().findFragmentByTag("PrintSheetBottomSheetFragment");
        // The expected layout uses the sheet's own paperSize and cardAspect, so the check follows
        // whatever the sheet has chosen.
        SheetLayout layout = PdfFiles.computeLayout(sheet.paperSize, sheet.cardAspect, 0f);
        ShadowPdfDocument.pages.clear();
        ((ViewGroup) sheet.getView().findViewById(R.id.action_slot)).getChildAt(0).performClick();

        // written, then offered to other apps through the FileProvider
        assertTrue(waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        // The started activity carries the send intent in EXTRA_INTENT; its type and stream extra
        // show the PDF was offered for sharing.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(1, ShadowPdfDocument.pages.size());
        Bitmap page = ShadowPdfDocument.pages.get(0);
        // The page's pixel width equals the layout's sheet width, rounded.
        assertEquals(Math.round(layout.sheetWidth), page.getWidth());
        // the blue cards along the first row's and the first column's edge, clear of the text
        int columns = blueRuns(page, true, Math.round(layout.offsetY + 4));
        int rows = blueRuns(page, false, Math.round(layout.offsetX + 4));
        assertEquals(layout.count, columns * rows);
        // More than one card keeps the grid check from passing with a single 1 x 1 layout.
        assertTrue(layout.count > 1);
    }

    @Test
    public void printSheetStillSharesThePdfWhenTheScreenTurnsDuringTheExport() throws Exception {
        EditorTests.clickOption(activity, R.id.bgTabLayout, EditorActivity.ACTION_PRINT);
        assertTrue(waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("PrintSheetBottomSheetFragment") != null));
        PrintSheetBottomSheetFragment sheet = (PrintSheetBottomSheetFragment)
                activity.getSupportFragmentManager().findFragmentByTag("PrintSheetBottomSheetFragment");
        // the export waits at its first page (the shadow's lock) while the screen is recreated
        synchronized (ShadowPdfDocument.pages) {
            ((ViewGroup) sheet.getView().findViewById(R.id.action_slot)).getChildAt(0).performClick();
            // The export blocks on the held pages monitor before writing its first page. The loop
            // polls up to 1000 times, 5 ms apart (about 5 s), until the pdf-export thread is
            // BLOCKED. The activity is then recreated while that thread waits, and leaving the
            // block lets the export go on.
            for (int i = 0; i < 1000 && !exportWaits(); i++) Thread.sleep(5);
            controller.recreate();
        }
        // After recreate the controller holds a new activity instance, and the share must be
        // started from that one.
        activity = controller.get();
        assertTrue(waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals("application/pdf", shadowOf(activity).getNextStartedActivity()
                .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
    }

    /**
     * True when a thread named pdf-export is blocked on a monitor; in this test that monitor is
     * the pages lock.
     */
    private static boolean exportWaits() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("pdf-export") && t.getState() == Thread.State.BLOCKED) return true;
        }
        return false;
    }

    /**
     * Counts runs of blue pixels along one line. A run starts at each pixel with blue above 200
     * and red below 60 that follows a non-blue pixel, so blue, blue, white, blue gives 2.
     */
    private static int blueRuns(Bitmap page, boolean across, int at) {
        int runs = 0;
        boolean inCard = false;
        for (int i = 0; i < (across ? page.getWidth() : page.getHeight()); i++) {
            int pixel = across ? page.getPixel(i, at) : page.getPixel(at, i);
            boolean blue = Color.blue(pixel) > 200 && Color.red(pixel) < 60;
            if (blue && !inCard) runs++;
            inCard = blue;
        }
        return runs;
    }

    /**
     * Opens the save sheet with the toolbar button, then looks it up by its fragment tag after
     * idling; the result is null if no sheet was shown.
     */
    private SaveAsBottomSheetFragment openSaveSheet() {
        activity.findViewById(R.id.btn_save).performClick();
        idle();
        return (SaveAsBottomSheetFragment) activity.getSupportFragmentManager().findFragmentByTag("SaveAsBottomSheetFragment");
    }

    /** The file once the export has reported its result. */
    private File awaitExport(String suffix) throws Exception {
        // Waits until the activity's exporting flag reads false, which marks the export as
        // finished.
        assertTrue(waitUntil(() -> !EditorActivity.getExportingFlag(activity).get()));
        return newest(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Business Design"), suffix);
    }

    private static File newest(File dir, String suffix) {
        // Only file names ending in the suffix are listed; listFiles returns null if the folder
        // does not exist.
        File[] files = dir.listFiles((d, name) -> name.endsWith(suffix));
        assertTrue("no " + suffix + " in " + dir, files != null && files.length > 0);
        // Files sort by path name, so the last one is the newest as long as export names grow with
        // time.
        java.util.Arrays.sort(files);
        return files[files.length - 1];
    }

    /**
     * Each entry is class#field. The named static field is set to null by reflection, which drops
     * any cached instance together with its purchase state.
     */
    private static void resetPurchases() throws Exception {
        for (String name : new String[]{"billing.BillingRepository#instance",
                "com.sk.businesscardmaker.data.local.SessionManager#instance"}) {
            Field f = Class.forName(name.substring(0, name.indexOf('#'))).getDeclaredField(name.substring(name.indexOf('#') + 1));
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private void addText(String text) {
        // Adds the text with the text tab's add option, then fills and confirms the text_edit
        // fragment's field.
        EditorTests.clickOption(activity, R.id.textTabLayout, EditorActivity.ACTION_ADD_TEXT);
        View entry = activity.getSupportFragmentManager().findFragmentByTag("text_edit").requireView();
        ((EditText) entry.findViewById(R.id.editText)).setText(text);
        entry.findViewById(R.id.btnConfirm).performClick();
        idle();
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** An export may take longer than the editor's other steps. */
    private static boolean waitUntil(BooleanSupplier cond) throws InterruptedException {
        return EditorTests.waitUntil(cond, 10000);
    }
}
