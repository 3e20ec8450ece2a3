/*
 * Holds a category-list reply: a status code, message and cause, plus a Data block with a record
 * total and a list of CategoryItem entries. The fields keep snake_case names and have no setters,
 * the getters expose them under camel-case names, and cause has no getter.
 */
package com.sk.businesscardmaker.frames.model;

import java.util.List;

public class FrameCategoriesResponse {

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

        private List<CategoryItem> category_list;

        public int getTotal() {
            return total_record;
        }

        public List<CategoryItem> getCategoryList() {
            return category_list;
        }
    }

    /**
     * Adds its own catalog id, name, thumbnail and frame count on top of FrameCategoryItem; getId
     * returns catalog_id.
     */
    public static class CategoryItem extends FrameCategoryItem {

        private int catalog_id;

        private String name;

        private String thumbnail_img;

        private int frames_count;

        public int getId() {
            return catalog_id;
        }

        public String getName() {
            return name;
        }

        public String getThumbnail() {
            return thumbnail_img;
        }

        public int getFramesCount() {
            return frames_count;
        }
    }
}
