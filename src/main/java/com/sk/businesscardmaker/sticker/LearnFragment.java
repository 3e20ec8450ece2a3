/*
 * Fills one help screen from the host activity's intent and the fragment arguments. The intent's
 * page number picks the mode. For 21 it sets the "What's new" title and shows the app's version
 * name. For any other value it sets the "How to use" title, looks the question up in
 * learn_questions and shows the answer at the same index of learn_answers.
 */
package com.sk.businesscardmaker.sticker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.sk.businesscardmaker.R;

import java.util.Arrays;

/**
 * BaseFragmentActivity pages 8 ("How to use": the question asked by learn_tools_tag or
 * learn_design_tag) and 21 ("What's new", with the app's version).
 */
public class LearnFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_learn, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Because the default is 8, a missing extra or any value other than 21 opens the how-to
        // mode.
        boolean whatsNew = requireActivity().getIntent().getIntExtra("EXTRA_FRAGMENT_SIGNUP", 8) == 21;
        Bundle args = getArguments();
        TextView topic = view.findViewById(R.id.txtLearnTopic);
        String title = getString(whatsNew ? R.string.editor_setting_whats_new : R.string.editor_setting_how_to);
        if (requireActivity() instanceof BaseFragmentActivity && ((BaseFragmentActivity) requireActivity()).toolBarTitle != null) {
            ((BaseFragmentActivity) requireActivity()).toolBarTitle.setText(title);
        }
        if (whatsNew) {
            String version = "";
            try {
                // If this lookup throws or versionName is null, the version shown is empty.
                version = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            topic.setText(getString(R.string.pickers_whats_new_version, version == null ? "" : version));
            return;
        }
        // learn_tools_tag takes priority, and learn_design_tag is read only when it is absent or
        // empty. With no arguments at all, both give an empty question.
        String question = args == null ? "" : args.getString("learn_tools_tag", "");
        if (question == null || question.isEmpty()) {
            question = args == null ? "" : args.getString("learn_design_tag", "");
        }
        // The question heads its answer; "How to use" (no question) and a question with no answer
        // show the general how-to
        int index = question == null ? -1 : Arrays.asList(getResources().getStringArray(R.array.learn_questions)).indexOf(question);
        topic.setVisibility(question == null || question.isEmpty() ? View.GONE : View.VISIBLE);
        topic.setText(question);
        TextView answer = view.findViewById(R.id.txtLearnAnswer);
        answer.setVisibility(View.VISIBLE);
        // learn_questions and learn_answers are read as parallel arrays, so a question at index 2
        // shows learn_answers[2]. learn_answers therefore needs at least as many entries as
        // learn_questions.
        answer.setText(index < 0 ? getString(R.string.learn_how_to) : getResources().getStringArray(R.array.learn_answers)[index]);
    }
}
