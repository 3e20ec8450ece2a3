/*
 * Serializable description of one frame: image and mask URLs, a premium flag, a canvas size
 * defaulting to 850 by 680, and slot rectangles with their own masks for collage layouts.
 */
package com.sk.businesscardmaker.frames.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FrameItem implements Serializable {
    public int id;
    public String name;
    public String frameType;
    public String thumbnailUrl;
    public String frameImageUrl;
    public String maskImageUrl;
    public boolean isPremium;

    // Canvas dimensions
    public int width = 850;
    public int height = 680;

    // For Collage Frames
    public List<SlotData> slots = new ArrayList<>();

    public static class SlotData implements Serializable {
        public int id;
        public float x;
        public float y;
        public float width;
        public float height;
        public String maskImageUrl;
        public String name;
    }

    /**
     * Any slot makes the frame a collage; slots starts as an empty list, so a plain frame returns
     * false.
     */
    public boolean isCollage() {
        return !slots.isEmpty();
    }
}
