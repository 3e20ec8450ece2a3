package colorpicker;

import android.content.Context;

import com.sk.businesscardmaker.data.local.SessionManager;

import java.util.ArrayList;

import gradient.ColorPickListener;

/** State of a colour picker: its selection, its colour button and the colours picked last. */
public final class ColorPickerHolder implements ColorPickListener {
    public final Context context;
    public Object selection;
    public Object colorButton;
    public ArrayList<Integer> lastColors = new ArrayList<>();

    public ColorPickerHolder(Context context) {
        this.context = context;
    }

    /** Reads the colours picked last from the settings store. */
    public void initialize() {
        lastColors = SessionManager.getInstance(context).getTinyDB().getLastColors();
    }
}
