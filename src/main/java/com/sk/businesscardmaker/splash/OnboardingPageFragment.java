/*
 * Inflates one of four onboarding page layouts, chosen by the page number stored in the fragment
 * arguments, and attaches click listeners to the page's skip and primary buttons. onCreateView and
 * onViewCreated each read and clamp the page the same way, so both agree on which page is shown.
 */
package com.sk.businesscardmaker.splash;

import com.sk.businesscardmaker.R;

import ad.ClickListenerAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import onboarding.NextClickListener;


public class OnboardingPageFragment extends Fragment {

    /**
     * The page is stored in the arguments Bundle, so it survives the fragment being recreated by
     * the framework.
     */
    public static OnboardingPageFragment newInstance(int page) {
        OnboardingPageFragment f = new OnboardingPageFragment();
        Bundle args = new Bundle();
        args.putInt("arg_page", page);
        f.setArguments(args);
        return f;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        int page = 0;
        if (getArguments() != null) {
            page = getArguments().getInt("arg_page", 0);
            // Out-of-range values are clamped: 5 becomes 3 and -1 becomes 0. Missing arguments
            // mean page 0.
            if (page < 0) page = 0;
            if (page > 3) page = 3;
        }

        int layoutId;
        switch (page) {
            case 0: layoutId = R.layout.fragment_onboarding_1; break;
            case 1: layoutId = R.layout.fragment_onboarding_2; break;
            case 2: layoutId = R.layout.fragment_onboarding_3; break;
            default: layoutId = R.layout.fragment_onboarding_4; break;
        }
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int page = 0;
        if (getArguments() != null) {
            page = getArguments().getInt("arg_page", 0);
            if (page < 0) page = 0;
            if (page > 3) page = 3;
        }

        View skip = view.findViewById(R.id.btn_skip);
        View next = view.findViewById(R.id.btn_primary);

        // A layout may lack either button; only the buttons that are found get listeners, and the
        // next button's listener receives the clamped page.
        if (skip != null) skip.setOnClickListener(new ClickListenerAdapter(this, 5));
        if (next != null) next.setOnClickListener(new NextClickListener(this, page, 0));
    }
}
