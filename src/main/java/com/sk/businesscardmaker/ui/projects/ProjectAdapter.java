/*
 * Shows each ProjectEntity from the fragment's list as an item_project card, with the thumbnail
 * path loaded through Glide and the canvas width and height formatted into a string resource. The
 * constructor keeps the fragment's own list, not a copy, so the fragment refills that list and
 * then notifies the adapter. A tap on a card calls the fragment's openProject, and a long press
 * calls confirmDelete.
 */
package com.sk.businesscardmaker.ui.projects;

import com.sk.businesscardmaker.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sk.businesscardmaker.data.local.ProjectEntity;

import java.util.ArrayList;

/** Cards of the projects grid: the last export's image and the canvas size. */
public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ProjectViewHolder> {

    /**
     * The same list instance that ProjectsFragment fills; the adapter only reads it.
     */
    private final ArrayList<ProjectEntity> items;
    private final ProjectsFragment fragment;

    public ProjectAdapter(ArrayList<ProjectEntity> items, ProjectsFragment fragment) {
        this.items = items;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public ProjectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_project, parent, false);
        return new ProjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProjectViewHolder holder, int position) {
        ProjectEntity project = items.get(position);
        // Glide.with(view) ties the load to the card's view, so a recycled card's earlier request
        // is replaced by this one.
        Glide.with(holder.thumbnail).load(project.thumbnailPath).into(holder.thumbnail);
        holder.size.setText(holder.itemView.getContext().getString(R.string.projects_canvas_size,
                project.canvasWidth, project.canvasHeight));
        // Listeners are set again on every bind so that a recycled card acts on the project it
        // shows now, not on the one it showed before.
        holder.itemView.setOnClickListener(v -> fragment.openProject(project));
        holder.itemView.setOnLongClickListener(v -> {
            fragment.confirmDelete(project);
            // Returning true consumes the long press, so the click listener does not fire as well.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ProjectViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView size;

        ProjectViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_project_thumb);
            size = itemView.findViewById(R.id.txt_project_size);
        }
    }
}
