/*
 * Base for dialog fragments that supply an AlertDialog: the final onCreateDialog hands the host
 * activity, which may be null, to the subclass's createDialog, and each subclass also serves as
 * the button click listener.
 */
package com.sk.businesscardmaker.baseDialoge;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        return createDialog(activity);
    }

    public abstract AlertDialog createDialog(@Nullable FragmentActivity ac);
}
