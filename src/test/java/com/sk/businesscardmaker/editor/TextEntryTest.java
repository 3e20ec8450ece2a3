/*
 * Drives the editor's text entry dialog, found by the fragment tag "text_edit", through Add Text
 * and Edit Text, and checks both the resulting TextElement and the undo step each action records.
 * The helpers addText and entry open the dialog and fill it in. findFont lays out a font strip so
 * its rows exist before they are clicked. robotoOnWorld and saveAndReopen build a partial-range
 * font through the Font menu, then save the project and load it again. Most tests call idle()
 * after each click so that fragment transactions and posted work finish before the next assertion.
 */
package com.sk.businesscardmaker.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.fontselection.FontDialogFragment;
import com.sk.businesscardmaker.fontselection.FontListFragment;
import com.sk.businesscardmaker.fontselection.TextSelectorView;

import org.junit.Test;

import element.TextElement;
import textselector.TypefaceSpan;
import textstyle.FontSpan;

/** Add Text and Edit Text through the editor's text entry dialog (TextEditFragment). */
public class TextEntryTest extends EditorTests {

    @Test
    public void addTextRefusesAnEmptyTextThenAddsTheTypedOne() {
        // Only GONE is checked for the delete button: when the dialog is opened for a new text,
        // there is nothing yet to delete.
        activity.doActionFor(EditorActivity.ACTION_ADD_TEXT, EditorActivity.ComponentType.TEXT, null);
        idle();
        View entry = entry();
        assertEquals(View.GONE, entry.findViewById(R.id.btnDelete).getVisibility());
        EditText edit = entry.findViewById(R.id.editText);
        // Whitespace-only input must be rejected. The error is set on the field, the dialog stays
        // open, and no element is added.
        edit.setText("   ");
        entry.findViewById(R.id.btnConfirm).performClick();
        idle();
        assertNotNull(edit.getError());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("text_edit"));
        assertTrue(activity.getLogoEditorView().getElements().isEmpty());

