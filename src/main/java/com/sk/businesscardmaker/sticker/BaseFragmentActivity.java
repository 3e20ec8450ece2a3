/*
 * Hosts one screen in a single container, chosen by the integer extra EXTRA_FRAGMENT_SIGNUP, and
 * gives it the launching intent's "bundle" extra as its arguments. The isStateSaved flag is
 * written into the saved state and read back in onCreate, so a recreated activity does not add a
 * second fragment over the one the fragment manager restores. Results that reach this activity are
 * forwarded to a CollectionFragment found by its class-name tag, and the toolbar back button goes
 * through the back-press dispatcher.
 */
package com.sk.businesscardmaker.sticker;

import com.sk.businesscardmaker.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.sk.businesscardmaker.setting.SettingFragment;
import com.sk.businesscardmaker.sticker.graphics.CollectionFragment;
import com.sk.businesscardmaker.sticker.graphics.CollectionStickerResultFragment;
import com.sk.businesscardmaker.ui.base.BaseEdgeToEdgeActivity;


public class BaseFragmentActivity extends BaseEdgeToEdgeActivity implements View.OnClickListener {

    /**
     * Stays false on a fresh launch and is true only when onCreate receives a bundle written by
     * onSaveInstanceState.
     */
    public boolean isStateSaved = false;
    public TextView toolBarTitle;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fragments are added with their class name as tag, so the lookup uses the same key; with
        // no match, the result goes only to the superclass handling.
        CollectionFragment collectionFragment = (CollectionFragment) getSupportFragmentManager().findFragmentByTag(CollectionFragment.class.getName());
        if (collectionFragment != null) {
            collectionFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            // Routing through the dispatcher lets registered back callbacks run before the default
            // finish.
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_base);
        applyWindowInsets(R.id.main);
        Fragment fragment = null;
        if (bundle != null) {
            this.isStateSaved = bundle.getBoolean("isStateSaved", false);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.toolBarTitle = findViewById(R.id.toolBarTitle);
        ImageView btnBack = findViewById(R.id.btnBack);
        ImageView btnMoreApp = findViewById(R.id.btnMoreApp);
        if (this.toolBarTitle != null) {
            // The title starts blank; hosted fragments can set it through the public toolBarTitle
            // field.
            this.toolBarTitle.setText("");
        }
        if (btnBack != null) {
            btnBack.setOnClickListener(this);
        }
        if (btnMoreApp != null) {
            btnMoreApp.setOnClickListener(this);
        }
        if (!this.isStateSaved) {
            // 7 selects CollectionStickerResultFragment, 1 SettingFragment, 8 and 21 the learn and
            // what's-new page. Any other value, including the default 0, leaves the host empty.
            int page = getIntent().getIntExtra("EXTRA_FRAGMENT_SIGNUP", 0);
            if (page == 7) {
                fragment = new CollectionStickerResultFragment();
            } else if (page == 1) {
                fragment = new SettingFragment();
            } else if (page == 8 || page == 21) {
                fragment = new LearnFragment();
            }
            if (fragment != null) {
                // If the intent has no "bundle" extra, the fragment gets null arguments.
                fragment.setArguments(getIntent().getBundleExtra("bundle"));
                getSupportFragmentManager().beginTransaction().replace(R.id.layoutFHostFragment, fragment, fragment.getClass().getName()).commit();
                invalidateOptionsMenu();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Set before super so the flag is in the bundle Android hands back to onCreate after
        // recreation.
        bundle.putBoolean("isStateSaved", true);
        super.onSaveInstanceState(bundle);
    }
}
