/*
 * Opens BaseFragmentActivity with a page number and an argument bundle in its intent, and checks
 * the toolbar title and topic text that page shows. The open helper takes the activity through
 * setup, so its views can be read as soon as it returns.
 */
package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.sk.businesscardmaker.sticker.BaseFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FragmentHostTest {

    /**
     * The page number goes in the extra named EXTRA_FRAGMENT_SIGNUP and the page's arguments in
     * "bundle"; both keys must match what the activity reads.
     */
    static BaseFragmentActivity open(int page, Bundle bundle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseFragmentActivity.class)
                .putExtra("EXTRA_FRAGMENT_SIGNUP", page).putExtra("bundle", bundle);
        return Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
    }

    /** The editor settings' learn link (8) and what's new (21) open pages, not an empty host. */
    @Test
    public void learnAndWhatsNewPagesShowTheirTopic() {
        Bundle learn = new Bundle();
        learn.putString("learn_tools_tag", "How does gridline work?");
        learn.putString("learn_design_tag", "");
        BaseFragmentActivity howTo = open(8, learn);
        assertEquals("How to use", howTo.toolBarTitle.getText().toString());
        // The tools tag put in the bundle above comes back as the page's topic text.
        assertEquals("How does gridline work?", ((TextView) howTo.findViewById(R.id.txtLearnTopic)).getText().toString());

        Bundle news = new Bundle();
        news.putBoolean("show_editor_tools", false);
        BaseFragmentActivity whatsNew = open(21, news);
        assertEquals("What's new", whatsNew.toolBarTitle.getText().toString());
        assertEquals("Version 1.3.5", ((TextView) whatsNew.findViewById(R.id.txtLearnTopic)).getText().toString());
    }
}
