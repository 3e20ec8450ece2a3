package common;

import android.os.Parcel;
import android.os.Parcelable;

import com.sk.businesscardmaker.editor.network.model.StickerInfo;
import com.sk.businesscardmaker.editor.network.model.TextInfo;

/**
 * The Parcelable creators of the app's models, one index per model class.
 */
@SuppressWarnings("rawtypes")
public class PosterItemCreator implements Parcelable.Creator {

    private final int index;

    public PosterItemCreator(int index) {
        this.index = index;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        switch (index) {
            case 14:
                return new StickerInfo(in);
            case 15:
                return new TextInfo(in);
            default:
                throw new IllegalStateException("No model for creator " + index);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (index) {
            case 14:
                return new StickerInfo[size];
            case 15:
                return new TextInfo[size];
            default:
                throw new IllegalStateException("No model for creator " + index);
        }
    }
}
