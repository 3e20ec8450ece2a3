/*
 * Binds frame entries to the picker's grid. On a tap, it packs the chosen frame into the
 * activity's result intent and closes the activity. Shape frames show their template colour
 * instead of a thumbnail and return that colour; other frames return their image, mask and size.
 * Collage frames also carry their slots as a JSON string. The context, frame list and picker
 * activity are public fields that must be set before the list binds or is tapped.
 */
package td;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.frames.FramePickerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Frame list of FramePickerActivity: a tap returns the frame as the frame picker does; a shape
 * frame comes back as generated (is_generated) with its shape and colour.
 */
public class FrameListAdapter extends RecyclerView.Adapter<FrameListAdapter.Holder> {
    public ArrayList<FrameItemData> frames;
    public Context context;
    public FramePickerActivity pickerActivity;

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        return frames == null ? 0 : frames.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FrameItemData frame = frames.get(position);
        holder.name.setText(frame.name);
        // The lock shows when the frame or its shape template is premium. The tap still returns
        // the frame either way.
        holder.lock.setVisibility(frame.isPremium || (frame.localTemplate != null && frame.localTemplate.premium) ? View.VISIBLE : View.GONE);
        if (frame.isLocal && frame.localTemplate != null) {
            // Clearing Glide first stops an earlier load on this recycled view from replacing the
            // colour later. The drawable is removed so that only the background colour shows.
            Glide.with(context).clear(holder.image);
            holder.image.setImageDrawable(null);
            holder.image.setBackgroundColor(frame.localTemplate.color);
        } else {
            Glide.with(context).load(frame.thumbnailUrl).into(holder.image);
        }
        holder.itemView.setOnClickListener(v -> pick(frame));
    }

    private void pick(FrameItemData frame) {
        Intent result = new Intent();
        result.putExtra("is_generated", frame.isLocal);
        result.putExtra("frame_id", frame.id);
        result.putExtra("frame_name", frame.name);
        result.putExtra("frame_type", frame.frameType);
        if (frame.isLocal && frame.localTemplate != null) {
            result.putExtra("frame_color", frame.localTemplate.color);
        } else {
            result.putExtra("frame_image_url", frame.frameImageUrl);
            result.putExtra("mask_image_url", frame.maskImageUrl);
            // Unless they were set elsewhere, these are FrameItemData's defaults of 850 by 680.
            result.putExtra("frame_width", frame.frameWidth);
            result.putExtra("frame_height", frame.frameHeight);
        }
        result.putExtra("is_collage", frame.isCollage);
        if (frame.isCollage) {
            // If building the JSON fails, the result still goes out with is_collage true but
            // without slots_json.
            try {
                JSONArray slots = new JSONArray();
                for (FrameSlot slot : frame.collageSlots) {
                    slots.put(new JSONObject().put("id", slot.id).put("name", slot.name).put("x", slot.x).put("y", slot.y)
                            .put("width", slot.width).put("height", slot.height).put("mask_image", slot.maskImage));
                }
                result.putExtra("slots_json", slots.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The result is set before finish so the calling activity receives it.
        pickerActivity.setResult(Activity.RESULT_OK, result);
        pickerActivity.finish();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView lock;
        final TextView name;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.imgSticker);
            lock = view.findViewById(R.id.imgLock);
            name = view.findViewById(R.id.txtCatalogName);
        }
    }
}
