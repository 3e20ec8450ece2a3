/*
 * Builds one section's rows into all, copies them to shown, and serves shown to a list as header
 * rows (type 1) and font rows (type 0). setSection loads and notifies, and filter narrows shown to
 * font rows by name. getView draws each font in its own typeface, cached per path, and reports a
 * tapped font's path to the listener.
 */
package fontlist;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.editor.fm.TypefaceCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The rows of a font list: 0 the bundled fonts (assets fonts/list names the folders under
 * fonts/, each a section), 1 the user's fonts (filesDir/fonts and the chosen font folders), 2 the
 * recent fonts.
 * Loading makes no UI calls, so it may run off the main thread.
 */
public class FontDataAdapter extends BaseAdapter {
    private final Context context;
    private final FontClickListener listener;
    private final Runnable onChanged;
    /**
     * Every row of the loaded section; shown is what the list displays, either a copy of this or a
     * filtered subset.
     */
    private final ArrayList<FontItem> all = new ArrayList<>();
    private ArrayList<FontItem> shown = new ArrayList<>();
    /**
     * True after a load that threw nothing; an exception during load sets it false.
     */
    public boolean loaded;

    public FontDataAdapter(Context context, FontClickListener listener, Runnable onChanged) {
        this.context = context;
        this.listener = listener;
        this.onChanged = onChanged;
    }

    /**
     * Loads on the calling thread, then notifies the list and the onChanged callback.
     */
    public void setSection(int section) {
        load(section);
        notifyDataSetChanged();
        if (onChanged != null) onChanged.run();
    }

    public void load(int section) {
        // Rows from the previous section are dropped first; loaded is set true up front and is
        // reset only by an exception.
        all.clear();
        loaded = true;
        try {
            if (section == 0) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(context.getAssets().open("fonts/list")));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line may name several folders separated by ';': a line "Serif;Script"
                    // adds a Serif header and the fonts in fonts/Serif, then a Script header and
                    // its fonts.
                    for (String cat : line.split(";")) {
                        if (cat.trim().isEmpty()) continue;
                        String[] files = context.getAssets().list("fonts/" + cat);
                        // Blank names and empty or missing folders add no header.
                        if (files == null || files.length == 0) continue;
                        all.add(new FontItem(cat, null, 1));
                        for (String file : files) {
                            all.add(new FontItem(fontName(file), "fonts/" + cat + "/" + file, 0));
                        }
                    }
                }
                reader.close();
            } else if (section == 1) {
                ArrayList<File> dirs = new ArrayList<>();
                dirs.add(new File(context.getFilesDir(), "fonts"));
                // The app's own fonts folder comes first, then each folder saved by
                // FontDirectoryDialog.
                for (String dir : FontDirectoryDialog.directories(context)) dirs.add(new File(dir));
                for (File dir : dirs) {
                    File[] files = dir.listFiles();
                    // listFiles gives null for a missing or unreadable folder, which is skipped.
                    if (files == null) continue;
                    for (File f : files) {
                        String n = f.getName().toLowerCase(Locale.ROOT);
                        if (n.endsWith(".ttf") || n.endsWith(".otf")) {
                            all.add(new FontItem(fontName(f.getName()), f.getAbsolutePath(), 0));
                        }
                    }
                }
            } else if (section == 2) {
                String recent = SessionManager.getInstance(context).getRecentFontPaths();
                // The recent paths are a single comma-separated string; an empty string yields no
                // rows.
                for (String path : TextUtils.split(recent, ",")) {
                    all.add(new FontItem(fontName(new File(path).getName()), path, 0));
                }
            }
        } catch (Exception e) {
            // Rows added before the failure stay in all and are shown.
            loaded = false;
        }
        shown = new ArrayList<>(all);
    }

    /** Keeps the fonts whose name holds the query; an empty query shows every row again. */
    public void filter(String query) {
        if (query == null || query.trim().isEmpty()) {
            shown = new ArrayList<>(all);
        } else {
            String q = query.trim().toLowerCase(Locale.ROOT);
            shown = new ArrayList<>();
            for (FontItem item : all) {
                // Headers are never kept, so search results are a plain list of fonts; matching
                // ignores case, so "rob" finds Roboto-Bold.
                if (item.type == 0 && item.name.toLowerCase(Locale.ROOT).contains(q)) shown.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        all.clear();
        shown = new ArrayList<>();
        notifyDataSetChanged();
    }

    private static String fontName(String file) {
        // Only the last extension is removed and a leading dot is kept: Roboto-Bold.ttf gives
        // Roboto-Bold, while .ttf stays .ttf.
        int dot = file.lastIndexOf('.');
        return dot > 0 ? file.substring(0, dot) : file;
    }

    public static Typeface typeface(Context context, String path) {
        Typeface tf = TypefaceCache.typefaces.get(path);
        if (tf != null) return tf;
        try {
            // Paths starting with fonts/ are asset paths from section 0; anything else is read as
            // a file path.
            tf = path.startsWith("fonts/") ? Typeface.createFromAsset(context.getAssets(), path)
                    : Typeface.createFromFile(path);
        } catch (Exception e) {
            // A failed load is not cached, so it is tried again next time; getView then falls back
            // to the default typeface.
            return null;
        }
        TypefaceCache.typefaces.put(path, tf);
        return tf;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return position < shown.size() ? shown.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, matching getItemViewType, so recycled views stay with their own row
        // kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return shown.get(position).type == 0 ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are disabled, so the list does not treat them as selectable.
        return shown.get(position).type == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FontItem item = shown.get(position);
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setText(item.name);
        if (item.type == 0) {
            Typeface tf = typeface(context, item.path);
            tv.setTypeface(tf != null ? tf : Typeface.DEFAULT);
            tv.setTextSize(18);
            tv.setOnClickListener(v -> {
                if (listener != null) listener.onFontClicked(item.path);
            });
        } else {
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setTextSize(14);
            // Clears any font click listener a recycled view might still hold.
            tv.setOnClickListener(null);
        }
        return tv;
    }
}
