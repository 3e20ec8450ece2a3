package com.sk.businesscardmaker.background;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.ui.base.BaseEdgeToEdgeActivity;

/**
 * Hosts BackgroundOptFragment (its arguments are the "bundle" extra) and forwards activity
 * results to it. The picked background comes back as this activity's result.
 */
public class BackgroundActivityPortrait extends BaseEdgeToEdgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp);
        applyWindowInsetsTopOnly(R.id.main);
        if (savedInstanceState != null) {
            return;
        }
        BackgroundOptFragment fragment = new BackgroundOptFragment();
        fragment.setArguments(getIntent().getBundleExtra("bundle"));
        // The pages find the picker by this tag.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layoutFHostFragment, fragment, BackgroundOptFragment.class.getName()).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(BackgroundOptFragment.class.getName());
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
