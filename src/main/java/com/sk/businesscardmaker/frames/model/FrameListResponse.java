/*
 * Holds a frame-list reply with the same envelope as the category reply: code, message, cause and
 * a Data block with a record total and FrameRaw entries. FrameRaw and SlotRaw keep snake_case
 * public fields; slot coordinates are doubles here but floats in FrameItem.SlotData, so copying
 * across narrows them.
 */
package com.sk.businesscardmaker.frames.model;

import java.util.List;

public class FrameListResponse {

    private int code;

    private String message;

    private Data data;

    private String cause;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private int total_record;

        private List<FrameRaw> frame_list;

        public int getTotal() {
            return total_record;
        }

        public List<FrameRaw> getFrameList() {
            return frame_list;
        }
    }

    // Raw frame as returned by the API
    public static class FrameRaw {
        public int id;

        public String name;

        public String frame_type;

        public String thumbnail;

        public String frame_image;

        public String mask_image;

        public boolean is_premium;

        /**
         * Same 850 by 680 defaults as FrameItem; they stay unless something assigns these fields.
         */
        public int width = 850;
        public int height = 680;

        /**
         * Has no initializer, so slots is null unless assigned.
         */
        public List<SlotRaw> slots;

        public static class SlotRaw {
            public int id;
            public String name;
            public double x;
            public double y;
            public double width;
            public double height;
            public String mask_image;
        }
    }
}
