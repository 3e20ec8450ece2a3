package com.sk.businesscardmaker.ui.main;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sk.businesscardmaker.ui.base.BaseEdgeToEdgeActivity;

import common.TextElement;

import res.LayoutIds;
import res.ViewIds;

/**
 * The insets listeners are set on the root and on the bottom nav separately, so each applies its
 * own system-bar padding.
 */
public class MainActivity extends BaseEdgeToEdgeActivity {
    public BottomNavigationView bottomNav;

    public MainActivity() {
        getSupportFragmentManager();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the window draws behind the system bars from the first
        // layout.
        EdgeToEdge.enable(this);
        setContentView(LayoutIds.activity_main);
        findViewById(ViewIds.main);
        bottomNav = findViewById(ViewIds.bottomNavigationView);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(ViewIds.main), new TextElement(3));
        ViewCompat.setOnApplyWindowInsetsListener(bottomNav, new TextElement(4));

    }
}
