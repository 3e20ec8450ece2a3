/*
 * Subclasses LinearLayoutManager without adding behaviour; its one constructor passes context,
 * orientation and reverse-layout flag straight to the parent.
 */
package com.sk.businesscardmaker.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class WrapContentLinearLayoutManager extends LinearLayoutManager
{
    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout)
    {
        super(context, orientation, reverseLayout);
    }
}
