/*
 * Runnable carrying a popular-tags response and its page number. Running it calls the search tab's
 * onPageLoaded with both, so the delivery can be posted and happen later.
 */
package androidx.activity;

import com.sk.businesscardmaker.home_fragment.HomeSearchFragment;
import com.sk.businesscardmaker.networking.model.PopularTagsResponse;

/** Delivers a cached popular-tags page to the search tab. */
public final class k_2 implements Runnable {
    public final HomeSearchFragment fragment;
    public final PopularTagsResponse response;
    public final int page;
    public final int type;

    public k_2(HomeSearchFragment fragment, PopularTagsResponse response, int page, int type) {
        this.fragment = fragment;
        this.response = response;
        this.page = page;
        this.type = type;
    }

    @Override
    public void run() {
        // The stored fragment and response are passed as they are, with no null check here.
        fragment.onPageLoaded(response, page);
    }
}
