package com.sk.businesscardmaker.editor;

import com.sk.businesscardmaker.editor.state.LogoEditorState;

/**
 * One undoable step, stored as the change in each direction.
 */
class ProfessionalUndoManager$ActionData {
    LogoEditorState forwardDelta;  // What changed to go forward
    LogoEditorState reverseDelta;  // What to change to undo
    String name;
    long timestamp;

    /**
     * The int argument is ignored.
     */
    public ProfessionalUndoManager$ActionData(int i) {
        this();
    }

    private ProfessionalUndoManager$ActionData() {}
}
