package ke;

import android.widget.TextView;

import com.sk.businesscardmaker.collage.PathSlotView;
import com.sk.businesscardmaker.collage.SlotAdjustImageView;

/** One collage slot: its box in fractions of the preview, its image and its views. */
public class SlotState {
    public boolean filled;
    public String imagePath;
    public float x, y, width, height;
    public PathSlotView view;
    public SlotAdjustImageView adjustImage;
    public TextView changeLabel;
}
