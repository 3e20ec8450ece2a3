package com.sk.businesscardmaker.editor;

import java.util.List;

/**
 * Saved undo history. currentIndex marks the position in actions.
 */
class ProfessionalUndoManager$HistoryData {
    List<ProfessionalUndoManager$ActionData> actions;
    int currentIndex;
    long timestamp;
    int version;

    /**
     * The int argument is ignored.
     */
    public ProfessionalUndoManager$HistoryData(int i) {
        this();
    }

    private ProfessionalUndoManager$HistoryData() {}
}
