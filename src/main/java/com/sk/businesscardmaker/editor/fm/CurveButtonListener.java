/*
 * Sends a click on one of the Curve menu's preset buttons to the matching CurveMenuFragment
 * handler, chosen by the type given at construction.
 */
package com.sk.businesscardmaker.editor.fm;

import android.view.View;

/** The Curve menu's presets: 0 Down, 1 None, 2 Up. */
public class CurveButtonListener implements View.OnClickListener {
    public final CurveMenuFragment fragment;
    public final int type;

    public CurveButtonListener(CurveMenuFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // A type outside 0..2 matches no case, so the click does nothing.
        switch (type) {
            case 0:
                CurveMenuFragment.onCurveDownClicked(fragment, v);
                break;
            case 1:
                CurveMenuFragment.onCurveNoneClicked(fragment, v);
                break;
            case 2:
                CurveMenuFragment.onCurveUpClicked(fragment, v);
                break;
        }
    }
}
