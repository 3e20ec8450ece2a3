package fontlist;

import textstyle.ColorStopList;

/** The font spans chosen in the font dialog. */
public interface FontDialogCallback {
    void onFontsSelected(ColorStopList spans);
}
