/*
 * Shows an AlertDialog listing the current folder's subfolders and matching font files. Tapping a
 * subfolder or ".." reopens it one level down or up, and OK adds the current folder to a saved
 * string set and passes it to the callback. directories reads that set back.
 */
package fontlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Lets the user walk the storage's folders and choose one whose .ttf/.otf files join the user's
 * fonts. Chosen folders are kept in the "font_dirs" preferences, which FontDataAdapter reads.
 */
public class FontDirectoryDialog {
    public interface DirectoryCallback {
        void onDirectoryChosen(File directory);
    }

    private static final String PREFS = "font_dirs";

    private final Activity activity;
    private final String title;
    private final String[] extensions;
    private final DirectoryCallback callback;
    /**
     * The folder being shown; it starts at the external storage root and changes with each tapped
     * folder.
     */
    private File current;

    public FontDirectoryDialog(Activity activity, String title, String[] extensions, int fileIconRes,
                               int folderIconRes, DirectoryCallback callback) {
        this.activity = activity;
        this.title = title;
        this.extensions = extensions;
        this.callback = callback;
        this.current = Environment.getExternalStorageDirectory();
    }

    public void show() {
        List<String> names = new ArrayList<>();
        List<File> targets = new ArrayList<>();
        // No ".." entry at the filesystem root, where getParentFile is null.
        if (current.getParentFile() != null) {
            names.add("..");
            targets.add(current.getParentFile());
        }
        File[] files = current.listFiles();
        if (files != null) {
            // Files sort by path, so entries appear in name order within the folder.
            Arrays.sort(files);
            for (File f : files) {
                if (f.isDirectory()) {
                    names.add(f.getName() + "/");
                    targets.add(f);
                } else if (hasFontExtension(f.getName())) {
                    names.add(f.getName());
                    // Font files are listed for reference only; a null target makes a tap on them
                    // do nothing.
                    targets.add(null);
                }
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(title + "\n" + current.getAbsolutePath())
                .setItems(names.toArray(new String[0]), (d, which) -> {
                    if (targets.get(which) == null) return;
                    current = targets.get(which);
                    // Tapping an item closes the current AlertDialog, so moving to another folder
                    // means building a new one.
                    show();
                })
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // Copied into a new set before adding, so the set preferences returned is not
                    // changed in place; re-adding a saved folder changes nothing.
                    Set<String> dirs = new HashSet<>(directories(activity));
                    dirs.add(current.getAbsolutePath());
                    activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                            .putStringSet(PREFS, dirs).apply();
                    if (callback != null) callback.onDirectoryChosen(current);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private boolean hasFontExtension(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        for (String ext : extensions) {
            // The name is lowercased first; with extensions ttf and otf, Lobster.TTF matches .ttf.
            if (n.endsWith("." + ext)) return true;
        }
        return false;
    }

    /** The folders chosen so far. */
    public static Set<String> directories(Context context) {
        // PREFS names both the preferences file and the key; with nothing saved, an empty set
        // comes back.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getStringSet(PREFS, new HashSet<>());
    }
}
