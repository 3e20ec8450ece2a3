package com.sk.businesscardmaker.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.fontselection.FontDialogFragment;
import com.sk.businesscardmaker.fontselection.FontListFragment;

import org.junit.Test;

import element.TextElement;
import textstyle.FontSpan;

/** Add Text and Edit Text through the editor's text entry dialog (TextEditFragment). */
public class TextEntryTest extends EditorTests {

    @Test
    public void addTextRefusesAnEmptyTextThenAddsTheTypedOne() {
        activity.doActionFor(EditorActivity.ACTION_ADD_TEXT, EditorActivity.ComponentType.TEXT, null);
        idle();
        View entry = entry();
        assertEquals(View.GONE, entry.findViewById(R.id.btnDelete).getVisibility());
        EditText edit = entry.findViewById(R.id.editText);
        edit.setText("   ");
        entry.findViewById(R.id.btnConfirm).performClick();
        idle();
        assertNotNull(edit.getError());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("text_edit"));
        assertTrue(activity.getLogoEditorView().getElements().isEmpty());

        edit.setText("hello world");
        entry.findViewById(R.id.btnCaseUpper).performClick();
        assertEquals("HELLO WORLD", edit.getText().toString());
        entry.findViewById(R.id.btnCaseCapitalize).performClick();
        assertEquals("Hello world", edit.getText().toString());
        entry.findViewById(R.id.btnAlignCenter).performClick();
        assertEquals(1f, entry.findViewById(R.id.btnAlignCenter).getAlpha(), 0f);
        entry.findViewById(R.id.btnConfirm).performClick();
        idle();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("text_edit"));
        TextElement text = activity.getLogoEditorView().getSelectedText();
        assertEquals("Hello world", text.getText());
        assertEquals(1, text.getAlignment());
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
        entry.findViewById(R.id.btnClearText).performClick();
        assertEquals("", edit.getText().toString());
        edit.setText("Goodbye");
        entry.findViewById(R.id.btnConfirm).performClick();
        idle();
        assertEquals("Goodbye", activity.getLogoEditorView().getSelectedText().getText());
        assertEquals("Edit Text", activity.getUndoManager().getUndoName());

        activity.doActionFor(EditorActivity.ACTION_EDIT_TEXT, EditorActivity.ComponentType.TEXT, null);
        idle();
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
        assertTrue(waitUntil(() -> strip.getAdapter().getItemCount() >= 2, 5000));
        View roboto = findFont(strip, "Roboto-Bold");
        assertNotNull(roboto);
        roboto.performClick();
        entry.findViewById(R.id.btnConfirm).performClick();
        idle();

        FontSpan span = text.getFontSpans().spans.get(0);
        assertEquals("fonts/Sans/Roboto-Bold.ttf", span.font.path);
        assertEquals(0, span.range.start);
        assertEquals(5, span.range.end);
        assertEquals("Edit Text", activity.getUndoManager().getUndoName());
        activity.undo();
        assertEquals("Add Text", activity.getUndoManager().getUndoName());
    }

    @Test
    public void theFontMenuPutsAFontOnTheTextInOneStep() throws Exception {
        TextElement text = addText("Hello");
        activity.findViewById(R.id.textTabLayout).performClick();
        idle();
        com.sk.businesscardmaker.editor.tabs.option_ui option = findOption(activity.findViewById(R.id.controls_container), 8);
        assertNotNull(option);
        option.performClick();
        idle();
        View menu = activity.getOptionFragment().getView();
        RecyclerView strip = menu.findViewById(R.id.font_listView_horizontal);
        assertTrue(waitUntil(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() >= 2, 5000));
        View roboto = findFont(strip, "Roboto-Bold");
        assertNotNull(roboto);
        roboto.performClick();
        menu.findViewById(R.id.btn_action_done).performClick();
        idle();

        FontSpan span = text.getFontSpans().spans.get(0);
        assertEquals("fonts/Sans/Roboto-Bold.ttf", span.font.path);
        assertEquals(5, span.range.end);
        assertEquals("Change Font", activity.getUndoManager().getUndoName());

        // the Style menu's Cancel puts back its own edit only: the font's ranges stay
        String ranges = text.getIntentionalRanges();
        assertNotNull(ranges);
        openMenu(activity, R.id.textTabLayout, 18).getView().findViewById(R.id.btn_action_cancel).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ranges, text.getIntentionalRanges());
        activity.undo();
        assertEquals("Add Text", activity.getUndoManager().getUndoName());
    }

    @Test
    public void moreFontsPicksAFontFromTheBundledListForTheText() throws Exception {
        TextElement text = addText("Hello");
        activity.doActionFor(EditorActivity.ACTION_EDIT_TEXT, EditorActivity.ComponentType.TEXT, null);
        idle();
        Fragment entryFragment = activity.getSupportFragmentManager().findFragmentByTag("text_edit");
        entryFragment.requireView().findViewById(R.id.btnMoreFonts).performClick();
        idle();
        FontDialogFragment dialog = (FontDialogFragment) entryFragment.getChildFragmentManager().findFragmentByTag("font_dialog");
        assertNotNull(dialog);
        FontListFragment bundled = null;
        for (Fragment f : dialog.getChildFragmentManager().getFragments()) {
            if (f instanceof FontListFragment && f.getArguments().getInt("section_number") == 0) bundled = (FontListFragment) f;
        }
        assertNotNull(bundled);
        FontListFragment list = bundled;
        assertTrue(waitUntil(() -> list.adapter.getCount() > 0, 5000));
        View row = null;
        for (int i = 0; i < list.adapter.getCount(); i++) {
            View v = list.adapter.getView(i, null, list.listView);
            if ("Roboto-Bold".equals(((android.widget.TextView) v).getText().toString())) row = v;
        }
        assertNotNull(row);
        row.performClick();
        dialog.requireView().findViewById(R.id.font_dialog_ok).performClick();
        idle();
        entryFragment.requireView().findViewById(R.id.btnConfirm).performClick();
        idle();

        assertEquals("fonts/Sans/Roboto-Bold.ttf", text.getFontSpans().spans.get(0).font.path);
        assertEquals("Edit Text", activity.getUndoManager().getUndoName());
    }

    private static View findFont(RecyclerView strip, String name) {
        strip.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(112, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 720, 112);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View item = strip.getChildAt(i);
            if (name.equals(((android.widget.TextView) item).getText().toString())) return item;
        }
        return null;
    }

    private TextElement addText(String s) {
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
        assertNotNull(f);
        return f.requireView();
    }
}
