/*
 * Loads a stored project into the editor in stages. The JSON is parsed with the activity's Gson on
 * its executor, and the result is handed back through the main handler. The project's fonts are
 * then made ready, and after that either a saved editor state or the template data is applied.
 * Each failure path shows a toast, forces the launch reveal and dismisses the launch placeholder.
 * The activity is checked for finishing or destroyed before any work and again after the
 * background parse.
 */
package com.sk.businesscardmaker.editor;

import com.sk.businesscardmaker.core.TemplateEditorHelper;
import com.sk.businesscardmaker.core.TemplateEditorHelper.TemplateProjectData;
import com.sk.businesscardmaker.data.local.LoadCallback;
import com.sk.businesscardmaker.data.local.ProjectEntity;

import java.util.ArrayList;

import utils.ToastUtils;

/** Loads a saved project and applies it to the editor. */
class ProjectLoadCallback implements LoadCallback<ProjectEntity> {
    final EditorActivity activity;
    final int projectId;

    ProjectLoadCallback(EditorActivity activity, int projectId) { this.activity = activity; this.projectId = projectId; }

    @Override public void onSuccess(ProjectEntity project) {
        if (activity.isFinishing() || activity.isDestroyed()) return;

        // A missing project, or one without JSON, is treated as not found.
        if (project != null && project.projectJson != null) {
            // Parse the project off the main thread
            activity.getExecutorOf().execute(() -> {
                try {
                    long parseStart = System.currentTimeMillis();
                    // Parse JSON in background thread (not blocking UI)
                    TemplateEditorHelper.TemplateProjectData savedData =
                            activity.getProjectGson().fromJson(project.projectJson, TemplateEditorHelper.TemplateProjectData.class);
                    long parseTime = System.currentTimeMillis() - parseStart;

                    // Switch to main thread only for UI operations
                    activity.getMainHandler().post(() -> {
                        // Checked again because the activity may have closed while the JSON was
                        // being parsed.
                        if (activity.isFinishing() || activity.isDestroyed()) return;

                        if (savedData == null) {
                            ToastUtils.show(activity, 0, "Invalid project data");
                            activity.markLaunchRevealForced(); activity.runDismissLaunchPlaceholder();
                            return;
                        }
                        boolean fontsPreChecked = activity.getIntent().getBooleanExtra("project_fonts_prechecked", false);
                        boolean useDefaultFonts = activity.getIntent().getBooleanExtra("project_use_default_fonts", false);
                        // With the default-fonts flag the saved font list is emptied, so
                        // applyLoadedData skips loading font files.
                        if (useDefaultFonts) savedData.fontFiles = new ArrayList<>();

                        // Make sure the project's fonts are ready before continuing
                        Runnable continueLoad = () -> applyLoadedData(savedData);
                        activity.ensureProjectFontsReady(savedData, continueLoad);
                    });

                } catch (Exception e) {
                    // Any exception from parsing is reported on the main thread.
                    activity.getMainHandler().post(() -> onLoadError());
                }
            });
        } else {
            ToastUtils.show(activity, 0, "Project not found");
            activity.markLaunchRevealForced(); activity.runDismissLaunchPlaceholder();
        }
    }

    /** Apply the parsed project data to the editor. */
    private void applyLoadedData(TemplateProjectData savedData) {
        // A usable saved editor state takes priority over rebuilding from template data.
        if (activity.isUsableEditorState(savedData.editorStateJson)) {
            activity.loadSavedEditorState(savedData); activity.restoreExtraPages(savedData.pagesJson);
            // The state JSON is also stored for the first page in the page order, when there is
            // one.
            if (!activity.getPageOrder().isEmpty()) activity.getPageStateJson().put(activity.getPageOrder().get(0), savedData.editorStateJson);
            return;
        }
        ArrayList<String> fontFiles = savedData.fontFiles;
        if (fontFiles != null && !fontFiles.isEmpty()) {
            // The template is applied only in the callback after the font files load.
            activity.loadFontsFromDirectory(fontFiles, () -> onTemplateLoaded(savedData));
        } else { onTemplateLoaded(savedData); }
    }

    /** Loads the template and dismisses the launch placeholder once the editor is ready. */
    private void onTemplateLoaded(TemplateProjectData savedData) {
        activity.loadTemplateFromProjectData(savedData);
        // The placeholder is dismissed here only when the editor reports it is ready.
        if (activity.isEditorReady()) activity.runDismissLaunchPlaceholder();
    }

    @Override public void onError(String errorMessage) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // Storage errors get a generic message; errorMessage is not shown.
        ToastUtils.show(activity, 0, "Failed to load project");
        activity.markLaunchRevealForced(); activity.runDismissLaunchPlaceholder();
    }

    /** Reports a failure to parse the project data. */
    private void onLoadError() {
        ToastUtils.show(activity, 0, "Error loading project");
        activity.markLaunchRevealForced(); activity.runDismissLaunchPlaceholder();
    }
}
