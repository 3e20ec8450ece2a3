package com.sk.businesscardmaker.editor.fm;

/** A slider's whole gesture: prepared, started, each change, released, stopped, reset. */
public interface WidgetChangeListener {
    void onPrepare(TransactionalOption option);

    void onChange();

    void onStart();

    void onReleaseSlider();

    void onStop();

    void onReset();
}
