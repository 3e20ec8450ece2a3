/*
 * A fragment that only inflates the settings layout, with no logic or state of its own.
 */
package com.sk.businesscardmaker.ui.main;

import com.sk.businesscardmaker.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;


public class SettingsFragment extends Fragment {
    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment manager attaches the view to the container, hence false here.
        return inflater.inflate(R.layout.fragment_settings,container,false);
    }
}
