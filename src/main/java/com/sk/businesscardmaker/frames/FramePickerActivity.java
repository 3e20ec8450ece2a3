/*
 * Shows a three-column grid of frame choices and fills it from the bundled asset test_frames.json.
 * onCreate sets up frameAdapter with an empty list, reads the asset and hands the parsed object to
 * loadFramesFromJson. That method turns each entry into a FrameItemData, with collage slots scaled
 * to 0–1 of the frame size, and swaps the whole list into frameAdapter. A read or parse failure,
 * or an empty result, goes to showFallbackFrames, which fills the same adapter with built-in local
 * templates instead. onDestroy cancels this screen's tagged requests on the shared Volley queue.
 */
package com.sk.businesscardmaker.frames;

import com.sk.businesscardmaker.R;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.g;
import com.zenmetor.networklibrary.MyVolley;
import com.sk.businesscardmaker.ui.base.BaseEdgeToEdgeActivity;

import java.io.InputStream;
import java.util.ArrayList;

import oe.FrameTemplate;
import utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import td.FrameItemData;
import td.FrameListAdapter;
import td.FrameSlot;


public class FramePickerActivity extends BaseEdgeToEdgeActivity {

    public RecyclerView            framesRecycler;
    public ProgressBar             progressBar;
    public FrameListAdapter frameAdapter;
    /**
     * Fixed at 0 and assigned once in the static initializer below.
     */
    public static final int PICKER_MODE;

    static {
        PICKER_MODE = 0;
        g.apiBase();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_picker);
        applyWindowInsets(R.id.frame_picker_root);

        framesRecycler = findViewById(R.id.rvFrames);
        progressBar    = findViewById(R.id.progressBar);

        // Three columns per row.
        framesRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter gets this activity both as context and as pickerActivity; its list starts
        // empty and is later replaced as a whole, never appended to.
        FrameListAdapter adapter = new FrameListAdapter();
        adapter.frames = new ArrayList<>();
        adapter.context = this;
        adapter.pickerActivity = this;
        // Stored in a field because both loaders write to frameAdapter.frames, so the adapter must
        // exist before either runs.
        frameAdapter = adapter;
        framesRecycler.setAdapter(adapter);

        // The close button only finishes the activity; the selection state is not returned.
        findViewById(R.id.btnClose).setOnClickListener(v -> finish());

        progressBar.setVisibility(View.VISIBLE);
        framesRecycler.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        framesRecycler.setVisibility(View.VISIBLE);

        // Load the bundled frame list from assets
        try {
            InputStream stream = getAssets().open("test_frames.json");
            // The buffer is sized from available() and filled by one read call, then decoded as
            // UTF-8.
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            String json = new String(buffer, "UTF-8");
            // loadFramesFromJson catches its own errors, so this catch only sees failures from
            // opening or reading the asset or from malformed JSON text.
            loadFramesFromJson(new JSONObject(json));
        } catch (Exception e) {
            ToastUtils.show(this, 0, "Error loading test frames");
            showFallbackFrames();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only requests added under the "FramePickerActivity" tag are cancelled; other screens'
        // requests on the shared queue keep running.
        MyVolley.getInstance(getApplicationContext())
                .getRequestQueue()
                .cancelAll("FramePickerActivity");
    }

    /**
     * Builds nine local entries whose ids are their array positions, 0 to 8; for example, "Gold
     * Circle" gets id 1. Each keeps its FrameTemplate in localTemplate and is marked isLocal, and
     * the list replaces anything the adapter held.
     */
    public final void showFallbackFrames() {
            // Create some test frames
            FrameTemplate[] testFrames = {
                    new FrameTemplate("circle", "Classic Circle", Color.BLACK, 53, false),
                    new FrameTemplate("circle", "Gold Circle", Color.parseColor("#FFD700"), 53, true),
                    new FrameTemplate("square", "Simple Square", Color.BLACK, 53, false),
                    new FrameTemplate("rounded_square", "Rounded Square", Color.parseColor("#2196F3"), 53, false),
                    new FrameTemplate("heart", "Love Heart", Color.parseColor("#E91E63"), 53, false),
                    new FrameTemplate("star", "Star Frame", Color.parseColor("#FFC107"), 53, true),
                    new FrameTemplate("hexagon", "Hexagon", Color.parseColor("#9C27B0"), 53, false),
                    new FrameTemplate("diamond", "Diamond", Color.parseColor("#00BCD4"), 53, false),
                    new FrameTemplate("cloud", "Cloud", Color.parseColor("#03A9F4"), 53, false)
            };

            ArrayList<FrameItemData> fallbackFrames = new ArrayList<>();

            for (int i = 0; i < testFrames.length; i++) {
                FrameTemplate template = testFrames[i];
                FrameItemData frame = new FrameItemData();
                frame.id = i;
                frame.name = template.name;
                frame.frameType = template.shape;
                frame.isLocal = true;
                frame.localTemplate = template;

                fallbackFrames.add(frame);
            }

            FrameListAdapter adapter = frameAdapter;
            adapter.frames = fallbackFrames;
            adapter.notifyDataSetChanged();
    }


