package presets;

import com.sk.businesscardmaker.R;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.sk.businesscardmaker.ui.create.CollageSizeSelectionFragment;
import com.sk.businesscardmaker.ui.create.CreateFragment;
import com.sk.businesscardmaker.ui.main.HomeActivity;

/**
 * Clicks of the Create tab: 0..3 the business card, social media, print and video tabs, 4 the
 * custom tab, 5 the custom-size card. Social media sizes are the collage sizes: that tab opens
 * the collage size chooser in Home's container.
 */
public class ClickListener implements View.OnClickListener {

    public final CreateFragment fragment;
    public final int index;

    public ClickListener(CreateFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                fragment.selectTab("card");
                fragment.loadPresets();
                break;
            case 1:
                showNoPresets("social");
                if (fragment.getActivity() instanceof HomeActivity) {
                    ((HomeActivity) fragment.getActivity()).showFragment(new CollageSizeSelectionFragment(),
                            "fragment_collage_size", fragment.getString(R.string.nav_title_create));
                }
                break;
            case 2:
                showNoPresets("print");
                break;
            case 3:
                showNoPresets("video");
                break;
            case 4:
                showNoPresets("custom");
                showCustomSizeDialog();
                break;
            case 5:
                showCustomSizeDialog();
                break;
        }
    }

    /** Only business cards have presets, so the other tabs empty the grid. */
    private void showNoPresets(String type) {
        fragment.selectTab(type);
        fragment.presets.clear();
        fragment.presetAdapter.notifyDataSetChanged();
    }

    /** Width and height start at the fragment's defaults; startEditor checks the limits. */
    private void showCustomSizeDialog() {
        View content = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_custom_size, null);
        EditText widthField = content.findViewById(R.id.edt_width);
        EditText heightField = content.findViewById(R.id.edt_height);
        widthField.setText(String.valueOf(fragment.defaultWidth));
        heightField.setText(String.valueOf(fragment.defaultHeight));

        new AlertDialog.Builder(fragment.requireContext())
                .setTitle(R.string.create_custom_size_title)
                .setView(content)
                .setPositiveButton(R.string.create_custom_size_create, (dialog, which) ->
                        fragment.startEditor(parseSide(widthField), parseSide(heightField)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** An empty or non-numeric field counts as 0, so it gets the minimum-size toast. */
    private static int parseSide(EditText field) {
        try {
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
