/*
 * Declares only the nested TemplateProjectData field container and holds no logic of its own.
 */
package com.sk.businesscardmaker.core;

import com.sk.businesscardmaker.editor.network.model.StickerInfo;
import com.sk.businesscardmaker.editor.network.model.TextInfo;

import java.util.ArrayList;

import gd.DieCutSpec;

/**
 * Holder of a template project's data as it is stored in a project row (Gson).
 */
public class TemplateEditorHelper {

    /**
     * Gson matches stored keys to these field names, so a renamed field would read as its default
     * (null or 0) from data written before the rename; editorStateJson and pagesJson carry nested
     * JSON as plain strings.
     */
    public static class TemplateProjectData {
        public String editorStateJson;
        public String backgroundColorStr;
        public String backgroundImage;
        public int backgroundType;
        public String pagesJson;
        public String ratio;
        public int canvasWidth;
        public int canvasHeight;
        public ArrayList<StickerInfo> stickerInfoList;
        public ArrayList<TextInfo> textInfoList;
        public ArrayList<String> fontFiles;
        public int categoryId;
        public int postId;
        public DieCutSpec dieCut;
    }
}
