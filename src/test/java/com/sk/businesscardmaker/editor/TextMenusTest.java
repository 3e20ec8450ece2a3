/*
 * Opens each of the text tab's option menus by its action code on a freshly added text and checks
 * what the menu controls change on the element. done() taps the menu's Done button, then checks
 * the undo name and that the main controls are back in view. That ties each menu session to
 * exactly one undo step. addText skips the entry dialog and calls the activity's confirm handler
 * directly. Controls without their own ids are reached through the base class's all() by type
 * under container_controls, or through allById.
 */
package com.sk.businesscardmaker.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.ColorButton;
import com.sk.businesscardmaker.view.OptionToggle;
import com.sk.businesscardmaker.view.UnifiedColorSelector;

import org.junit.Test;

import element.TextElement;

/** The text tab's option menus on a blank canvas, each edit one undo step. */
public class TextMenusTest extends EditorTests {

    @Test
    public void opacityRotateSizeNudgeAndPositionChangeTheSelectedText() throws Exception {
        TextElement text = addText("Hello");

        BaseOptionFragment menu = openMenu(50);
        View minus = menu.getView().findViewById(R.id.btn_value_minus);
        minus.performClick();
        minus.performClick();
        // Opacity begins at 100%, and each minus step takes off one percent, so two clicks show
        // "98%". The element's alpha is set through the same percent-to-alpha conversion.
        assertEquals("98%", ((TextView) menu.getView().findViewById(R.id.tv_opacity_value)).getText().toString());
        assertEquals(BaseOptionFragment.percentToAlpha(98), text.getAlpha());
        done("Change Opacity");

        openMenu(5).getView().findViewById(R.id.btnRotate90).performClick();
        assertEquals(90f, text.getRotation(), 0f);
        done("Change Rotate");

        openMenu(6).getView().findViewById(R.id.btnSizeLarge).performClick();
        assertEquals(72f, text.getFontSize(), 0f);
        done("Change Size");

        float x = text.getX();
        openMenu(36).getView().findViewById(R.id.btn_move_right_compact).performClick();
        // A single nudge to the right moves the text 10 units along x.
        assertEquals(x + 10, text.getX(), 0.01f);
        done("Move Element");

        openMenu(37).getView().findViewById(R.id.btn_align_left).performClick();
        // Left alignment puts the text's x at 0, the canvas edge.
        assertEquals(0f, text.getX(), 0.01f);
        done("Change Position");

        // each menu was one step: undo walks back through them
        activity.undo();
        activity.undo();
        activity.undo();
        activity.undo();
        assertEquals(BaseOptionFragment.percentToAlpha(98), view.getSelectedText().getAlpha());
        activity.undo();
        assertEquals(255, view.getSelectedText().getAlpha());
    }

    @Test
    public void aTypedSizeAboveTheButtonsMaximumStaysAndPlusDoesNotShrinkIt() throws Exception {
        TextElement text = addText("Hello");
        BaseOptionFragment menu = openMenu(6);
        menu.getView().findViewById(R.id.tvSizeValue).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Tapping the value opens a dialog where a size can be typed; 250 is above the size the
        // buttons go up to.
        all(dialog.getWindow().getDecorView(), android.widget.EditText.class, View.NO_ID).get(0).setText("250");
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(250f, text.getFontSize(), 0f);
        menu.getView().findViewById(R.id.btn_value_plus).performClick();
        // Plus must leave a typed size that is above the buttons' range as it is, or raise it, and
        // never pull it back down to the maximum.
        assertTrue(text.getFontSize() >= 250f);
        done("Change Size");
    }

