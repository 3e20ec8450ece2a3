/*
 * Rebuilds one of several Parcelable models from a Parcel, picked by the integer type given at
 * construction, and the same type picks the array class that newArray returns. createFromParcel
 * and newArray switch over the same set of codes. A model added to one switch needs the same case
 * in the other. Any code outside that set makes both methods throw IllegalStateException.
 */
package creators;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.draw.data.PositionSavedState;
import com.sk.businesscardmaker.data.model.PosterCo;
import com.sk.businesscardmaker.data.model.PosterDataList;
import com.sk.businesscardmaker.data.model.PosterLanguageItem;
import com.sk.businesscardmaker.data.model.PosterStyleItem;
import com.sk.businesscardmaker.data.model.PosterThumbFull;
import com.sk.businesscardmaker.data.model.PosterWithList;
import com.sk.businesscardmaker.editor.network.model.StickerInfo;
import com.sk.businesscardmaker.editor.network.model.TextInfo;
import com.sk.businesscardmaker.home_fragment.PosterItem;

/**
 * The Parcelable.Creator of the poster models, one index per model. Raw, because each CREATOR
 * field holds it under its own type.
 */
@SuppressWarnings("rawtypes")
public final class PosterItemCreator implements Parcelable.Creator {
    /**
     * Picks the model in both switches. It is final, so one creator always builds the same model.
     */
    public final int type;

    public PosterItemCreator(int type) {
        this.type = type;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        // Parcel reads are positional, so each model's Parcel constructor must read its fields in
        // the order that model's writeToParcel wrote them.
        switch (type) {
            case 7:
                return new PosterCo(parcel);
            case 8:
                return new PosterDataList(parcel);
            case 9:
                return new PosterLanguageItem(parcel);
            case 10:
                return new PosterStyleItem(parcel);
            case 11:
                return new PosterThumbFull(parcel);
            case 12:
                return new PosterWithList(parcel);
            case 14:
                return new StickerInfo(parcel);
            case 15:
                return new TextInfo(parcel);
            case 16: {
                // the Parcel constructor reads only the superclass state
                PositionSavedState state = new PositionSavedState(parcel);
                // These three ints follow the superclass state, read in the order position,
                // scrollOffset, selectedPosition. The writer must use that same order, or the
                // values land in the wrong fields.
                state.position = parcel.readInt();
                state.scrollOffset = parcel.readInt();
                state.selectedPosition = parcel.readInt();
                return state;
            }
            case 18:
                return new PosterItem(parcel);
            default:
                // An unknown type fails at once instead of returning null, so a wrong code shows
                // up on the first unparcel.
                throw new IllegalStateException("no creator for " + type);
        }
    }

    @Override
    public Object[] newArray(int size) {
        // Gives an array of the model's own class, filled with nulls. For example, type 14 with
        // size 3 gives a StickerInfo[3].
        switch (type) {
            case 7:
                return new PosterCo[size];
            case 8:
                return new PosterDataList[size];
            case 9:
                return new PosterLanguageItem[size];
            case 10:
                return new PosterStyleItem[size];
            case 11:
                return new PosterThumbFull[size];
            case 12:
                return new PosterWithList[size];
            case 14:
                return new StickerInfo[size];
            case 15:
                return new TextInfo[size];
            case 16:
                return new PositionSavedState[size];
            case 18:
                return new PosterItem[size];
            default:
                throw new IllegalStateException("no creator for " + type);
        }
    }
}
