/*
 * An edge-to-edge activity with a bottom navigation bar. After enabling edge-to-edge and inflating
 * its layout, it installs separate window-inset listeners on the root view and on the bottom bar.
 */
package com.sk.businesscardmaker.ui.main;

import com.sk.businesscardmaker.R;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sk.businesscardmaker.ui.base.BaseEdgeToEdgeActivity;

import common.TextElement;


public class MainActivity extends BaseEdgeToEdgeActivity {
    public BottomNavigationView bottomNav;

    public MainActivity() {
        getSupportFragmentManager();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main);
        bottomNav = findViewById(R.id.bottomNavigationView);

        // The root and the bottom bar each get their own inset listener, variants 3 and 4.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new TextElement(3));
        ViewCompat.setOnApplyWindowInsetsListener(bottomNav, new TextElement(4));

    }
}
