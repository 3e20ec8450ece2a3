/*
 * Base fragment that keeps its host activity and one lazily built, non-cancelable spinner dialog.
 * showProgress builds the dialog on first use and shows it again later, dismissProgress hides it,
 * onDestroy dismisses it and onDetach drops every reference.
 */
package com.sk.businesscardmaker.ui.base;

import com.sk.businesscardmaker.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import utils.NetworkUtils;


public class ProgressFragment extends Fragment {

    public ProgressDialog progressDialog;
    public Activity activity;
    /** The host as the sticker and background fragments read it. */
    public Activity baseActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // baseActivity always mirrors activity; if the context is not an Activity, both stay null.
        if (context instanceof Activity) activity = (Activity) context;
        baseActivity = activity;
    }

    public final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    public final void showProgress() {
        try {
            // No dialog is shown when the network check fails or the fragment is not added; any
            // exception is printed and swallowed.
            if (!NetworkUtils.isAvailable(activity)) {
                return;
            }

            if (!isAdded()){
                return;
            }

            // The dialog is built once and reused, with its message set again before each reshow.
            if (progressDialog == null) {
                String message = getString(R.string.please_wait);

                progressDialog = new ProgressDialog(activity, R.style.RoundedProgressDialog);
                progressDialog.setMessage(message);

                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);

                progressDialog.show();

            } else if (!progressDialog.isShowing()) {
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Dropping the references keeps the fragment from holding the old activity; the dialog was
        // already dismissed in onDestroy.
        super.onDetach();
        activity = null;
        baseActivity = null;
        progressDialog = null;
    }
}
