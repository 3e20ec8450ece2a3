/*
 * Gives fragments a typed reference to their host while attached: hostActivity is set in onAttach
 * only when the context is a BaseFragmentActivity and cleared in onDetach, so it stays null under
 * any other host.
 */
package com.sk.businesscardmaker.sticker.graphics;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.sk.businesscardmaker.sticker.BaseFragmentActivity;

import java.io.Serializable;

public class BaseFragment extends Fragment implements Serializable {
    public BaseFragmentActivity hostActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseFragmentActivity) {
            this.hostActivity = (BaseFragmentActivity) context;
        }
    }

    @Override
    public final void onDetach() {
        this.hostActivity = null;
        super.onDetach();
    }
}