    /**
     * Builds the whole list first and assigns it to the adapter only at the end, so a failure
     * midway leaves none of the parsed frames on screen and the fallback set is shown instead.
     */
    public final void loadFramesFromJson(JSONObject json) {
        try {
            ArrayList<FrameItemData> frames = new ArrayList<>();

            // A missing "frames" key leaves the list empty, which leads to the fallback set below.
            if (json.has("frames")) {
                JSONArray arr = json.getJSONArray("frames");

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    FrameItemData fi = new FrameItemData();

                    // Missing fields get defaults: the id falls back to the position, and the name
                    // for index 0 becomes "Frame 1".
                    fi.id = obj.optInt("id", i);
                    fi.name = obj.optString("name", "Frame " + (i + 1));
                    fi.frameImageUrl = obj.optString("frame_image", "");
                    fi.maskImageUrl = obj.optString("mask_image", "");
                    // The thumbnail defaults to the frame image URL, so frameImageUrl must be
                    // assigned before this line.
                    fi.thumbnailUrl = obj.optString("thumbnail", fi.frameImageUrl);
                    fi.frameType = obj.optString("frame_type", "square");
                    fi.isPremium = obj.optBoolean("is_premium", false);
                    fi.isLocal = false;
                    // Default frame size is 850×680; the same defaults are read again below as the
                    // canvas size for slot scaling.
                    fi.frameWidth = obj.optInt("width", 850);
                    fi.frameHeight = obj.optInt("height", 680);

                    // Load collage data from JSON
                    fi.isCollage = obj.optBoolean("is_collage", false);

                    // Parse collage slots if they exist
                    int canvasWidth = obj.optInt("width", 850);
                    int canvasHeight = obj.optInt("height", 680);

                    // Slots are read only when is_collage is true; a "slots" array on a
                    // non-collage entry is ignored.
                    if (fi.isCollage && obj.has("slots")) {
                        JSONArray slotsArray = obj.getJSONArray("slots");
                        for (int j = 0; j < slotsArray.length(); j++) {
                            JSONObject slotObj = slotsArray.getJSONObject(j);
                            FrameSlot slot = new FrameSlot();

                            // Slot defaults follow the frame's pattern: the position for the id
                            // and "Slot 1" for the first name.
                            slot.id = slotObj.optInt("id", j);
                            slot.name = slotObj.optString("name", "Slot " + (j + 1));

                            // Get raw values from JSON
                            double rawX = slotObj.optDouble("x", 0);
                            double rawY = slotObj.optDouble("y", 0);
                            // A missing slot width or height defaults to 50, which is read as 50
                            // percent.
                            double rawW = slotObj.optDouble("width", 50);
                            double rawH = slotObj.optDouble("height", 50);

                            // Percentage vs pixel values
                            float x, y, width, height;

                            // Pixel mode is chosen if either raw width or height exceeds 100;
                            // otherwise all four values are read as percentages. Example: width
                            // 425 and height 340 on an 850×680 canvas gives pixel mode with size
                            // 0.5×0.5, and x 85 gives 0.1.
                            if (rawW > 100 || rawH > 100) {
                                // Pixel mode - convert pixels to normalized (0-1)
                                x = (float)(rawX / canvasWidth);
                                y = (float)(rawY / canvasHeight);
                                width = (float)(rawW / canvasWidth);
                                height = (float)(rawH / canvasHeight);

                                String.format(
                                        "Slot %d [PIXEL mode]: px(%.0f,%.0f,%.0fx%.0f) → norm(%.4f,%.4f,%.4fx%.4f)",
                                        slot.id, rawX, rawY, rawW, rawH, x, y, width, height);
                            } else {
                                // Percentage mode - convert percentage to normalized (0-1)
                                x = (float)(rawX / 100.0 * canvasWidth) / canvasWidth;
                                y = (float)(rawY / 100.0 * canvasHeight) / canvasHeight;
                                width = (float)(rawW / 100.0 * canvasWidth) / canvasWidth;
                                height = (float)(rawH / 100.0 * canvasHeight) / canvasHeight;

                                String.format(
                                        "Slot %d [PERCENT mode]: pct(%.1f,%.1f,%.1fx%.1f) → norm(%.4f,%.4f,%.4fx%.4f)",
                                        slot.id, rawX, rawY, rawW, rawH, x, y, width, height);
                            }

                            slot.x = x;
                            slot.y = y;
                            slot.width = width;
                            slot.height = height;
                            // Each slot's mask image defaults to an empty string when absent.
                            slot.maskImage = slotObj.optString("mask_image", "");

                            fi.collageSlots.add(slot);
                        }
                    }
                    frames.add(fi);
                }
            }

            // Also reached when "frames" is present but an empty array.
            if (frames.isEmpty()) {
                ToastUtils.show(this, 0, "No frames available from server");
                showFallbackFrames();  // Show test frames if JSON is empty
            } else {
                FrameListAdapter adapter = frameAdapter;
                adapter.frames = frames;
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            // Any JSON error, such as a non-object element in "frames" or "slots", discards every
            // frame parsed so far.
            ToastUtils.show(this, 0, "Error loading frames");
            showFallbackFrames();  // Show test frames if parsing fails
        }
    }
}
