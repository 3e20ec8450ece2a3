/*
 * Builds the catalog URL from the templates base, the given key and the session's resolved
 * template locale. It queues an uncached string request with no retries on the shared Volley
 * queue, then turns the JSON reply into category data for the callback. A Gson failure, a missing
 * body or data, or a network error goes to onError. Otherwise onSuccess gets the converted
 * categories and a non-null language list. toCategories is static, so the conversion can run
 * without a repository.
 */
package catalog;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.g;
import com.google.gson.Gson;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.data.model.PosterDataList;
import com.sk.businesscardmaker.data.model.PosterLanguageItem;
import com.sk.businesscardmaker.data.model.PosterThumbFull;
import com.sk.businesscardmaker.data.model.PosterWithList;
import com.sk.businesscardmaker.home_fragment.CategoryData;
import com.sk.businesscardmaker.home_fragment.PosterItem;
import com.zenmetor.networklibrary.MyVolley;
import com.zenmetor.networklibrary.VolleyErrorHelper;

import java.util.ArrayList;

/**
 * Fetches the template catalog (categories with their posters, plus the template languages) for a
 * ratio or poster-pack key, in the chosen template language. Results come on the main thread.
 */
public class CategoryRepository {

    /**
     * Every request carries this tag, so pending catalog requests can be cancelled as a group
     * through the queue.
     */
    public static final String TAG = "CategoryBrowserRepo";

    public interface Callback {
        void onSuccess(ArrayList<CategoryData> categories, ArrayList<PosterLanguageItem> languages);

        void onError(String message);
    }

    public Context context;
    public final Gson gson = new Gson();

    public CategoryRepository(Context context) {
        // Keeping the application context stops the repository from holding an activity while a
        // request is pending.
        this.context = context.getApplicationContext();
    }

    public void fetchCategories(String key, Callback callback) {
        String locale = SessionManager.getInstance(context).getResolvedTemplateLocale();
        // Both query values are URI-encoded, so a key such as "16:9" is sent as "16%3A9" and
        // cannot break the query string.
        String url = g.templatesBase() + "catalog?ratio=" + Uri.encode(key) + "&locale=" + Uri.encode(locale);
        StringRequest request = new StringRequest(url, response -> {
            PosterWithList catalog;
            try {
                // A malformed body makes Gson throw; it is reported as a format error instead of
                // escaping the response handler.
                catalog = gson.fromJson(response, PosterWithList.class);
            } catch (Exception e) {
                callback.onError("Invalid response format");
                return;
            }
            if (catalog == null || catalog.getData() == null) {
                // The server's own message is preferred when the body parsed but had no data; a
                // null body or null message falls back to a generic text.
                callback.onError(catalog != null && catalog.getMessage() != null ? catalog.getMessage() : "No data found");
                return;
            }
            // Languages default to an empty list, so onSuccess never receives null for them.
            ArrayList<PosterLanguageItem> languages = catalog.getLanguages() != null ? catalog.getLanguages() : new ArrayList<>();
            callback.onSuccess(toCategories(catalog.getData()), languages);
        }, error -> callback.onError(VolleyErrorHelper.getMessage(error)));
        request.setTag(TAG);
        request.setShouldCache(false);
        // A 30-second timeout, zero retries and a backoff multiplier of 1 mean a slow request
        // fails once instead of being sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        MyVolley.getInstance(context).getRequestQueue().add(request);
    }

    /** The catalog's categories in the form the home tabs read: a name and its poster items. */
    public static ArrayList<CategoryData> toCategories(ArrayList<PosterDataList> data) {
        ArrayList<CategoryData> categories = new ArrayList<>();
        // data must be non-null; fetchCategories checks this before calling.
        for (PosterDataList category : data) {
            ArrayList<PosterItem> posters = new ArrayList<>();
            // A category with no poster list still yields a CategoryData, holding an empty poster
            // list.
            if (category.getPoster_list() != null) {
                for (PosterThumbFull thumb : category.getPoster_list()) {
                    PosterItem item = new PosterItem();
                    item.setId(thumb.getPost_id());
                    item.setCatId(thumb.catId);
                    item.setPostThumb(thumb.getPost_thumb());
                    item.setFrontThumb(thumb.getFront_thumb());
                    item.setRatio(thumb.getRatio());
                    // The boolean premium flag becomes the int paid field: 1 for premium, 0
                    // otherwise.
                    item.setPaid(thumb.isPremium() ? 1 : 0);
                    item.setCategoryName(category.getCat_name());
                    posters.add(item);
                }
            }
            categories.add(new CategoryData(category.getCat_id(), category.getCat_name(), category.getThumb_img(), posters));
        }
        return categories;
    }
}
