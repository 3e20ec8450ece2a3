/*
 * Moves the editor's selected element against the left, horizontal center, right, top, vertical
 * center or bottom of the canvas when one of six buttons is tapped. populateControls inflates the
 * layout, then initViews finds the buttons and setupListeners binds each one to its alignment
 * method. Each alignment method checks the callback and editor view, calls ensureTransaction, and
 * sets the element's x or y. It then shifts the selected text by the same delta when that text is
 * a separate, movable object, and invalidates the view. setDefault snapshots the layer, and
 * onResetAction restores that snapshot.
 */
package com.sk.businesscardmaker.editor.fm;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;

import element.EditorElement;
import element.TextElement;

// ═════════════════════════════════════════════════════════════════════════════
//  RelativePositionMenuFragment.java
//
//  Editor option fragment for aligning the selected element on the canvas.
//
//  Contains 6 alignment buttons:
//  - Horizontal: left, center, right
//  - Vertical:   top, center, bottom
//
//  When an alignment button is clicked the selected element is moved to the
//  requested position, and the selected text (if movable) is moved by the
//  same delta.
// ═════════════════════════════════════════════════════════════════════════════

public class RelativePositionMenuFragment extends BaseOptionFragment
{
    private static final String TAG = "RelativePositionMenu";

    /**
     * These buttons are assigned in initViews and cleared in onDestroyView, so they are non-null
     * only while the inflated view exists.
     */
    private ImageButton btnAlignLeft, btnAlignCenterH, btnAlignRight;
    private ImageButton btnAlignTop, btnAlignCenterV, btnAlignBottom;

    

    public static RelativePositionMenuFragment newInstance()
    {
        return new RelativePositionMenuFragment();
    }

    /**
     * onRefreshUI calls this too, so a reset returns the layer to its state at the latest refresh,
     * not the state when the fragment was first shown.
     */
    public void setDefault() { preEditSnapshot = captureCurrentLayerSnapshot(); }

    @Override
    public void populateControls(@NonNull LayoutInflater inflater, @NonNull LinearLayout
            container)
    {
        View v = inflater.inflate(R.layout.fragment_relative_position_menu, container, false);
        container.addView(v);
        setControlsScrollEnabled(false);
        // initViews has to run before setupListeners, because setupListeners calls
        // setOnClickListener on the fields that initViews assigns. In the reverse order those
        // fields are still null and the first call throws.
        initViews(v);
        setupListeners();
    }

    // ═════════════════════════════════════════════════════════════════════
    //  ★ initViews — find all 6 alignment buttons ★
    // ═════════════════════════════════════════════════════════════════════

    private void initViews(View v)
    {
        btnAlignLeft    = v.findViewById(R.id.btn_align_left);
        btnAlignCenterH = v.findViewById(R.id.btn_align_center_h);
        btnAlignRight   = v.findViewById(R.id.btn_align_right);
        btnAlignTop     = v.findViewById(R.id.btn_align_top);
        btnAlignCenterV = v.findViewById(R.id.btn_align_center_v);
        btnAlignBottom  = v.findViewById(R.id.btn_align_bottom);
    }

    // ═════════════════════════════════════════════════════════════════════
    //  ★ setupListeners — wire up all 6 alignment buttons ★
    // ═════════════════════════════════════════════════════════════════════

    private void setupListeners()
    {
        // Horizontal alignments
        btnAlignLeft.setOnClickListener(v -> applyAlignLeft(v));
        btnAlignCenterH.setOnClickListener(v -> applyAlignCenterH(v));
        btnAlignRight.setOnClickListener(v -> applyAlignRight(v));

        // Vertical alignments
        btnAlignTop.setOnClickListener(v -> applyAlignTop(v));
        btnAlignCenterV.setOnClickListener(v -> applyAlignCenterV(v));
        btnAlignBottom.setOnClickListener(v -> applyAlignBottom(v));
    }

    // ═════════════════════════════════════════════════════════════════════
    //  ★★★ CORE: Alignment logic ★★★
    //
    //  Moves the selected element to the specified position within the
    //  canvas. A movable selected text that is not the element itself is moved by the same delta.
    // ═════════════════════════════════════════════════════════════════════

    private void applyAlignLeft(View v)
    {
        if (callback == null || callback.getEditorView() == null) return;
        ensureTransaction();
        LogoEditorView ev = callback.getEditorView();
        EditorElement elem = ev.getSelectedElement();
        TextElement userText = ev.getSelectedText();
        // The null check comes after ensureTransaction, so with no selected element the method
        // returns without moving anything.
        if (elem == null) return;
        // The delta is taken before setX so it records the move actually made. For example, x = 40
        // gives dx = -40, and the text moves 40 to the left.
        float dx = 0 - elem.getX();
        elem.setX(0);
        // The identity check keeps a text that is itself the selected element from being moved
        // twice. Texts that report isMovable() false stay where they are.
        if (userText != null && userText != elem && userText.isMovable()) userText.translateBy(dx, 0);
        ev.invalidate();
    }

