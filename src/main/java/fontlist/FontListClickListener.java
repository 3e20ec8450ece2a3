/*
 * Runs the action of one font-list button, chosen by the index given at construction, so each
 * button gets its own instance. Index 0 hands file picking to the system document picker, index 1
 * opens a folder chooser and then makes the fragment reload its fonts, and index 2 clears the
 * search box. Any other index does nothing.
 */
package fontlist;

import android.content.Intent;
import android.view.View;

import com.sk.businesscardmaker.fontselection.FontListFragment;

/** Font list buttons: 0 import font files, 1 choose a font folder (then reload the list), 2 clear the search. */
public class FontListClickListener implements View.OnClickListener {
    private final FontListFragment fragment;
    private final int index;

    public FontListClickListener(FontListFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0:
                // The picker may return several documents of any type. They come back to the
                // fragment's onActivityResult under request code 444, which the fragment must
                // match.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                fragment.startActivityForResult(intent, 444);
                break;
            case 1:
                // Only ttf and otf files are offered in the chooser. Its callback ignores the
                // chosen directory and reloads the whole list.
                new FontDirectoryDialog(fragment.requireActivity(), fragment.getString(com.sk.businesscardmaker.R.string.add_directory),
                        new String[]{"ttf", "otf"}, com.sk.businesscardmaker.R.drawable.ic_add_document,
                        com.sk.businesscardmaker.R.drawable.ic_folder, directory -> fragment.reloadFonts()).show();
                break;
            case 2:
                // Emptying the field removes the search text.
                fragment.searchText.setText("");
                break;
        }
    }
}
