/*
 * Hosts the frame picker: it shows the activity_temp layout, applies top-only window insets to its
 * root, and places a FrameOptFragment in the host container. The fragment is registered under its
 * class name as its tag, so results delivered to this activity can be found and passed on to that
 * fragment.
 */
package com.sk.businesscardmaker.frames;

import com.sk.businesscardmaker.R;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sk.businesscardmaker.ui.base.BaseEdgeToEdgeActivity;


public class FrameActivityPortrait extends BaseEdgeToEdgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_temp);
        applyWindowInsetsTopOnly(R.id.main);

        FrameOptFragment frag = new FrameOptFragment();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layoutFHostFragment, frag, FrameOptFragment.class.getName())
                .commit();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tag used here must match the one given in onCreate, or the lookup returns null and
        // the result is dropped.
        Fragment searchFrag = getSupportFragmentManager().findFragmentByTag(FrameOptFragment.class.getName());
        if (searchFrag instanceof FrameOptFragment) {
            ((FrameOptFragment) searchFrag).onActivityResult(requestCode, resultCode, data);
        }
    }
}