    private void applyAlignCenterH(View v)
    {
        if (callback == null || callback.getEditorView() == null) return;
        ensureTransaction();
        LogoEditorView ev = callback.getEditorView();
        EditorElement elem = ev.getSelectedElement();
        TextElement userText = ev.getSelectedText();
        if (elem == null) return;
        float cw = ev.getCanvasWidth();
        float ew = elem.getWidth();
        float oldX = elem.getX();
        // Centering example: a canvas width of 600 and an element width of 200 give newX = 200,
        // leaving 200 on each side. An element wider than the canvas gets a negative x.
        float newX = (cw - ew) / 2f;
        float dx = newX - oldX;
        elem.setX(newX);
        if (userText != null && userText != elem && userText.isMovable()) userText.translateBy(dx, 0);
        ev.invalidate();
    }

    private void applyAlignRight(View v)
    {
        if (callback == null || callback.getEditorView() == null) return;
        ensureTransaction();
        LogoEditorView ev = callback.getEditorView();
        EditorElement elem = ev.getSelectedElement();
        TextElement userText = ev.getSelectedText();
        if (elem == null) return;
        float cw = ev.getCanvasWidth();
        float ew = elem.getWidth();
        float oldX = elem.getX();
        // Puts the element's right edge on the canvas edge. For example, a canvas width of 600, a
        // width of 200 and an old x of 50 give newX = 400 and dx = 350.
        float newX = cw - ew;
        float dx = newX - oldX;
        elem.setX(newX);
        if (userText != null && userText != elem && userText.isMovable()) userText.translateBy(dx, 0);
        ev.invalidate();
    }

    private void applyAlignTop(View v)
    {
        if (callback == null || callback.getEditorView() == null) return;
        ensureTransaction();
        LogoEditorView ev = callback.getEditorView();
        EditorElement elem = ev.getSelectedElement();
        TextElement userText = ev.getSelectedText();
        if (elem == null) return;
        // Mirrors applyAlignLeft on the y axis. For example, y = 30 gives dy = -30, which lifts
        // the text by 30.
        float dy = 0 - elem.getY();
        elem.setY(0);
        if (userText != null && userText != elem && userText.isMovable()) userText.translateBy(0, dy);
        ev.invalidate();
    }

    private void applyAlignCenterV(View v)
    {
        if (callback == null || callback.getEditorView() == null) return;
        ensureTransaction();
        LogoEditorView ev = callback.getEditorView();
        EditorElement elem = ev.getSelectedElement();
        TextElement userText = ev.getSelectedText();
        if (elem == null) return;
        float ch = ev.getCanvasHeight();
        float eh = elem.getHeight();
        float oldY = elem.getY();
        // Example: a canvas height of 400, an element height of 100 and an old y of 0 give newY =
        // 150 and dy = 150, so the text moves 150 down.
        float newY = (ch - eh) / 2f;
        float dy = newY - oldY;
        elem.setY(newY);
        if (userText != null && userText != elem && userText.isMovable()) userText.translateBy(0, dy);
        ev.invalidate();
    }

    private void applyAlignBottom(View v)
    {
        if (callback == null || callback.getEditorView() == null) return;
        ensureTransaction();
        LogoEditorView ev = callback.getEditorView();
        EditorElement elem = ev.getSelectedElement();
        TextElement userText = ev.getSelectedText();
        if (elem == null) return;
        float ch = ev.getCanvasHeight();
        float eh = elem.getHeight();
        float oldY = elem.getY();
        // Puts the bottom edge on the canvas bottom. For example, a height of 400, an element
        // height of 100 and an old y of 20 give newY = 300 and dy = 280.
        float newY = ch - eh;
        float dy = newY - oldY;
        elem.setY(newY);
        if (userText != null && userText != elem && userText.isMovable()) userText.translateBy(0, dy);
        ev.invalidate();
    }

    

    @Override
    public void onResetAction() { restoreFromSnapshot(); invalidateEditor(); }

    @Override
    public void onRefreshUI() { setDefault(); }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Dropping the button references lets the destroyed view hierarchy be collected while the
        // fragment object lives on. The next populateControls call assigns them again.
        btnAlignLeft = null;
        btnAlignCenterH = null;
        btnAlignRight = null;
        btnAlignTop = null;
        btnAlignCenterV = null;
        btnAlignBottom = null;
    }
}
