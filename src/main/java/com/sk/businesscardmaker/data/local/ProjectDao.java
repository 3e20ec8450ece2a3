package com.sk.businesscardmaker.data.local;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.play.core.appupdate.c_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Projects in tbl_projects, through DesignContentProvider so its observers hear of each change.
 * The methods block: callers run them on executor.
 */
public class ProjectDao {

    // One thread for every DAO, so saves, loads and deletes run in the order they were asked.
    private static final Executor DB_EXECUTOR = Executors.newSingleThreadExecutor();

    public final Executor executor = DB_EXECUTOR;
    private final ContentResolver resolver;
    private final Uri projectsUri;

    public ProjectDao(Context context) {
        resolver = context.getContentResolver();
        projectsUri = c_2.tableUri(context, "tbl_projects");
    }

    /** Saved projects (drafts left out), last edited first. */
    public List<ProjectEntity> getSavedProjects() {
        return query("thumbnail_path IS NOT NULL", null, "updated_at DESC");
    }

    /** null when there is no such row. */
    public ProjectEntity getById(int id) {
        List<ProjectEntity> rows = query("id = ?", new String[]{String.valueOf(id)}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Inserts a new project (id 0) or updates its row; returns the id, -1 when nothing was written. */
    public int save(ProjectEntity project) {
        project.updatedAt = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("project_json", project.projectJson);
        values.put("thumbnail_path", project.thumbnailPath);
        values.put("canvas_width", project.canvasWidth);
        values.put("canvas_height", project.canvasHeight);
        values.put("updated_at", project.updatedAt);
        if (project.id > 0) {
            int count = resolver.update(projectsUri, values, "id = ?", new String[]{String.valueOf(project.id)});
            return count > 0 ? project.id : -1;
        }
        Uri row = resolver.insert(projectsUri, values);
        if (row == null) return -1;
        project.id = (int) ContentUris.parseId(row);
        return project.id;
    }

    /** Returns the number of rows deleted. */
    public int delete(String id) {
        return resolver.delete(projectsUri, "id = ?", new String[]{id});
    }

    private List<ProjectEntity> query(String selection, String[] args, String sortOrder) {
        List<ProjectEntity> projects = new ArrayList<>();
        Cursor cursor = resolver.query(projectsUri, null, selection, args, sortOrder);
        if (cursor == null) return projects;
        try {
            while (cursor.moveToNext()) {
                ProjectEntity project = new ProjectEntity();
                project.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                project.projectJson = cursor.getString(cursor.getColumnIndexOrThrow("project_json"));
                project.thumbnailPath = cursor.getString(cursor.getColumnIndexOrThrow("thumbnail_path"));
                project.canvasWidth = cursor.getInt(cursor.getColumnIndexOrThrow("canvas_width"));
                project.canvasHeight = cursor.getInt(cursor.getColumnIndexOrThrow("canvas_height"));
                project.updatedAt = cursor.getLong(cursor.getColumnIndexOrThrow("updated_at"));
                projects.add(project);
            }
        } finally {
            cursor.close();
        }
        return projects;
    }
}
