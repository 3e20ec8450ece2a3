package com.sk.businesscardmaker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The font list: a ListView whose section headers are the adapter's header rows. */
public class PinnedSectionListView extends ListView {
    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
