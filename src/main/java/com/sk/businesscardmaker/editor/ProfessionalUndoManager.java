/*
 * Records undo and redo steps as whole before and after snapshots of a page's state, which the
 * StateHost captures when a transaction begins and when it is committed. Two snapshots are
 * compared by a key made of the "canvas" JSON plus texts, stickers and frames, so a transaction
 * that changes none of these adds no step. The history is a list with a cursor. Undo and redo give
 * a snapshot back to the host with the applying flag set, and the listener hears of each history
 * change.
 */
package com.sk.businesscardmaker.editor;

import com.sk.businesscardmaker.editor.state.LogoEditorState;

import java.util.ArrayList;
import java.util.List;

/**
 * Undo and redo of named editor actions. A transaction takes the page's state when it begins and
 * again when it is committed; a step is recorded only when the state changed. Nested transactions
 * join the outermost one.
 */
public class ProfessionalUndoManager {

    /** The page whose state is recorded and restored. */
    public interface StateHost {
        /**
         * Gets the transaction's name, or null when a cancel checks whether the state moved.
         */
        LogoEditorState captureState(String description);

        void applyState(LogoEditorState state);
    }

    /** Told after every change of the history (for the undo/redo buttons). */
    public interface HistoryListener {
        void onHistoryChanged(boolean canUndo, boolean canRedo);
    }

    private static final int MAX_ACTIONS = 50;

    private StateHost host;
    private HistoryListener listener;
    private final List<ActionData> actions = new ArrayList<>();
    // index of the last applied action, -1 = none
    private int currentIndex = -1;
    /**
     * Nesting level of open transactions; only the outermost begin and the last matching commit or
     * cancel capture state.
     */
    private int depth;
    private String pendingName;
    private LogoEditorState pendingBefore;
    private String pendingBeforeJson;
    /**
     * True while the host applies a snapshot, so begin calls the host makes meanwhile record
     * nothing.
     */
    private boolean applying;

    public ProfessionalUndoManager(StateHost host) {
        this.host = host;
    }

    public void setHost(StateHost host) {
        this.host = host;
    }

    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    public void beginTransaction(String name) {
        // Returns before depth is counted, so the matching commit or cancel finds depth 0 and does
        // nothing, unless an outer transaction is open.
        if (host == null || applying) return;
        // An inner begin only counts: a second begin takes depth from 1 to 2 and keeps the outer
        // snapshot.
        if (depth++ > 0) return;
        pendingName = name;
        pendingBefore = host.captureState(name);
        pendingBeforeJson = pendingBefore.toJson().optJSONObject("canvas") + String.valueOf(bodyOf(pendingBefore));
    }

    public void commitTransaction() {
        // Two begins then two commits: the first takes depth from 2 to 1 and returns, the second
        // takes it to 0 and records.
        if (depth == 0 || --depth > 0) return;
        LogoEditorState after = host.captureState(pendingName);
        String afterJson = after.toJson().optJSONObject("canvas") + String.valueOf(bodyOf(after));
        if (!afterJson.equals(pendingBeforeJson)) {
            while (actions.size() > currentIndex + 1) actions.remove(actions.size() - 1);
            ActionData action = new ActionData(0);
            action.name = pendingName;
            action.timestamp = System.currentTimeMillis();
            action.reverseDelta = pendingBefore;
            action.forwardDelta = after;
            actions.add(action);
            // At 51 steps index 0 is removed, and the cursor then points at the new step, index
            // 49.
            if (actions.size() > MAX_ACTIONS) actions.remove(0);
            currentIndex = actions.size() - 1;
            notifyListener();
        }
        pendingBefore = null;
        pendingName = null;
    }

    /** Ends the transaction without a step and puts back the state it began with. */
    public void cancelTransaction() {
        if (depth == 0 || --depth > 0) return;
        LogoEditorState before = pendingBefore;
        pendingBefore = null;
        pendingName = null;
        if (before != null) {
            LogoEditorState now = host.captureState(null);
            String nowJson = now.toJson().optJSONObject("canvas") + String.valueOf(bodyOf(now));
            // Restores the old state only if the key differs, and through apply, so begins made
            // during the restore are ignored.
            if (!nowJson.equals(pendingBeforeJson)) apply(before);
        }
    }

    public boolean isInTransaction() {
        return depth > 0;
    }

    public boolean canUndo() {
        // False while a transaction is open; the same holds for canRedo.
        return depth == 0 && currentIndex >= 0;
    }

    public boolean canRedo() {
        return depth == 0 && currentIndex < actions.size() - 1;
    }

    public String getUndoName() {
        return currentIndex >= 0 ? actions.get(currentIndex).name : null;
    }

    public String getRedoName() {
        return currentIndex < actions.size() - 1 ? actions.get(currentIndex + 1).name : null;
    }

    public boolean undo() {
        if (!canUndo()) return false;
        // Applies the before-state of the step at the cursor, then moves the cursor back; from 0
        // it becomes -1.
        apply(actions.get(currentIndex--).reverseDelta);
        notifyListener();
        return true;
    }

    public boolean redo() {
        if (!canRedo()) return false;
        // Moves the cursor forward first, then applies that step's after-state.
        apply(actions.get(++currentIndex).forwardDelta);
        notifyListener();
        return true;
    }

    public void clear() {
        actions.clear();
        currentIndex = -1;
        depth = 0;
        pendingBefore = null;
        notifyListener();
    }

    public int getActionCount() {
        return actions.size();
    }

    public HistoryData getHistory() {
        HistoryData data = new HistoryData(0);
        // The list is copied, so later steps don't change it; the ActionData objects are the same
        // ones.
        data.actions = new ArrayList<>(actions);
        data.currentIndex = currentIndex;
        data.timestamp = System.currentTimeMillis();
        data.version = 1;
        return data;
    }

    private void apply(LogoEditorState state) {
        applying = true;
        try {
            host.applyState(state);
        } finally {
            applying = false;
        }
    }

    /**
     * Only these three keys go into the body, so changes to other fields of the state's JSON
     * outside "canvas" record no step.
     */
    private static Object bodyOf(LogoEditorState state) {
        org.json.JSONObject json = state.toJson();
        return String.valueOf(json.opt("texts")) + json.opt("stickers") + json.opt("frames");
    }

    private void notifyListener() {
        if (listener != null) listener.onHistoryChanged(canUndo(), canRedo());
    }

    static class ActionData {
        LogoEditorState forwardDelta;  // What changed to go forward
        LogoEditorState reverseDelta;  // What to change to undo
        String name;
        long timestamp;

        public ActionData(int i) {
            this();
        }

        private ActionData() {}
    }

    static class HistoryData {
        List<ActionData> actions;
        int currentIndex;
        long timestamp;
        int version;

        public HistoryData(int i) {
            this();
        }

        private HistoryData() {}
    }
}
