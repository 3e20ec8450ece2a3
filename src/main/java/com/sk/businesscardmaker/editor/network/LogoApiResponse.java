/*
 * Turns a poster or card JSON reply into one object holding canvas size, background, print setup,
 * text, sticker and frame entries, font files and image names. parseSmart looks at the reply's
 * shape and sends it to fromJson when a canvas object can be found; otherwise it hands it to the
 * one-letter legacy parsers. fromJson fills the canvas and background fields, calls readPrintSetup
 * for the die-cut values, then appends the parsed list entries. The setters and copyPrintSetupFrom
 * let callers adjust or merge a parsed result afterwards.
 */
package com.sk.businesscardmaker.editor.network;

import androidx.annotation.Nullable;

import com.bumptech.glide.g;
import com.sk.businesscardmaker.editor.network.model.FrameInfo;
import com.sk.businesscardmaker.editor.network.model.StickerInfo;
import com.sk.businesscardmaker.editor.network.model.TextInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.CanvasSizeCalculator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for logo generation API response
 */
public class LogoApiResponse {

    private int canvasWidth;
    private int canvasHeight;
    private String backgroundImage;
    private String backgroundColor;
    /**
     * 1 means a colour background and 4 means an image background; fromJson picks between them
     * from whether a background image was found.
     */
    private int backgroundType = 1;
    /**
     * Print setup defaults apply until readPrintSetup, setPrintSetup or copyPrintSetupFrom
     * replaces them.
     */
    private String dieCutType = "none";
    private float cornerRadiusMm = 0f;
    private String dieCutPath;
    private float bleedMm = 0f;

    private int posterId;
    private String category;
    private String title;
    private String slogan;
    private List<TextInfo> textInfo = new ArrayList<>();
    private List<StickerInfo> stickerInfo = new ArrayList<>();
    private List<FrameInfo> frameInfo = new ArrayList<>();
    private List<String> fontFiles = new ArrayList<>();

    private String editorStateJson = "";
    private String generatedImage;
    private String thumbnailImage;
    /**
     * fromJson never reads this, so parsed responses keep "back" unless setSide is called.
     */
    private String side = "back";

