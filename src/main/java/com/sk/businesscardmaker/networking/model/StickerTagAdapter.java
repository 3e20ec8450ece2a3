/*
 * A RecyclerView adapter over a caller-owned list of TagList items, where each position is drawn
 * as one of three rows: a null entry becomes a loading row, an item with id -11 becomes a refresh
 * row, and anything else becomes a tag chip. getItemViewType picks the kind, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills in tag and refresh rows. Tag chips are
 * colored from tagColors in a repeating cycle. Clicks go through listener objects built with this
 * adapter and reach onTagClicked, which calls OnTagClickListener with the id and name, or
 * onRefreshClicked, which asks the pagination listener to load currentPage.
 */
package com.sk.businesscardmaker.networking.model;

import com.sk.businesscardmaker.R;

import click.ClickListenerAdapter;
import click.ItemClickDispatcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;


import data.DatabaseHelper;

import utils.NetworkUtils;

@SuppressLint("InflateParams")
public class StickerTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * The view type ids shared by getItemViewType and both switches below. They must stay distinct.
   */
  private static final int VIEW_TYPE_LOADING = 1;
  private static final int VIEW_TYPE_REFRESH = 2;
  private static final int VIEW_TYPE_TAG     = 0;

  private final Context context;
  /**
   * Starts at 1 and is passed unchanged to loadPage when the refresh row is tapped, so callers
   * keep it current through setCurrentPage.
   */
  public Integer currentPage = 1;
  /**
   * Null until setPaginationListener is called; while it is null, taps on the refresh row do
   * nothing.
   */
  private DatabaseHelper pageAppendListener;

  /**
   * Kept by reference, not copied, so the caller changes rows by editing this list and notifying
   * the adapter. A null argument becomes a private empty list.
   */
  private final List<TagList> tagItems;

  /**
   * Color strings in a form Color.parseColor accepts, such as "#FF5722".
   */
  private final List<String> tagColors;

  private OnTagClickListener tagClickListener;

  public StickerTagAdapter(Context context, List<String> tagColors, List<TagList> tagItems) {
    this.context = context;
    this.tagItems = tagItems != null ? tagItems : new ArrayList<>();
    this.tagColors = tagColors != null ? tagColors : new ArrayList<>();
  }

  // Entry points used by the click listeners set in the bind helpers.
  public static void dispatchRefreshClick(StickerTagAdapter adapter, View view) {
    // Static so the click listener objects can reach the private handler through the adapter they
    // were given.
    adapter.onRefreshClicked(view);
  }

  public static void dispatchTagClick(StickerTagAdapter adapter, String tagName, TagList tag, View view) {
    adapter.onTagClicked(tagName, tag, view);
  }

  // ── Private bind helpers ──────────────────────────────────────────────
  private void bindRefreshViewHolder(RefreshViewHolder holder) {
    // A new listener is attached on every bind, replacing the one from the holder's previous use.
    holder.itemView.setOnClickListener(new ClickListenerAdapter(this, 6));
  }

  private void bindTagViewHolder(TagViewHolder holder, int position) {
    // A null entry can reach here only if the view types and the list fall out of sync, because
    // null items are bound as loading rows.
    TagList tag = tagItems.get(position);

    // A null tag, a null name and an empty name all collapse to "", which later turns off both
    // click handling and the tooltip.
    String tagName = (tag != null && tag.getTagName() != null && !tag.getTagName().isEmpty())
        ? tag.getTagName() : "";

    if (!tagName.isEmpty()) {
      holder.tagNameText.setText(tagName);
    } else {
      // Holders are recycled, so the text must be cleared or the row would keep the name of the
      // tag last shown in it.
      holder.tagNameText.setText("");
    }

    // The name and tag are captured at bind time. A click on a row with an empty name is dropped
    // in onTagClicked.
    holder.itemView.setOnClickListener(new ItemClickDispatcher(this, tagName, tag, 2));

    // Tag color
    if (!tagColors.isEmpty()) {
      // Colors repeat by position. With three colors, position 4 gives 4 % 3 = 1, the second
      // color.
      int    colorIndex = position % tagColors.size();
      String color      = tagColors.get(colorIndex);
      if (color != null && !color.isEmpty()) {
        try {
          // An unparseable color string throws IllegalArgumentException, which is ignored, so the
          // row's background is left unchanged.
          holder.tagLayout.setBackgroundColor(Color.parseColor(color));
        } catch (IllegalArgumentException ignored) {}
      }
    }

    // Tooltip on devices running Android 8.0 or newer
    if (NetworkUtils.isSupported(this.context)
        && !tagName.isEmpty()
        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // setTooltipText exists only from API 26 (Android O), hence the SDK check alongside the
      // NetworkUtils.isSupported test.
      holder.itemView.setTooltipText(tagName);
    }
  }

  private void onRefreshClicked(View view) {
    if (pageAppendListener != null) {
      // Reloads the stored page number as it is; it does not advance it.
      pageAppendListener.loadPage(currentPage);
    }
  }

  private void onTagClicked(String tagName, TagList tag, View view) {
    // A non-empty name implies the tag was non-null when bound, so getId() is not called on a null
    // tag here.
    if (tagClickListener != null && !tagName.isEmpty()) {
      tagClickListener.onTagClick(tag.getId(), tagName);
    }
  }

  // ── RecyclerView.Adapter overrides ────────────────────────────────────
  @Override
  public int getItemCount() {
    return tagItems.size();
  }

  @Override
  public int getItemViewType(int position) {
    // A null entry is the placeholder for the loading row, for example a null appended at the end
    // while the next page is fetched.
    TagList tag = tagItems.get(position);
    if (tag == null) return VIEW_TYPE_LOADING;

    // An item with id -11 marks the refresh row
    Integer id = tag.getId();
    // Comparing against the int literal unboxes id, so this is a numeric comparison, with the null
    // check first.
    return (id != null && id == -11) ? VIEW_TYPE_REFRESH : VIEW_TYPE_TAG;
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    // Switches on the holder's own view type, which was fixed when onCreateViewHolder made it.
    switch (viewHolder.getItemViewType()) {
      case VIEW_TYPE_REFRESH:
        bindRefreshViewHolder((RefreshViewHolder) viewHolder);
        break;
      case VIEW_TYPE_TAG:
        bindTagViewHolder((TagViewHolder) viewHolder, position);
        break;
      default:
        break; // VIEW_TYPE_LOADING — nothing to bind
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

    switch (viewType) {
      case VIEW_TYPE_LOADING:
        return new LoadingViewHolder(
            inflater.inflate(R.layout.view_loading_item, viewGroup, false));
      case VIEW_TYPE_REFRESH:
        return new RefreshViewHolder(
            inflater.inflate(R.layout.view_refresh_item, viewGroup, false));
      case VIEW_TYPE_TAG:
        return new TagViewHolder(
            inflater.inflate(R.layout.card_tag, viewGroup, false));
      default:
        // getItemViewType returns only the three listed types, so this branch is not reached by
        // this adapter's own items.
        return null;
    }
  }

  // ── Public API ────────────────────────────────────────────────────────
  public void setCurrentPage(int page) {
    // Takes effect on the next refresh tap; it does not trigger a load itself.
    currentPage = page;
  }

  public void setPaginationListener(DatabaseHelper listener) {
    pageAppendListener = listener;
  }

  public void setTagClickListener(OnTagClickListener listener) {
    tagClickListener = listener;
  }

  // ── ViewHolders ───────────────────────────────────────────────────────

  /** Pagination "load more" spinner row. */
  public static class LoadingViewHolder extends RecyclerView.ViewHolder {
    /**
     * Wraps the inflated view_loading_item layout and binds no data.
     */
    public LoadingViewHolder(View itemView) {
      super(itemView);
      itemView.findViewById(R.id.loadMore);
    }
  }

  public static class RefreshViewHolder extends RecyclerView.ViewHolder {
    public RefreshViewHolder(View itemView) {
      super(itemView);
      itemView.findViewById(R.id.btnLoadMore);
    }
  }

  public static class TagViewHolder extends RecyclerView.ViewHolder {
    /**
     * Found once at creation, so binding a recycled holder does not search the view tree again.
     */
    public final TextView       tagNameText;
    public final LinearLayout   tagLayout;

    public TagViewHolder(View itemView) {
      super(itemView);
      tagNameText = itemView.findViewById(R.id.textTagName);
      tagLayout   = itemView.findViewById(R.id.layTag);
    }
  }

  public interface OnLoadMoreListener {
    void onLoadMore(int nextPage);
  }

  public interface OnTagClickListener {
    /**
     * The id is unboxed from TagList.getId() when onTagClicked makes the call.
     */
    void onTagClick(int id, String name);
  }
}