    @Test
    public void styleTogglesBoldItalicUnderlineAndClearsWithTheButtonsAlpha() throws Exception {
        TextElement text = addText("Hello");
        BaseOptionFragment menu = openMenu(18);
        java.util.List<ImageButton> buttons = all(menu.getView(), ImageButton.class, R.id.container_controls);
        ImageButton bold = buttons.get(0);
        // Button alpha shows state: 0.5 when the style is off and 1 when it is on.
        assertEquals(0.5f, bold.getAlpha(), 0f);
        bold.performClick();
        buttons.get(1).performClick();
        buttons.get(2).performClick();
        // Without a text selection, each style covers every character of "Hello", indices 0 to 4.
        for (int i = 0; i < 5; i++) assertTrue(text.getBoldSpans().contains(i) && text.getItalicSpans().contains(i) && text.getUnderlineSpans().contains(i));
        assertEquals(1f, bold.getAlpha(), 0f);
        // The fourth button removes all three styles at once and brings bold's alpha back to 0.5.
        buttons.get(3).performClick();
        assertTrue(text.getBoldSpans().isEmpty() && text.getItalicSpans().isEmpty() && text.getUnderlineSpans().isEmpty());
        assertEquals(0.5f, bold.getAlpha(), 0f);
        bold.performClick();
        done("Change Style");
        // The last bold tap was part of the same menu session, so one undo clears every style
        // change made there.
        activity.undo();
        assertTrue(view.getSelectedText().getBoldSpans().isEmpty());
    }

    @Test
    public void alignmentSetsTheLinesAndJustify() throws Exception {
        TextElement text = addText("Hello\nworld, two lines");
        BaseOptionFragment menu = openMenu(9);
        all(menu.getView(), ImageButton.class, R.id.container_controls).get(2).performClick();
        assertEquals(2, text.getAlignment());
        all(menu.getView(), OptionToggle.class, R.id.container_controls).get(0).toggleSwitch.performClick();
        assertTrue(text.isJustified());
        done("Change Alignment");
        activity.undo();
        // Alignment goes back to 1, the value a text has when first added here.
        assertEquals(1, view.getSelectedText().getAlignment());
    }

    @Test
    public void letterAndLineSpacingAndCurveBendTheText() throws Exception {
        TextElement text = addText("Hello");
        float width = text.getWidth();
        BaseOptionFragment menu = openMenu(10);
        View plus = menu.getView().findViewById(R.id.value_plus);
        for (int i = 0; i < 5; i++) plus.performClick();
        // Five plus clicks set letter spacing to 5, and that must widen the measured text.
        assertEquals(5, text.getLetterSpacing());
        assertTrue(text.getWidth() > width);
        done("Change Letter Spacing");

        openMenu(20).getView().findViewById(R.id.value_minus).performClick();
        assertEquals(-1, text.getLineSpacing());
        done("Change Line Spacing");

        openMenu(19).getView().findViewById(R.id.btnCurveUp).performClick();
        // Curve Up sets a curve of 50, and undo returns it to 0.
        assertEquals(50f, text.getCurve(), 0f);
        done("Change Curve");
        activity.undo();
        assertEquals(0f, view.getSelectedText().getCurve(), 0f);
    }

    @Test
    public void lineSpacingGoesToTheTextSelectedWhileTheMenuIsOpen() throws Exception {
        TextElement first = addText("Hello");
        TextElement second = addText("World");
        view.select(first);
        idle();
        BaseOptionFragment menu = openMenu(20);
        // The selection changes after the menu opens, and the edit must go to the text selected at
        // the moment of the click, not to the one selected when the menu opened.
        view.select(second);
        idle();
        menu.getView().findViewById(R.id.value_minus).performClick();
        assertEquals(-1, second.getLineSpacing());
        assertEquals(0, first.getLineSpacing());
    }

    @Test
    public void textBackgroundBoxTurnsOnWithRadiusAndCancelPutsBackTheOpeningValues() throws Exception {
        TextElement text = addText("Hello");
        BaseOptionFragment menu = openMenu(7);
        all(menu.getView(), OptionToggle.class, R.id.container_controls).get(0).toggleSwitch.performClick();
        assertTrue(text.isBackgroundEnabled());
        java.util.List<View> plus = allById(menu.getView(), R.id.value_plus);
        // The last value_plus under the controls is the one for the box radius, so a single click
        // takes it from 0 to 1.
        plus.get(plus.size() - 1).performClick();
        assertEquals(1, text.getBackgroundRadius());

        menu.getView().findViewById(R.id.btn_action_cancel).performClick();
        idle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TextElement after = view.getSelectedText();
        assertTrue(!after.isBackgroundEnabled());
        assertEquals(0, after.getBackgroundRadius());
        // A cancelled session adds no undo step, so "Add Text" stays at the top.
        assertEquals("Add Text", activity.getUndoManager().getUndoName());
    }

