/*
 * Saves a view's position, scroll offset and selected position along with the base View saved
 * state; writeToParcel writes the superclass data first and then the three ints in that fixed
 * order.
 */
package com.rd.draw.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import creators.PosterItemCreator;

public class PositionSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<PositionSavedState> CREATOR = new PosterItemCreator(16);
    public int position;
    public int scrollOffset;
    public int selectedPosition;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The superclass state goes first so a reader can take it before the three ints.
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.position);
        parcel.writeInt(this.scrollOffset);
        parcel.writeInt(this.selectedPosition);
    }

    public PositionSavedState(Parcel parcel) {
        super(parcel);
    }

    public PositionSavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