    /**
     * Element reads use getJSONObject and getString, so an array item of the wrong kind throws
     * JSONException and aborts the whole parse rather than being skipped.
     */
    public static LogoApiResponse fromJson(JSONObject json) throws JSONException {
        LogoApiResponse response = new LogoApiResponse();

        JSONObject canvas = json.optJSONObject("canvas");
        if (canvas != null) {

            // Width and height default to 800 when missing, before the ratio string from the root
            // is applied to them.
            response.canvasWidth = canvas.optInt("width", 800);
            response.canvasHeight = canvas.optInt("height", 800);
            // ✅ Apply ratio transformation from root
            String ratio = json.optString("ratio", "");
            int[] baseSize = {response.canvasWidth, response.canvasHeight};
            int[] transformedSize =
                    CanvasSizeCalculator.calculateSize(
                            baseSize[0],
                            baseSize[1],
                            ratio);
            // The calculator's result replaces the raw size, so getCanvasWidth and getCanvasHeight
            // report the ratio-adjusted values, not the JSON ones.
            response.canvasWidth = transformedSize[0];
            response.canvasHeight = transformedSize[1];


            // Normalize background_image (local references become a bare filename, e.g. "textures_card_8.png")
            // Input may be "textures_card_8.png?v=1588582939" → strip query → filename
            String rawBg = canvas.optString("background_image", "");
            response.backgroundImage = normalizeAssetPath(rawBg);

            response.backgroundColor = canvas.optString("background_color", "#ffffff");

            boolean hasBackgroundImage = response.backgroundImage != null
                    && !response.backgroundImage.trim().isEmpty();
            // An image wins over the colour: backgroundColor is still stored, but the type is set
            // to 4 whenever a non-blank image name remains after normalizing.
            response.backgroundType = hasBackgroundImage
                    ? 4
                    : 1;
            if (!hasBackgroundImage) {
                // A blank name is stored as null, so callers can test backgroundImage for null
                // alone.
                response.backgroundImage = null;
            }
        } else {
            // Empty or fallback data to avoid crash if 'canvas' is missing
            response.canvasWidth = 800;
            // Without a canvas object no background image is ever set, so it stays null and the
            // type stays 1.
            response.canvasHeight = 800;
            response.backgroundColor = "#ffffff";
            response.backgroundType = 1;
        }

        // ✅ Parse poster_id
        response.posterId = json.optInt("poster_id", 0);

        // Print setup
        response.readPrintSetup(json);

        response.category = json.optString("category", "");
        response.title = json.optString("title", "");
        response.slogan = json.optString("slogan", "");


        // ✅ Parse text_info array
        JSONArray textArray = json.optJSONArray("text_info");
        if (textArray != null) {
            for (int i = 0; i < textArray.length(); i++) {
                // Entries are added in array order, so list positions match the JSON order.
                JSONObject textJson = textArray.getJSONObject(i);
                TextInfo textInfo = TextInfo.fromJson(textJson);
                response.textInfo.add(textInfo);
            }
        }

        // Parse sticker_info array
        JSONArray stickerArray = json.optJSONArray("sticker_info");
        if (stickerArray != null) {
            for (int i = 0; i < stickerArray.length(); i++) {
                response.stickerInfo.add(StickerInfo.fromJson(stickerArray.getJSONObject(i)));
            }
        }

        // Parse frame_info array
        JSONArray frameArray = json.optJSONArray("frame_info");
        if (frameArray != null) {
            for (int i = 0; i < frameArray.length(); i++) {
                response.frameInfo.add(FrameInfo.fromJson(frameArray.getJSONObject(i)));
            }
        }

        // ✅ Parse editor_state_json
        response.editorStateJson = json.optString("editor_state_json", "");

        // Parse font_files
        JSONArray fontArray = json.optJSONArray("font_files");
        if (fontArray != null) {
            for (int i = 0; i < fontArray.length(); i++) {
                response.fontFiles.add(fontArray.getString(i));
            }
        }

        // Missing image names become empty strings rather than null.
        response.generatedImage = json.optString("generated_image", "");
        response.thumbnailImage = json.optString("thumbnail_image", "");

        return response;
    }

    /**
     * Strip query string, fragment and path from a local asset path so that only
     * the bare filename remains (e.g. "textures_card_8.png"). Remote URLs are
     * returned unchanged.
     *
     * Accepts values such as:
     *   "https://cdn.example/textures_card_8.png?v=1588582939"   → unchanged
     *   "textures_card_8.png?v=1588582939"                        → "textures_card_8.png"
     *   "textures_card_8.png"                                     → "textures_card_8.png"
     *   ""  or  null                                              → ""
     */
    private static String normalizeAssetPath(String raw) {
        // Both null and the text "null" in any letter case give an empty string, which also covers
        // a JSON null that optString renders as "null".
        if (raw == null) return "";
        String value = raw.trim();
        if (value.isEmpty() || "null".equalsIgnoreCase(value)) return "";

        // Full remote URL — keep the whole URL
        if (value.startsWith("http://") || value.startsWith("https://")) {
            // Remote URLs keep their query, so a versioned URL is not cut down.
            return value;
        }

        // Strip query (?…) and fragment (#…)
        int q = value.indexOf('?');
        // The query is cut before the fragment; "a.png?v=1#x" loses "?v=1#x" in the first step.
        if (q >= 0) value = value.substring(0, q);
        int h = value.indexOf('#');
        if (h >= 0) value = value.substring(0, h);

        // Strip a file:// scheme
        if (value.startsWith("file://")) value = value.substring("file://".length());

        // Strip any path and keep only the filename
        value = value.replace('\\', '/');
        String filename = new File(value).getName();
        return filename == null ? "" : filename;
    }