        edit.setText("hello world");
        entry.findViewById(R.id.btnCaseUpper).performClick();
        assertEquals("HELLO WORLD", edit.getText().toString());
        // Capitalize runs on the upper-cased text and lowers everything after the first letter:
        // "HELLO WORLD" becomes "Hello world", not "Hello World".
        entry.findViewById(R.id.btnCaseCapitalize).performClick();
        assertEquals("Hello world", edit.getText().toString());
        entry.findViewById(R.id.btnAlignCenter).performClick();
        // The pressed alignment button is marked by full alpha, and the same choice is read back
        // later as alignment 1 on the element.
        assertEquals(1f, entry.findViewById(R.id.btnAlignCenter).getAlpha(), 0f);
        entry.findViewById(R.id.btnConfirm).performClick();
        idle();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("text_edit"));
        TextElement text = activity.getLogoEditorView().getSelectedText();
        assertEquals("Hello world", text.getText());
        assertEquals(1, text.getAlignment());
        // Typing, case changes and alignment together produce exactly one undo step, named "Add
        // Text".
        assertEquals("Add Text", activity.getUndoManager().getUndoName());
    }

    @Test
    public void editTextChangesItAndDeleteRemovesIt() {
        addText("Hello");
        activity.doActionFor(EditorActivity.ACTION_EDIT_TEXT, EditorActivity.ComponentType.TEXT, null);
        idle();
        View entry = entry();
        EditText edit = entry.findViewById(R.id.editText);
        assertEquals("Hello", edit.getText().toString());
        // Clear empties the field without closing the dialog, so new text can be typed in before
        // confirming.
        entry.findViewById(R.id.btnClearText).performClick();
        assertEquals("", edit.getText().toString());
        edit.setText("Goodbye");
        entry.findViewById(R.id.btnConfirm).performClick();
        idle();
        assertEquals("Goodbye", activity.getLogoEditorView().getSelectedText().getText());
        assertEquals("Edit Text", activity.getUndoManager().getUndoName());

        activity.doActionFor(EditorActivity.ACTION_EDIT_TEXT, EditorActivity.ComponentType.TEXT, null);
        idle();
        // Delete takes effect from inside the dialog, with no confirm needed, and records its own
        // undo step.
        entry().findViewById(R.id.btnDelete).performClick();
        idle();
        assertTrue(activity.getLogoEditorView().getElements().isEmpty());
        assertEquals("Delete Text", activity.getUndoManager().getUndoName());
    }

    @Test
    public void aFontFromTheStripChangesTheTextsFontInOneStep() throws Exception {
        TextElement text = addText("Hello");
        activity.doActionFor(EditorActivity.ACTION_EDIT_TEXT, EditorActivity.ComponentType.TEXT, null);
        idle();
        View entry = entry();
        RecyclerView strip = entry.findViewById(R.id.rvFonts);
        // Fonts are loaded into the strip asynchronously, so the test polls until at least two
        // entries exist, failing if the wait passed here runs out.
        assertTrue(waitUntil(() -> strip.getAdapter().getItemCount() >= 2, 5000));
        View roboto = findFont(strip, "Roboto-Bold");
        assertNotNull(roboto);
        roboto.performClick();
        entry.findViewById(R.id.btnConfirm).performClick();
        idle();

        // With no selection in the field, the chosen font covers the whole text, "Hello", so the
        // span runs from 0 to 5.
        FontSpan span = text.getFontSpans().spans.get(0);
        assertEquals("fonts/Sans/Roboto-Bold.ttf", span.font.path);
        assertEquals(0, span.range.start);
        assertEquals(5, span.range.end);
        assertEquals("Edit Text", activity.getUndoManager().getUndoName());
        // A single undo goes straight back to "Add Text", which shows that picking the font and
        // confirming formed one "Edit Text" step.
        activity.undo();
        assertEquals("Add Text", activity.getUndoManager().getUndoName());
    }

    @Test
    public void aFontOnAWordTypedAfterLeadingSpacesStaysOnThatWord() throws Exception {
        activity.doActionFor(EditorActivity.ACTION_ADD_TEXT, EditorActivity.ComponentType.TEXT, null);
        idle();
        View entry = entry();
        EditText edit = entry.findViewById(R.id.editText);
        // The two leading spaces are trimmed when the text is saved. Selection 8..13 covers
        // "World" in the typed string; after trimming it must become 6..11 in "Hello World".
        edit.setText("  Hello World");
        edit.setSelection(8, 13);
        RecyclerView strip = entry.findViewById(R.id.rvFonts);
        assertTrue(waitUntil(() -> strip.getAdapter().getItemCount() >= 2, 5000));
        findFont(strip, "Roboto-Bold").performClick();
        entry.findViewById(R.id.btnConfirm).performClick();
        idle();

        TextElement text = activity.getLogoEditorView().getSelectedText();
        assertEquals("Hello World", text.getText());
        FontSpan roboto = null;
        for (FontSpan span : text.getFontSpans().spans) {
            // Several spans can exist, so the loop looks for the Roboto-Bold one by its path
            // instead of relying on its position in the list.
            if ("fonts/Sans/Roboto-Bold.ttf".equals(span.font.path)) roboto = span;
        }
        assertEquals(6, roboto.range.start);
        assertEquals(11, roboto.range.end);
    }

    @Test
    public void aFontPickedFromTheDownloadsProviderIsImportedUnderItsOwnName() throws Exception {
        addText("Hello");
        // The provider is registered under the authority used in the picked URI. That is how the
        // font import can look up the display name.
        org.robolectric.Robolectric.setupContentProvider(PickedFonts.class, "picked.fonts");
        // The last path segment of this URI is not a file name, so the imported file can only take
        // its name from the provider's DISPLAY_NAME column.
        android.net.Uri picked = android.net.Uri.parse("content://picked.fonts/document/msf%3A1000");
        org.robolectric.Shadows.shadowOf(activity.getContentResolver())
                .registerInputStream(picked, new java.io.ByteArrayInputStream(new byte[]{0, 1, 0, 0}));
        openMenu(activity, R.id.textTabLayout, 8).getView().findViewById(R.id.btnAddFont).performClick();
        // The font picker starts as an activity for a result, so the test takes that intent and
        // feeds back RESULT_OK carrying the picked URI.
        Intent pick = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        org.robolectric.Shadows.shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        assertTrue(new java.io.File(activity.getFilesDir(), "fonts/Picked.ttf").exists());
    }

    /** A document provider whose URIs name no file; the name comes from DISPLAY_NAME. */
    public static class PickedFonts extends android.content.ContentProvider {
        /**
         * Every query returns one row with the name "Picked.ttf", whatever URI or projection is
         * passed in.
         */
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{android.provider.OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{"Picked.ttf"});
            return c;
        }
        @Override public String getType(android.net.Uri u) { return null; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void theFontMenusRangeOnPartOfTheTextStaysThroughCancelUndoRedoAndReopen() throws Exception {
        TextElement text = robotoOnWorld();
        // robotoOnWorld applied the font to "World" only, so a single intentional range [6,11] is
        // recorded, and the Roboto span is the third in the list.
        assertEquals("[[6,11]]", text.getIntentionalRanges());
        assertEquals("fonts/Sans/Roboto-Bold.ttf", text.getFontSpans().spans.get(2).font.path);
        assertEquals("Change Font", activity.getUndoManager().getUndoName());
        // The ranges and spans are joined into one string as a snapshot. It is compared after
        // cancel, undo/redo and reopen.
        String kept = text.getIntentionalRanges() + text.getFontSpans();

        // the Style menu's Cancel puts back its own edit only: the font's ranges stay
        BaseOptionFragment style = openMenu(activity, R.id.textTabLayout, 18);
        // A bold tap in the Style menu makes a change there for Cancel to revert. The positive
        // button of the following dialog confirms the cancel.
        all(style.getView(), android.widget.ImageButton.class, R.id.container_controls).get(0).performClick();
        style.getView().findViewById(R.id.btn_action_cancel).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The same object must come back, which shows the Style menu restored the element it held
        // rather than rebuilding one from saved data.
        assertSame(text, view.getSelectedText()); // put back in place, not rebuilt from the saved form
        assertEquals(kept, view.getSelectedText().getIntentionalRanges() + view.getSelectedText().getFontSpans());
        activity.undo();
        activity.redo();
        assertEquals(kept, view.getSelectedText().getIntentionalRanges() + view.getSelectedText().getFontSpans());
        // The snapshot must also survive a save and a fresh load of the project.
        TextElement reopened = saveAndReopen().getLogoEditorView().getTexts().get(0);
        assertEquals(kept, reopened.getIntentionalRanges() + reopened.getFontSpans());
    }

    @Test
    public void theReopenedFontMenusPreviewShowsEachRangeInItsFont() throws Exception {
        robotoOnWorld();
        EditorActivity editor = saveAndReopen();
        editor.getLogoEditorView().select(editor.getLogoEditorView().getTexts().get(0));
        idle();
        // Opening the Font menu on the reloaded text must rebuild its preview with one
        // TypefaceSpan per font range.
        TextSelectorView preview = openMenu(editor, R.id.textTabLayout, 8).getView().findViewById(R.id.textFont);
        idle();
        Spanned shown = (Spanned) preview.getText();
        assertEquals(3, shown.getSpans(0, shown.length(), TypefaceSpan.class).length);
        // Offset 7..8 lies inside "World", so the span found there must be the one running from 6
        // to 11 in Roboto-Bold.
        TypefaceSpan world = shown.getSpans(7, 8, TypefaceSpan.class)[0];
        assertEquals(6, shown.getSpanStart(world));
        assertEquals(11, shown.getSpanEnd(world));
        assertSame(element.Fonts.get("fonts/Sans/Roboto-Bold.ttf"), world.typeface);
    }

    @Test
    public void moreFontsPicksAFontFromTheBundledListForTheText() throws Exception {
        TextElement text = addText("Hello");
        activity.doActionFor(EditorActivity.ACTION_EDIT_TEXT, EditorActivity.ComponentType.TEXT, null);
        idle();
        Fragment entryFragment = activity.getSupportFragmentManager().findFragmentByTag("text_edit");
        entryFragment.requireView().findViewById(R.id.btnMoreFonts).performClick();
        idle();
        // The "more fonts" dialog is a child of the entry fragment, not of the activity, so it has
        // to be looked up through that fragment's child manager.
        FontDialogFragment dialog = (FontDialogFragment) entryFragment.getChildFragmentManager().findFragmentByTag("font_dialog");
        assertNotNull(dialog);
        FontListFragment bundled = null;
        for (Fragment f : dialog.getChildFragmentManager().getFragments()) {
            // The dialog holds several FontListFragments; the one with section_number 0 is treated
            // as the bundled list.
            if (f instanceof FontListFragment && f.getArguments().getInt("section_number") == 0) bundled = (FontListFragment) f;
        }
        assertNotNull(bundled);
        FontListFragment list = bundled;
        assertTrue(waitUntil(() -> list.adapter.getCount() > 0, 5000));
        View row = null;
        for (int i = 0; i < list.adapter.getCount(); i++) {
            // Rows are built straight from the adapter with no convertView, so the test can read
            // each row's label without any layout.
            View v = list.adapter.getView(i, null, list.listView);
            if ("Roboto-Bold".equals(((android.widget.TextView) v).getText().toString())) row = v;
        }
        assertNotNull(row);
        row.performClick();
        // OK closes the font dialog and sets the font in the entry dialog. It reaches the element
        // only after Confirm, as a single "Edit Text" step.
        dialog.requireView().findViewById(R.id.font_dialog_ok).performClick();
        idle();
        entryFragment.requireView().findViewById(R.id.btnConfirm).performClick();
        idle();

        assertEquals("fonts/Sans/Roboto-Bold.ttf", text.getFontSpans().spans.get(0).font.path);
        assertEquals("Edit Text", activity.getUndoManager().getUndoName());
    }

    private static View findFont(RecyclerView strip, String name) {
        // A RecyclerView makes no child views until it is measured and laid out. Giving it a
        // 720×112 frame produces the rows on screen, which are the only ones searched.
        strip.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(112, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 720, 112);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View item = strip.getChildAt(i);
            if (name.equals(((android.widget.TextView) item).getText().toString())) return item;
        }
        // Returns null when the named font is not among the rows laid out.
        return null;
    }

    /** "Hello World!" with Roboto-Bold on "World" through the Font menu. */
    private TextElement robotoOnWorld() throws Exception {
        addText("Hello World!");
        View menu = openMenu(activity, R.id.textTabLayout, 8).getView();
        TextSelectorView selector = menu.findViewById(R.id.textFont);
        // Setting the selector's offsets directly stands in for a drag selection over "World",
        // characters 6 to 11 of "Hello World!".
        selector.startOffset = 6;
        selector.endOffset = 11;
        RecyclerView strip = menu.findViewById(R.id.font_listView_horizontal);
        // The Font menu's strip may not have its adapter attached yet, so the null check keeps the
        // poll from throwing.
        assertTrue(waitUntil(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() >= 2, 5000));
        findFont(strip, "Roboto-Bold").performClick();
        menu.findViewById(R.id.btn_action_done).performClick();
        idle();
        return view.getSelectedText();
    }

    /** The project saved and opened again, as Projects opens it. */
    private EditorActivity saveAndReopen() throws Exception {
        activity.saveCurrentProject(null, false);
        // Saving finishes asynchronously; a positive project id is taken as the signal that the
        // save is done and that the id can be passed on.
        assertTrue(waitUntil(() -> activity.getProjectId() > 0));
        return open(new Intent().putExtra("project_id", activity.getProjectId()));
    }

    private TextElement addText(String s) {
        // Returns the element the editor selects after confirming, which the tests take to be the
        // text just added.
        activity.doActionFor(EditorActivity.ACTION_ADD_TEXT, EditorActivity.ComponentType.TEXT, null);
        idle();
        View entry = entry();
        ((EditText) entry.findViewById(R.id.editText)).setText(s);
        entry.findViewById(R.id.btnConfirm).performClick();
        idle();
        return activity.getLogoEditorView().getSelectedText();
    }

    private View entry() {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("text_edit");
        // Fails at once if the entry dialog is not showing, rather than letting a null view cause
        // a later crash.
        assertNotNull(f);
        return f.requireView();
    }
}
