/*
 * Base fragment that keeps the attached Activity and a ProgressDialog, dismissing the dialog on
 * destroy and dropping both references on detach.
 */
package com.sk.businesscardmaker.home_fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import androidx.fragment.app.Fragment;

public class ProgressFragment extends Fragment {
    public Activity activity;
    public ProgressDialog progressDialog;

    @Override 
    public void onAttach(Context context) {
        // activity stays null when the context is not an Activity; subclasses read it after
        // calling super.
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override 
    public void onDestroy() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override 
    public void onDetach() {
        super.onDetach();
        this.activity = null;
        this.progressDialog = null;
    }
}
