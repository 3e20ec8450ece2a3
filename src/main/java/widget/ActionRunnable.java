/*
 * One class serves three callback roles chosen by type and casts target to what that role needs:
 * an AdLoader for 24, a SearchStickerFragment for 8, a CategoryBrowserActivity for 25. Each
 * callback returns without acting unless type matches its role, so an instance acts only through
 * the interface it was made for. For 25 the repository's result builds a ViewPager2 with one
 * CategoryListFragment per category and TabLayout tabs titled by category name, or shows the empty
 * state.
 */
package widget;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sk.businesscardmaker.data.model.PosterLanguageItem;
import com.sk.businesscardmaker.home_fragment.CategoryBrowserActivity;
import com.sk.businesscardmaker.home_fragment.CategoryData;
import com.sk.businesscardmaker.networking.model.StickerTagAdapter;
import com.sk.businesscardmaker.sticker.graphics.SearchStickerFragment;
import com.sk.businesscardmaker.ui.category.CategoryListFragment;

import java.util.ArrayList;

import ads.AdLoader;
import catalog.CategoryRepository;
import utils.ToastUtils;

/**
 * 24: the rewarded ad's reward listener; the reward is noted on the loader. 25: the poster-pack
 * browser's categories: one tab and page per category, or the empty state. 8: a popular-tag
 * chip on the sticker search page searches that tag.
 */
public final class ActionRunnable implements OnUserEarnedRewardListener, CategoryRepository.Callback,
        StickerTagAdapter.OnTagClickListener {
    /**
     * Cast without a check in each callback, so the type given must match this object or a
     * ClassCastException follows.
     */
    public final Object target;
    public final int type;

    public ActionRunnable(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void onUserEarnedReward(RewardItem reward) {
        if (type == 24) {
            AdLoader loader = (AdLoader) target;
            // Set before forwarding, so the loader already records the reward when its own
            // callback runs.
            loader.rewardEarned = true;
            if (loader.rewardedCallback != null) loader.rewardedCallback.onUserEarnedReward(reward);
        }
    }

    @Override
    public void onTagClick(int id, String name) {
        if (type == 8) {
            SearchStickerFragment f = (SearchStickerFragment) target;
            if (f.editSearchSticker != null) {
                f.editSearchSticker.setText(name);
                // Puts the cursor after the tag, e.g. at 7 for "flowers".
                f.editSearchSticker.setSelection(name.length());
            }
            // onLoadMore pages on only while tagQuery holds the search.
            f.tagQuery = name;
            f.setSearchQuery(name);
            f.focusSearchField();
        }
    }

    @Override
    public void onSuccess(ArrayList<CategoryData> categories, ArrayList<PosterLanguageItem> languages) {
        if (type != 25) return;
        CategoryBrowserActivity activity = (CategoryBrowserActivity) target;
        // The result can arrive after the activity has closed; no view is touched then.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        if (categories.isEmpty()) {
            CategoryBrowserActivity.showEmptyState(activity);
            // Duration 0 is Toast.LENGTH_SHORT.
            ToastUtils.show(activity, 0, "No templates found");
            return;
        }
        // Both shimmer placeholders stop and hide before the real tabs and pager appear.
        activity.shimmerContainer.stopShimmer();
        activity.contentShimmerOverlay.setVisibility(View.GONE);
        activity.shimmerTabContainer.stopShimmer();
        activity.tabShimmerOverlay.setVisibility(View.GONE);
        activity.tabLayout.setVisibility(View.VISIBLE);
        activity.viewPager.setVisibility(View.VISIBLE);
        // The adapter reads the categories list captured here, so page count and fragments come
        // from this result: 5 categories give 5 pages.
        activity.viewPager.setAdapter(new FragmentStateAdapter(activity) {
            @Override
            public Fragment createFragment(int position) {
                return CategoryListFragment.newInstance(categories.get(position).getCatName(), activity.packageName);
            }

            @Override
            public int getItemCount() {
                return categories.size();
            }
        });
        // attach links each tab title to its pager position and needs the pager's adapter set
        // first, which is why it follows setAdapter.
        new TabLayoutMediator(activity.tabLayout, activity.viewPager,
                (tab, position) -> tab.setText(categories.get(position).getCatName())).attach();
    }

    @Override
    public void onError(String message) {
        if (type != 25) return;
        CategoryBrowserActivity activity = (CategoryBrowserActivity) target;
        // An error shows the empty state without the toast that the empty success case gives.
        if (!activity.isFinishing() && !activity.isDestroyed()) CategoryBrowserActivity.showEmptyState(activity);
    }
}