    @Test
    public void colourOnTheTextThenAGradientOverIt() throws Exception {
        TextElement text = addText("Hello");
        BaseOptionFragment menu = openMenu(4);
        UnifiedColorSelector selector = all(menu.getView(), UnifiedColorSelector.class, R.id.container_controls).get(0);
        ColorButton red = null;
        for (ColorButton b : all(selector, ColorButton.class, R.id.default_color_list)) {
            // The red swatch is found by its display color rather than by position in the default
            // list.
            if (b.getDisplayColor() == 0xFFF44336) red = b;
        }
        red.performClick();
        assertEquals(0xFFF44336, (int) ListUtilsLast(text));
        // The right header tab swaps the selector to its gradient list, which needs an idle pass
        // before its buttons exist.
        menu.getView().findViewById(R.id.header_mode_right).performClick();
        idle();
        all(selector, ColorButton.class, R.id.default_gradient_list).get(1).performClick();
        // Choosing the second default gradient changes the fill type to 2 and puts 0xFF2193B0
        // first in the gradient's colors.
        assertEquals(2, text.getFillType());
        assertEquals(0xFF2193B0, text.getGradient().getColors()[0]);
        done("Change Color");
    }

    @Test
    public void strokeOutlinesTheTextWithAWidth() throws Exception {
        TextElement text = addText("Hello");
        BaseOptionFragment menu = openMenu(11);
        all(menu.getView(), OptionToggle.class, R.id.container_controls).get(0).toggleSwitch.performClick();
        assertTrue(text.isStrokeEnabled());
        // Turning stroke on gives it a nonzero width right away, and the last plus button then
        // raises that width by exactly one.
        assertTrue(text.getStrokeWidth() > 0);
        int width = text.getStrokeWidth();
        java.util.List<View> plus = allById(menu.getView(), R.id.value_plus);
        plus.get(plus.size() - 1).performClick();
        assertEquals(width + 1, text.getStrokeWidth());
        done("Change Stroke");
    }

    // ------------------------------------------------------------------

    private static Integer ListUtilsLast(TextElement text) {
        java.util.List<textstyle.FontSpan> spans = text.getColorSpans().spans;
        // Returns the color of the last color span, or the text's base color when there are no
        // color spans.
        return spans.isEmpty() ? text.getTextColor() : spans.get(spans.size() - 1).color;
    }

    private static java.util.List<View> allById(View root, int id) {
        java.util.List<View> out = new java.util.ArrayList<>();
        // Only descendants of container_controls are searched, so controls sharing an id elsewhere
        // in the menu are left out.
        for (View v : all(root, View.class, R.id.container_controls)) if (v.getId() == id) out.add(v);
        return out;
    }

    private TextElement addText(String s) {
        // The text is confirmed through the activity's callback with no entry dialog involved,
        // which still records "Add Text" and selects the new element.
        new EditorActivity$23(activity).onConfirmed(s, null, null, 1);
        idle();
        return view.getSelectedText();
    }

    /** The text tab's option button with that action code, as the user taps it. */
    private BaseOptionFragment openMenu(int action) {
        BaseOptionFragment menu = openMenu(activity, R.id.textTabLayout, action);
        // An opened menu must show the option container; done() later checks that the main
        // controls come back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.option_container).getVisibility());
        return menu;
    }

    private void done(String undoName) {
        activity.getOptionFragment().getView().findViewById(R.id.btn_action_done).performClick();
        idle();
        assertEquals(undoName, activity.getUndoManager().getUndoName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controls_container).getVisibility());
    }

}
