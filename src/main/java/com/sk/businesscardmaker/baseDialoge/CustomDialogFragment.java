/*
 * Builds a Material alert dialog with a title, a message and up to three buttons. Every
 * newInstance overload calls createWithButtons, which stores the texts in the fragment's argument
 * Bundle. createDialog reads them back into the public fields each time the dialog is built, so
 * the dialog's texts come from the arguments and not from values set on the instance. Buttons with
 * empty text are left off, and each button that is added reports to this fragment's onClick.
 */
package com.sk.businesscardmaker.baseDialoge;

import com.sk.businesscardmaker.R;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;


public class CustomDialogFragment extends BaseDialogFragment {

    public String title = "";
    public String message = "";
    public String positiveText = "";
    public String negativeText = "";
    public String neutralText = "";

    public static CustomDialogFragment newInstance(String title, String message, String positiveText) {
        return createWithButtons(title, message, positiveText, "", "");
    }

    public static CustomDialogFragment newInstance(String title, String message, String positiveText, String negativeText) {
        return createWithButtons(title, message, positiveText, negativeText, "");
    }

    public static CustomDialogFragment newInstance(String title, String message, String positiveText, String negativeText, String neutralText) {
        return createWithButtons(title, message, positiveText, negativeText, neutralText);
    }

    public static CustomDialogFragment createWithButtons(
            String title,
            String message,
            String positiveText,
            String negativeText,
            String neutralText
    ) {
        CustomDialogFragment fragment = new CustomDialogFragment();
        Bundle b = new Bundle();
        // The keys written here must match the ones read in createDialog; the shorter newInstance
        // overloads pass "" for the missing buttons, so newInstance(t, m, "OK") yields a dialog
        // with only a positive button.
        b.putString("TITLE", title);
        b.putString("MSG", message);
        b.putString("OK", positiveText);
        b.putString("CANCEL", negativeText);
        b.putString("NEUTRAL", neutralText);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public final AlertDialog createDialog(@Nullable FragmentActivity ac) {

        Bundle args = getArguments();
        if (args == null) {
            // With no arguments, as when the fragment is made with the plain constructor instead
            // of a factory, no dialog is built.
            return null;
        }

        // The "" default applies when a key is absent or holds null, so a null text passed to a
        // factory ends up as an empty, omitted button.
        title = args.getString("TITLE", "");
        message = args.getString("MSG", "");
        positiveText = args.getString("OK", "");
        negativeText = args.getString("CANCEL", "");
        neutralText = args.getString("NEUTRAL", "");

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ac, R.style.ThemeOverlay_App_MaterialAlertDialog);

        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false);

        // TextUtils.isEmpty is true for both null and "", so only a non-empty text adds a button.
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, this);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, this);
        }

        if (!TextUtils.isEmpty(neutralText)) {
            builder.setNeutralButton(neutralText, this);
        }

        return builder.create();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
