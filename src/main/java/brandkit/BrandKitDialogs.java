/*
 * Shows a dialog that edits the brand kit: three font spinners filled from bundled asset fonts
 * plus recent font paths, and a text field of colours. Opening is refused for a finishing
 * activity, saved state or a tag already shown. The dialog loads the stored kit into its views.
 * Save validates each colour, builds a new BrandKit from the spinner positions, stores it through
 * SessionManager and then runs the caller's callback. The order of the font path list is what maps
 * spinner positions back to paths.
 */
package brandkit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.data.model.BrandKit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import utils.ToastUtils;

/**
 * The brand kit editor: three fonts (from the app's fonts and the recently used ones) and the
 * brand colours, saved through SessionManager.saveBrandKit.
 */
public final class BrandKitDialogs {

    /** Catalog the background picker opens on (0 = search). */
    public static int selectedCatalogId;

    /**
     * Holds only static helpers and so cannot be instantiated.
     */
    private BrandKitDialogs() {
    }

    public static void showBrandKitDialog(Activity activity, FragmentManager manager, String tag,
                                          Runnable onSaved) {
        // Returns without showing when the activity is null or finishing, or when state is already
        // saved, since committing show then would throw. It also returns when a fragment with this
        // tag exists, so a double tap opens only one dialog.
        if (activity == null || activity.isFinishing() || manager.isStateSaved()
                || manager.findFragmentByTag(tag) != null) return;
        EditorDialog dialog = new EditorDialog();
        dialog.onSaved = onSaved;
        dialog.show(manager, tag);
    }

    /** Font paths offered: none, the bundled fonts under assets/fonts, then recent fonts. */
    static List<String> fontChoices(Context context) {
        List<String> paths = new ArrayList<>();
        // The empty path at index 0 stands for no font; a stored null font also maps to this
        // position.
        paths.add("");
        listAssetFonts(context, "fonts", paths);
        // Recent fonts are one comma-separated string, and null is treated as empty. Blank parts
        // and paths already listed are skipped, so "fonts/A.ttf,,my/B.otf" with fonts/A.ttf
        // bundled adds only my/B.otf.
        String recent = SessionManager.getInstance(context).getRecentFontPaths();
        for (String p : TextUtils.split(recent == null ? "" : recent, ",")) {
            if (!p.isEmpty() && !paths.contains(p)) paths.add(p);
        }
        return paths;
    }

    /**
     * Walks an assets folder depth first. It adds .ttf and .otf files in any letter case and
     * descends into names without a dot, taking them as folders.
     */
    private static void listAssetFonts(Context context, String dir, List<String> out) {
        try {
            String[] names = context.getAssets().list(dir);
            if (names == null) return;
            for (String name : names) {
                String path = dir + "/" + name;
                String lower = name.toLowerCase();
                if (lower.endsWith(".ttf") || lower.endsWith(".otf")) {
                    out.add(path);
                } else if (!name.contains(".")) {
                    listAssetFonts(context, path, out);
                }
            }
        } catch (IOException ignored) {
            // no bundled fonts
        }
    }

    /**
     * Display name of a font path: the no-font string for the empty path, otherwise the last
     * segment without its extension, so "fonts/serif/Lora-Bold.ttf" gives "Lora-Bold". A name
     * whose only dot comes first, such as ".ttf", is kept whole because dot must be above 0.
     */
    static String label(Context context, String path) {
        if (path.isEmpty()) return context.getString(R.string.brand_kit_no_font);
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * fonts holds the paths in the same order as the spinners' labels, so a selected position
     * indexes straight into it.
     */
    public static final class EditorDialog extends DialogFragment {
        Runnable onSaved;
        Spinner headingFont, bodyFont, accentFont;
        EditText colors;
        List<String> fonts;

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            Context context = requireContext();
            View view = getLayoutInflater().inflate(R.layout.dialog_brand_kit, null);
            headingFont = view.findViewById(R.id.spinner_heading_font);
            bodyFont = view.findViewById(R.id.spinner_body_font);
            accentFont = view.findViewById(R.id.spinner_accent_font);
            colors = view.findViewById(R.id.edt_brand_colors);

            // fonts must be set before bind runs, since bind looks up the stored paths in it.
            fonts = fontChoices(context);
            List<String> labels = new ArrayList<>();
            for (String f : fonts) labels.add(label(context, f));
            BrandKit kit = SessionManager.getInstance(context).getBrandKit();
            bind(headingFont, labels, kit.getHeadingFont());
            bind(bodyFont, labels, kit.getBodyFont());
            bind(accentFont, labels, kit.getAccentFont());
            // The stored colours are shown joined by commas, a form that save splits back apart.
            colors.setText(TextUtils.join(", ", kit.getColors()));

            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.settings_brand_kit)
                    .setView(view)
                    .setPositiveButton(R.string.brand_kit_save, null)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            // Save checks the colours first and keeps the dialog open on a bad one
            dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setOnClickListener(v -> save()));
            return dialog;
        }

        private void bind(Spinner spinner, List<String> labels, String current) {
            spinner.setAdapter(new ArrayAdapter<>(requireContext(),
                    android.R.layout.simple_spinner_dropdown_item, labels));
            // A stored path missing from the list gives indexOf -1, which is clamped to 0 (no
            // font).
            int index = current == null ? 0 : fonts.indexOf(current);
            spinner.setSelection(Math.max(index, 0));
        }

        void save() {
            List<String> hexColors = new ArrayList<>();
            // Splits on runs of commas and whitespace; a leading separator yields an empty first
            // part, which is skipped. For example, "ff0000, #00ff00" becomes "#FF0000" and
            // "#00FF00".
            for (String part : colors.getText().toString().split("[,\\s]+")) {
                if (part.isEmpty()) continue;
                String hex = part.startsWith("#") ? part : "#" + part;
                try {
                    // parseColor is called only to validate. The first invalid part sets the field
                    // error and returns, so nothing is saved and the dialog stays open.
                    Color.parseColor(hex);
                } catch (IllegalArgumentException e) {
                    colors.setError(getString(R.string.brand_kit_bad_color, part));
                    return;
                }
                hexColors.add(hex.toUpperCase());
            }
            BrandKit kit = new BrandKit();
            // Spinner positions index fonts directly; this holds because the labels were built
            // from it in the same order.
            kit.setHeadingFont(fonts.get(headingFont.getSelectedItemPosition()));
            kit.setBodyFont(fonts.get(bodyFont.getSelectedItemPosition()));
            kit.setAccentFont(fonts.get(accentFont.getSelectedItemPosition()));
            kit.setColors(hexColors);
            SessionManager.getInstance(requireContext()).saveBrandKit(kit);
            dismiss();
            // The callback runs after the kit is stored and the dialog is dismissed.
            if (onSaved != null) onSaved.run();
        }
    }
}