    /**
     * Smart parser that auto-detects API response format and returns LogoApiResponse
     * @param response Full API response JSON
     * @param enableLegacy not used
     * @return parsed LogoApiResponse
     * @throws JSONException if the format is unknown or malformed
     */
    public static LogoApiResponse parseSmart(JSONObject response, boolean enableLegacy) throws JSONException {
        // ✅ Phân loại format: debug.is_legacy nằm ở ROOT hoặc trong data
        try {
            // Try to find debug.is_legacy at root level
            JSONObject debug = response.optJSONObject("debug");
            int isLegacy = -1;
            if (debug != null) {
                isLegacy = debug.optInt("is_legacy", -1);
            }

            // If not found, try inside data object
            if (isLegacy == -1) {
                Object dataObj = response.opt("data");
                if (dataObj instanceof JSONObject) {
                    JSONObject data = (JSONObject) dataObj;
                    JSONObject dataDebug = data.optJSONObject("debug");
                    if (dataDebug != null) {
                        isLegacy = dataDebug.optInt("is_legacy", -1);
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }

        // ✅ NEW FORMAT PRIORITY: Check if response has canvas directly
        if (response.has("canvas")) {
            // NEW FORMAT (priority): {debug, status, canvas, poster_id, text_info, etc.}
            return fromJson(response);
        }
        
        // ✅ OLD FORMAT FALLBACK: Direct response with data wrapper (legacy)
        if (response.has("data")) {
            // OLD FORMAT: {status, data: {canvas, poster_id, text_info,...}}
            Object dataObj = response.opt("data");
            // Inside an object-valued data, json_data is checked before canvas, so a data object
            // with both keys takes the legacy path.
            if (dataObj instanceof JSONObject) {
                JSONObject data = (JSONObject) dataObj;
                if (data.has("json_data")) {
                    JSONObject jsonData = response.getJSONObject("data").getJSONObject("json_data");
                    // Only the object under the first key returned by keys() is parsed; an empty
                    // json_data object makes next() throw NoSuchElementException rather than
                    // JSONException.
                    JSONObject inner = jsonData.getJSONObject(jsonData.keys().next());
                    return g.parseLegacyPoster(inner);
                } else if (data.has("canvas")) {
                    return fromJson(data);
                }
            }
            
            // Check if data is array (fallback for old format)
            JSONArray dataArray = response.optJSONArray("data");
            // For a data array, only the first element is checked for canvas. Otherwise the whole
            // response goes to f.parseLegacyResponse, as does a data value that matches none of the shapes above.
            if (dataArray != null && dataArray.length() > 0) {
                JSONObject firstData = dataArray.optJSONObject(0);
                if (firstData != null && firstData.has("canvas")) {
                    return fromJson(firstData);
                }
                return com.bumptech.glide.f.parseLegacyResponse(response);
            }
            return com.bumptech.glide.f.parseLegacyResponse(response);
        }
        
        // Reached only when the root has neither canvas nor data.
        throw new JSONException("Unknown API format");
    }

    public boolean isSuccess() {
        // Depends only on the canvas size; fromJson without a canvas object gives 800x800, so that
        // case passes too.
        return canvasWidth > 0 && canvasHeight > 0; // General check for all formats
    }

    @Override
    public String toString() {
        // The editor state is shown only as a true/false presence flag, not its content.
        return "LogoApiResponse{" +
                "canvasWidth=" + canvasWidth +
                ", canvasHeight=" + canvasHeight +
                ", backgroundImage='" + backgroundImage + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", posterId=" + posterId +
                ", category='" + category + '\'' +
                ", title='" + title + '\'' +
                ", slogan='" + slogan + '\'' +
                ", textInfo=" + textInfo +
                ", stickerInfo=" + stickerInfo +
                ", frameInfo=" + frameInfo +
                ", fontFiles=" + fontFiles +
                ", editorStateJson=" + (!editorStateJson.isEmpty()) +
                ", generatedImage='" + generatedImage + '\'' +
                ", thumbnailImage='" + thumbnailImage + '\'' +
                '}';
    }

    // Getters
    public int getCanvasWidth() { return canvasWidth; }
    public int getCanvasHeight() { return canvasHeight; }
    public String getBackgroundImage() { return backgroundImage; }
    public String getBackgroundColor() { return backgroundColor; }
    public int getBackgroundType() { return backgroundType; }
    /**
     * Returns "none" in place of a null type.
     */
    public String getDieCutType() { return dieCutType == null ? "none" : dieCutType; }
    public float getCornerRadiusMm() { return cornerRadiusMm; }

    @Nullable
    public String getDieCutPath() {
        return dieCutPath;
    }

    public float getBleedMm() { return bleedMm; }
    public List<TextInfo> getTextInfo() { return textInfo; }
    public List<StickerInfo> getStickerInfo() { return stickerInfo; }
    public List<FrameInfo> getFrameInfo() { return frameInfo; }
    public String getEditorStateJson() { return editorStateJson; }
    public List<String> getFontFiles() { return fontFiles; }

    // Setters
    public void setCanvasWidth(int canvasWidth) { this.canvasWidth = canvasWidth; }
    public void setCanvasHeight(int canvasHeight) { this.canvasHeight = canvasHeight; }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundType(int backgroundType) {
        this.backgroundType = backgroundType;
    }

    public void setPrintSetup(@Nullable String dieCutType, float cornerRadiusMm, @Nullable String dieCutPath, float bleedMm) {
        // An empty type becomes "none" and a blank path becomes null; a type made only of spaces
        // is kept as given.
        this.dieCutType = dieCutType == null || dieCutType.isEmpty() ? "none" : dieCutType;
        this.cornerRadiusMm = cornerRadiusMm;
        this.dieCutPath = dieCutPath == null || dieCutPath.trim().isEmpty() ? null : dieCutPath;
        this.bleedMm = bleedMm;
    }

    public void copyPrintSetupFrom(@Nullable LogoApiResponse source) {
        // A null source leaves this object's print values unchanged; otherwise the four fields are
        // copied as they are, with no normalizing.
        if (source == null) return;
        dieCutType = source.dieCutType;
        cornerRadiusMm = source.cornerRadiusMm;
        dieCutPath = source.dieCutPath;
        bleedMm = source.bleedMm;
    }

    public String getSide() { return side; }

    public void setSide(String side) { this.side = side; }

    /**
     * The given list is stored as is, replacing the one fromJson filled.
     */
    public void setTextInfo(List<TextInfo> textInfo) { this.textInfo = textInfo; }
    public void setStickerInfo(List<StickerInfo> stickerInfo) { this.stickerInfo = stickerInfo; }

    public void setFontFiles(List<String> fontFiles) { this.fontFiles = fontFiles; }

    public void setEditorStateJson(String editorStateJson) { this.editorStateJson = editorStateJson; }

    public void readPrintSetup(JSONObject response) {
        if (response == null) return;

        JSONObject printSetup = null;

        // "print" is tried before "print_setup", so when both objects exist only "print" is read.
        String[] printKeys = new String[]{"print", "print_setup"};

        for (String key : printKeys) {
            JSONObject candidate = response.optJSONObject(key);
            if (candidate != null) {
                printSetup = candidate;
                break;
            }
        }

        // With neither nested object present, the die-cut keys are read from the root itself.
        JSONObject source = printSetup != null ? printSetup : response;

        // An explicit empty die_cut_type is kept as an empty string here, unlike setPrintSetup,
        // which maps it to "none".
        dieCutType = source.optString("die_cut_type", "none");
        cornerRadiusMm = (float) source.optDouble("corner_radius_mm", 0d);

        String path = source.optString("die_cut_path", "");
        // A blank path is stored as null, matching the rule setPrintSetup keeps.
        dieCutPath = path.trim().isEmpty() ? null : path;

        bleedMm = (float) source.optDouble("bleed_mm", 0d);
    }
}
