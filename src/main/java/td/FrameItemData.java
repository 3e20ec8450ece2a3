package td;

import java.util.ArrayList;
import java.util.List;

import oe.FrameTemplate;

/**
 * One frame of the frame list: from the frame file, or a shape frame (isLocal).
 */
public class FrameItemData {
    public int id;
    public String name;
    public String frameType;
    public String frameImageUrl;
    public String maskImageUrl;
    public String thumbnailUrl;
    public boolean isLocal;
    public boolean isPremium;
    public boolean isCollage;
    public FrameTemplate localTemplate;
    public int frameWidth = 850;
    public int frameHeight = 680;
    public final List<FrameSlot> collageSlots = new ArrayList<>();
}
