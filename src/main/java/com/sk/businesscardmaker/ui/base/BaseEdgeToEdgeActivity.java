/*
 * Base activity that sets up the window before super.onCreate runs. When isVivo is set, found from
 * the manufacturer name or from two system properties, it uses opaque coloured system bars;
 * otherwise it calls EdgeToEdge.enable with dark bar styles. The font scale is pinned to 1.0 and
 * the base context goes through e.wrapWithAppLanguage. Subclasses call one of the
 * applyWindowInsets helpers with a root view id after setting their content, so that view is
 * padded clear of the system bars.
 */
package com.sk.businesscardmaker.ui.base;

import com.sk.businesscardmaker.R;

import display.WindowUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.e;

import java.lang.reflect.Method;


public abstract class BaseEdgeToEdgeActivity extends AppCompatActivity {

    public static final int NONE = 0;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(e.wrapWithAppLanguage(newBase));
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Rewrites the configuration to scale 1.0 before super runs, so for example a system
        // setting of 1.3 leaves text at its normal size.
        if (newConfig.fontScale != 1.0f) {
            newConfig.fontScale = 1.0f;
            getResources().updateConfiguration(newConfig, getResources().getDisplayMetrics());
        }
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Vivo ROMs, found by manufacturer or system properties, get plain coloured system bars instead of edge-to-edge
        boolean isVivo = "vivo".equalsIgnoreCase(Build.MANUFACTURER);
        if (!isVivo) {
            try {
                // SystemProperties.get(key, default) is reached by reflection and returns the
                // empty default when a key is absent; any exception leaves isVivo false.
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                @SuppressLint("BlockedPrivateApi")
                Method get = clazz.getMethod("get", String.class, String.class);
                String vivoOs = (String) get.invoke(null, "ro.vivo.os.name", "");
                if (vivoOs != null && !vivoOs.isEmpty()) {
                    isVivo = true;
                } else {
                    String os = (String) get.invoke(null, "ro.vivo.os.version", "");
                    if (os != null && !os.isEmpty()) {
                        isVivo = true;
                    }
                }
            } catch (Exception e) {
                // properties not readable: treated as a non-Vivo ROM
            }
        }

        if (isVivo) {
            setupStandardEdgeToEdge();
        } else {
            // The status bar uses colorPrimary as a dark style and the navigation bar a fixed ARGB
            // value, so both keep light icons.
            EdgeToEdge.enable(this,
                    SystemBarStyle.dark(ContextCompat.getColor(this, R.color.colorPrimary)),
                    SystemBarStyle.dark(1711276032)
            );
        }

        // The attributes object is read, passed to WindowUtils.updateAttributes and written back,
        // since edits to it only take effect through setAttributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            WindowUtils.updateAttributes(params);
            getWindow().setAttributes(params);
        }

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        // Runs last so every window change above is in place before the base class creates
        // anything.
        super.onCreate(savedInstanceState);
    }

    private void setupStandardEdgeToEdge() {
        Window window = getWindow();
        if (window == null) return;

        // The draws-bar-backgrounds flag must be on, and the translucent flags off, for the two
        // bar colours set next to show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.white));

        // The light navigation flag gives dark icons on the white bar, and clearing the light
        // status flag keeps light icons on colorPrimary; other visibility bits are left as they
        // were.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;

            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(flags);
        }

    }

    /**
     * Replaces all four paddings with the system bar insets on every insets pass, so the padding
     * follows rotation. The insets are returned unconsumed so children still receive them, and a
     * missing view is ignored.
     */
    public void applyWindowInsets(@IdRes int rootViewId) {
        View rootView = findViewById(rootViewId);
        if (rootView == null) return;

        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
    }

    /**
     * Only the top padding follows the status bar; the other sides keep their current padding.
     */
    public void applyWindowInsetsTopOnly(@IdRes int rootViewId) {
        View rootView = findViewById(rootViewId);
        if (rootView == null) return;

        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            rootView.setPadding(rootView.getPaddingLeft(), bars.top,
                    rootView.getPaddingRight(), rootView.getPaddingBottom());
            return insets;
        });
    }

    /**
     * Only the bottom padding follows the navigation bar; the other sides keep their current
     * padding.
     */
    public void applyWindowInsetsBottomOnly(@IdRes int rootViewId) {
        View rootView = findViewById(rootViewId);
        if (rootView == null) return;

        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(),
                    rootView.getPaddingRight(), bars.bottom);
            return insets;
        });
    }

}
