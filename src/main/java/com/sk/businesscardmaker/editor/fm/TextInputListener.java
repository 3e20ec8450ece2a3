package com.sk.businesscardmaker.editor.fm;

import textstyle.ColorStopList;

/** Result of the text entry: the text with its font, font spans (null if none) and alignment. */
public interface TextInputListener {
    void onConfirmed(String text, String fontPath, ColorStopList spans, int alignment);

    void onDelete();
}
