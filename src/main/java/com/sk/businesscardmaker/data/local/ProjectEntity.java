package com.sk.businesscardmaker.data.local;

/** One row of tbl_projects: a design saved by the editor (or a preview's draft). */
public class ProjectEntity {
    /** 0 until the row is first saved. */
    public int id;
    /** Gson form of TemplateEditorHelper.TemplateProjectData. */
    public String projectJson;
    /** Image of the last export; null while the project is a draft. */
    public String thumbnailPath;
    public int canvasWidth;
    public int canvasHeight;
    public long updatedAt;
}
