package presets;

import com.sk.businesscardmaker.data.model.DatabaseHelper;
import com.sk.businesscardmaker.ui.create.CreateFragment;

/** A tapped preset card opens the editor on a blank canvas of the preset's size. */
public class PresetSelectListener {

    public final CreateFragment fragment;

    public PresetSelectListener(CreateFragment fragment) {
        this.fragment = fragment;
    }

    public void onPresetSelected(DatabaseHelper preset) {
        fragment.startEditor(preset.getWidth(), preset.getHeight());
    }
}
