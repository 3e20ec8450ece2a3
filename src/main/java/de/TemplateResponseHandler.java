package de;

import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sk.businesscardmaker.ui.category.CategoryListFragment;

import java.util.ArrayList;

/**
 * A template data file for the category list: the titles of the category's templates are shown;
 * a file without them hands over to the next file.
 */
public class TemplateResponseHandler implements Response.Listener<String> {
    public final CategoryListFragment fragment;
    public final ArrayList<String> files;
    public final int index;

    public TemplateResponseHandler(CategoryListFragment fragment, ArrayList<String> files, int index) {
        this.fragment = fragment;
        this.files = files;
        this.index = index;
    }

    @Override
    public void onResponse(String response) {
        if (!fragment.isAdded() || fragment.getView() == null) return;
        ArrayList<String> names = new ArrayList<>();
        try {
            JsonElement data = JsonParser.parseString(response).getAsJsonObject().get("data");
            if (data != null && data.isJsonArray()) {
                for (JsonElement category : data.getAsJsonArray()) {
                    JsonObject c = category.getAsJsonObject();
                    if (!c.has("cat_name") || !c.get("cat_name").getAsString().equalsIgnoreCase(fragment.categoryName)) continue;
                    JsonArray posters = c.has("poster_list") ? c.getAsJsonArray("poster_list") : new JsonArray();
                    for (JsonElement poster : posters) {
                        JsonObject p = poster.getAsJsonObject();
                        names.add(p.has("title") ? p.get("title").getAsString() : "#" + p.get("post_id").getAsString());
                    }
                }
            }
        } catch (RuntimeException ignored) {
            // not a template data file: the next file is tried
        }
        if (names.isEmpty()) {
            fragment.loadTemplate(index + 1, files);
            return;
        }
        fragment.templateNames.addAll(names);
        fragment.adapter.notifyDataSetChanged();
        fragment.showLoading(false);
        fragment.showEmptyState(false);
        fragment.swipeRefresh.setRefreshing(false);
    }
}
