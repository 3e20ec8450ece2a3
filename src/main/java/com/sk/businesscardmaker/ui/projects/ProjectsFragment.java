/*
 * Lists the saved projects in a grid and keeps the list current. onViewCreated builds the DAO, the
 * grid and an adapter over the fragment's projects list. loadProjects runs each time the fragment
 * resumes or becomes visible again: it calls getSavedProjects on the DAO's executor and posts the
 * result to the main thread. There showProjects replaces the list contents and toggles the
 * progress bar and the empty view. The adapter calls back into openProject and confirmDelete, and
 * a confirmed delete runs a ReleaseSessionTask on the same executor and reloads when it succeeds.
 */
package com.sk.businesscardmaker.ui.projects;

import com.sk.businesscardmaker.R;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.data.local.LoadCallback;
import com.sk.businesscardmaker.data.local.ProjectDao;
import com.sk.businesscardmaker.data.local.ProjectEntity;
import com.sk.businesscardmaker.data.local.ReleaseSessionTask;
import com.sk.businesscardmaker.editor.EditorActivity;

import java.util.ArrayList;
import java.util.List;

import utils.ToastUtils;

/**
 * Projects tab: the designs saved by the editor, last edited first. A tap reopens one in the
 * editor, a long press offers to delete it.
 */
public class ProjectsFragment extends Fragment {

    public RecyclerView recyclerProjects;
    public View emptyView;
    public ProgressBar progressBar;

    public ProjectAdapter projectAdapter;
    /**
     * Shared with ProjectAdapter by reference. In this file only showProjects changes it, and it
     * runs on the main thread through mainHandler.
     */
    public final ArrayList<ProjectEntity> projects = new ArrayList<>();
    public ProjectDao projectDao;
    /**
     * Bound to the main looper so that results from the DAO's executor touch the views only on the
     * UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_projects, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerProjects = view.findViewById(R.id.recycler_projects);
        emptyView = view.findViewById(R.id.layout_projects_empty);
        progressBar = view.findViewById(R.id.progress_projects);

        projectDao = new ProjectDao(requireContext());
        // The column count is fixed from the configuration at view creation, and getSpanCount is
        // not called again in this file.
        recyclerProjects.setLayoutManager(new GridLayoutManager(getContext(), getSpanCount()));
        projectAdapter = new ProjectAdapter(projects, this);
        recyclerProjects.setAdapter(projectAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the editor, which may have saved a project.
        loadProjects();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // HomeActivity hides and shows its tabs instead of recreating them.
        if (!hidden) loadProjects();
    }

    public void loadProjects() {
        // Until onViewCreated has built the DAO there is nothing to query, so a resume or show
        // that comes earlier loads nothing.
        if (projectDao == null) return;
        // The spinner shows only while the list is still empty; a later reload keeps the old cards
        // on screen until the new list arrives.
        if (projects.isEmpty()) progressBar.setVisibility(View.VISIBLE);
        // The lambda captures this local DAO, so the query runs on the same instance whose
        // executor was chosen.
        ProjectDao dao = projectDao;
        dao.executor.execute(() -> {
            List<ProjectEntity> saved = dao.getSavedProjects();
            mainHandler.post(() -> showProjects(saved));
        });
    }

    public void showProjects(List<ProjectEntity> saved) {
        // The list may arrive after the view is gone.
        if (!isAdded() || getView() == null) return;
        // Clearing and then adding replaces the whole list, and notifyDataSetChanged makes the
        // adapter rebind every card.
        progressBar.setVisibility(View.GONE);
        projects.clear();
        projects.addAll(saved);
        projectAdapter.notifyDataSetChanged();
        // Checked after the refill, so an empty result shows the empty layout in place of the
        // grid.
        emptyView.setVisibility(projects.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The editor loads the project by id (ProjectLoadCallback). */
    public void openProject(ProjectEntity project) {
        Intent intent = new Intent(getActivity(), EditorActivity.class);
        // The editor reads the project under the "project_id" extra.
        intent.putExtra("project_id", project.id);
        startActivity(intent);
    }

    public void confirmDelete(ProjectEntity project) {
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.projects_delete_title)
                .setMessage(R.string.projects_delete_message)
                .setPositiveButton(R.string.projects_delete, (dialog, which) -> deleteProject(project))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void deleteProject(ProjectEntity project) {
        // The id goes to the task as a string. On success the grid reloads from the DAO instead of
        // dropping the card locally, so it shows what is stored.
        projectDao.executor.execute(new ReleaseSessionTask(projectDao, String.valueOf(project.id),
                new LoadCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        loadProjects();
                    }

                    @Override
                    public void onError(String message) {
                        // The isAdded check matters because getString and getContext need the
                        // fragment to still be attached when the callback arrives.
                        if (isAdded()) ToastUtils.show(getContext(), 0, getString(R.string.projects_delete_failed));
                    }
                }, 1));
    }

    /** Same columns as the Create tab: 2 or 3 on a phone, 3 or 4 on a tablet. */
    public int getSpanCount() {
        Configuration configuration = getResources().getConfiguration();
        boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Masking screenLayout leaves only the size class, so LARGE and XLARGE screens both count
        // as tablets here.
        boolean isTablet = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (isTablet) return isLandscape ? 4 : 3;
        return isLandscape ? 3 : 2;
    }
}
