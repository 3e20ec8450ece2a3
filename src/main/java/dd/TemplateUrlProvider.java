package dd;

import com.sk.businesscardmaker.data.local.SessionManager;

import java.util.ArrayList;

/**
 * The template data files of a ratio or pack key, best first: the one in the template language,
 * then the pack's own.
 */
public final class TemplateUrlProvider {

    private TemplateUrlProvider() {
    }

    public static ArrayList<String> getTemplateFiles(String packageName) {
        ArrayList<String> files = new ArrayList<>();
        if (packageName == null || packageName.isEmpty()) return files;
        String key = packageName.replace(':', 'x');
        SessionManager session = SessionManager.getInstance();
        String locale = session != null ? session.getResolvedTemplateLocale() : "";
        if (!locale.isEmpty()) files.add(key + "_" + locale + ".json");
        files.add(key + ".json");
        return files;
    }
}
