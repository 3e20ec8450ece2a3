/*
 * Base fragment for editor panels that holds a callback into the host and forwards transaction,
 * layer-refresh and menu requests to it. The callback comes from setCallback or, failing that,
 * from an attaching context that implements EditorFragmentCallback, and it is cleared on detach.
 * Each forwarding method checks for null first, so calls made while no callback is set do nothing.
 */
package com.sk.businesscardmaker.editor.fm;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;

public abstract class BaseEditorFragment extends Fragment {

    protected EditorFragmentCallback callback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A callback already supplied through setCallback takes precedence; the context is used
        // only when none is set.
        if (callback == null && context instanceof EditorFragmentCallback) {
            this.callback = (EditorFragmentCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared whatever its source, including setCallback, so after detach the forwarding
        // methods are no-ops until a callback is set again.
        this.callback = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public void refreshLayers() {
        if (callback != null) callback.refreshLayers();
    }

    public void beginTransaction(String option) {
        if (callback != null) callback.onTransactionBegin(option);
    }

    public void commitTransaction() {
        if (callback != null) callback.onTransactionCommit();
    }

    public void setCallback(EditorFragmentCallback callback) {
        this.callback = callback;
    }

    public interface EditorFragmentCallback  {
        void onTransactionBegin(String title);
        void hideMenu();
        void onTransactionCommit();
        LogoEditorView getEditorView();
        void refreshLayers();
    }

    public void hideMenu() {
        if (callback != null) {
            callback.hideMenu();
        }
    }

}
