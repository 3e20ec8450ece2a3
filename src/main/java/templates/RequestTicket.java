/*
 * Each load posts the template id and parses the answer. It builds the draft on the calling
 * thread, saves it on the project store's executor, and reports back on the main thread. A counter
 * stamps every load so that only the newest may call back. release bumps that counter and cancels
 * the tagged requests, so nothing answers after the screen is gone. draftProjectId stays -1 until
 * a save succeeds.
 */
package templates;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.sk.businesscardmaker.core.TemplateEditorHelper;
import com.sk.businesscardmaker.data.local.ProjectDao;
import com.sk.businesscardmaker.data.local.ProjectEntity;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.data.model.BrandKit;
import com.sk.businesscardmaker.data.model.PosterThumbFull;
import com.sk.businesscardmaker.editor.network.LogoApiResponse;
import com.sk.businesscardmaker.editor.network.model.TextInfo;
import com.sk.businesscardmaker.ui.preview.TemplatePreviewActivity;
import com.zenmetor.networklibrary.MyVolley;
import com.zenmetor.networklibrary.VolleyErrorHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;

import api.ApiEndpoints;
import callbacks.BlurValueListener;

/**
 * The template preview's controller: downloads the template's document, turns it into a draft
 * project (with the brand kit's fonts when applyBrand is on) and keeps the draft's id for the
 * editor.
 */
public class RequestTicket {
    public TemplatePreviewActivity activity;
    public boolean applyBrand;
    public int draftProjectId = -1;
    public ProjectDao projectDao;
    /**
     * The tag is unique per instance, so cancelling by it touches only this controller's requests.
     */
    public final String tag;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    // Only the latest load may answer; an older one that comes back later is dropped.
    private int loadId;

    public RequestTicket(TemplatePreviewActivity activity) {
        this.activity = activity;
        this.projectDao = new ProjectDao(activity.getApplicationContext());
        this.tag = "TemplatePreview@" + System.identityHashCode(this);
    }

    public void load(PosterThumbFull template, BlurValueListener callback) {
        // After release there is no activity, so no load is started.
        if (activity == null) return;
        // This is the stamp of this load; every callback compares it with loadId before acting.
        int id = ++loadId;
        JSONObject body = new JSONObject();
        try {
            body.put("post_id", template.getPost_id());
        } catch (JSONException ignored) {
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ApiEndpoints.templateDetail, body, response -> {
            if (id != loadId || activity == null) return;
            ProjectEntity project;
            try {
                project = toDraft(template, LogoApiResponse.parseSmart(response, false));
            } catch (JSONException e) {
                callback.onError(e.getMessage());
                return;
            }
            // The save runs off the main thread, and its id is posted to the main handler so the
            // callback runs on the main thread.
            projectDao.executor.execute(() -> {
                int projectId = projectDao.save(project);
                mainHandler.post(() -> {
                    // Checked again because a newer load or a release may have happened while the
                    // save ran.
                    if (id != loadId || activity == null) return;
                    // A save id of zero or less counts as a failure and leaves draftProjectId
                    // unchanged.
                    if (projectId <= 0) {
                        callback.onError("The draft could not be saved");
                        return;
                    }
                    draftProjectId = projectId;
                    callback.onSuccess();
                });
            });
        }, error -> {
            if (id == loadId && activity != null) callback.onError(VolleyErrorHelper.getMessage(error));
        });
        request.setTag(tag);
        request.setShouldCache(false);
        // A single attempt with a 30 second timeout; with zero retries the backoff multiplier has
        // no effect.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        MyVolley.getInstance(activity).getRequestQueue().add(request);
    }

    private ProjectEntity toDraft(PosterThumbFull template, LogoApiResponse document) {
        TemplateEditorHelper.TemplateProjectData data = new TemplateEditorHelper.TemplateProjectData();
        data.ratio = template.getRatio();
        data.canvasWidth = document.getCanvasWidth();
        data.canvasHeight = document.getCanvasHeight();
        data.backgroundColorStr = document.getBackgroundColor();
        data.backgroundImage = document.getBackgroundImage();
        data.backgroundType = document.getBackgroundType();
        // New lists, so fonts added by the brand kit do not change the parsed document's own font
        // list.
        data.textInfoList = new ArrayList<>(document.getTextInfo());
        data.stickerInfoList = new ArrayList<>(document.getStickerInfo());
        data.fontFiles = new ArrayList<>(document.getFontFiles());
        data.categoryId = template.catId;
        data.postId = template.getPost_id();
        // Brand fonts are applied before serialising, so the saved draft already carries them.
        if (applyBrand) applyBrandKit(data, SessionManager.getInstance(activity).getBrandKit());

        ProjectEntity project = new ProjectEntity();
        project.projectJson = gson.toJson(data);
        project.canvasWidth = data.canvasWidth;
        project.canvasHeight = data.canvasHeight;
        return project;
    }

    /** Texts tagged heading, body or accent take the brand kit's font for that role. */
    private static void applyBrandKit(TemplateEditorHelper.TemplateProjectData data, BrandKit brandKit) {
        if (brandKit == null || !brandKit.isConfigured()) return;
        for (TextInfo text : data.textInfoList) {
            if (text.getBrandTag() == null) continue;
            Matcher matcher = BrandKitPatterns.PATTERN.matcher(text.getBrandTag());
            if (!matcher.matches()) continue;
            // Example: the tag " Body " matches, its group is "body", and the text takes the kit's
            // body font. A tag such as "title" does not match, and that text is left alone. Any
            // matched role that is not heading or body is accent.
            String role = matcher.group(1).toLowerCase(Locale.ROOT);
            String font = role.equals("heading") ? brandKit.getHeadingFont()
                    : role.equals("body") ? brandKit.getBodyFont() : brandKit.getAccentFont();
            // An empty font for a role leaves the text's own font in place. A used font is added
            // to fontFiles only once.
            if (font != null && !font.isEmpty()) {
                text.setFontFamily(font);
                if (!data.fontFiles.contains(font)) data.fontFiles.add(font);
            }
        }
    }

    /** Loads keep running across a pause, so there is nothing to take up again. */
    public void resume() {
    }

    public void release() {
        // Bumping the counter drops the answers of loads still in flight, including saves that are
        // already running.
        loadId++;
        if (activity != null) MyVolley.getInstance(activity).getRequestQueue().cancelAll(tag);
        // Later loads return at once until the activity is set again.
        activity = null;
    }
}
