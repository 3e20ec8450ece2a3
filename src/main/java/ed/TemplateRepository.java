/*
 * Wraps one Volley POST to the template list endpoint in an RxJava Single for paging code.
 * loadPage builds the body from the repository's fields, queues the request under TAG, and turns
 * the reply into a PagingSource.LoadResult. Results and request failures both arrive through
 * onSuccess, as a Page or an Error result. cancelAllApis drops the queued requests carrying TAG.
 */
package ed;

import android.content.Context;

import androidx.paging.PagingSource;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sk.businesscardmaker.data.model.PosterThumbFull;
import com.zenmetor.networklibrary.MyVolley;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import api.ApiEndpoints;
import io.reactivex.rxjava3.core.Single;

/**
 * The template-list calls of one category (by id; all categories without one) in one ratio, or of a
 * filter word; pages are numbered from 1.
 */
public class TemplateRepository {
    /**
     * Every instance shares this one tag, so cancelAllApis also cancels other repositories'
     * requests on the same queue.
     */
    public static final String TAG = "TemplateRepository";

    public final Context context;
    public final String packageName;
    public final int categoryId;
    public final String categoryName;
    /** A word the templates must match ("all": every one); null for none. */
    public String filter;

    public TemplateRepository(Context context, String packageName, int categoryId, String categoryName) {
        // Keeping the application context means the repository holds no Activity.
        this.context = context.getApplicationContext();
        this.packageName = packageName;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    /** One page of templates; a failed call is an IOException when the network failed. */
    public Single<PagingSource.LoadResult<Integer, PosterThumbFull>> loadPage(int page, int count) {
        return Single.create(emitter -> {
            JSONObject body = new JSONObject();
            try {
                body.put("page", page);
                body.put("item_count", count);
                // Optional keys are left out, not sent empty. There is no ratio when packageName
                // is null, no category_id unless it is above 0, and no category unless filter is
                // set.
                if (packageName != null) body.put("ratio", packageName);
                if (categoryId > 0) body.put("category_id", categoryId);
                if (filter != null) body.put("category", filter);
            } catch (JSONException ignored) {
            }
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ApiEndpoints.templateList, body, response -> {
                JSONObject data = response.optJSONObject("data");
                // A reply counts only with code 200 and a data object. Otherwise its message, or a
                // default text, becomes an IllegalStateException inside an Error result.
                if (response.optInt("code") != 200 || data == null) {
                    emitter.onSuccess(new PagingSource.LoadResult.Error<>(new IllegalStateException(response.optString("message", "Unexpected server response"))));
                    return;
                }
                ArrayList<PosterThumbFull> posters = new Gson().fromJson(String.valueOf(data.optJSONArray("poster_list")),
                        new TypeToken<ArrayList<PosterThumbFull>>() { }.getType());
                // A missing poster_list becomes the text "null" through String.valueOf, and Gson
                // returns null for it. The empty list keeps the Page data non-null.
                if (posters == null) posters = new ArrayList<>();
                // Page 1 with is_next_page true gives prevKey null and nextKey 2. Page 3 with no
                // next page gives prevKey 2 and nextKey null.
                Integer next = data.optBoolean("is_next_page") ? page + 1 : null;
                emitter.onSuccess(new PagingSource.LoadResult.Page<>(posters, page > 1 ? page - 1 : null, next));
            }, error -> {
                // No answer at all is a network failure; an answer with an error code is not.
                Throwable cause = error.networkResponse == null
                        ? new IOException(error.getMessage() != null ? error.getMessage() : "Network error", error)
                        : new IllegalStateException("Server error " + error.networkResponse.statusCode, error);
                emitter.onSuccess(new PagingSource.LoadResult.Error<>(cause));
            });
            request.setTag(TAG);
            request.setShouldCache(false);
            // A 30-second timeout with 0 retries, so a slow call fails once instead of being sent
            // again.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
            MyVolley.getInstance(context).getRequestQueue().add(request);
        });
    }

    public void cancelAllApis() {
        MyVolley.getInstance(context).getRequestQueue().cancelAll(TAG);
    }
}
