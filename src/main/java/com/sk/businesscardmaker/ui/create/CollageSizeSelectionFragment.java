/*
 * Shows a grid of collage size buttons. Each button's tag holds "width:height"; a click parses the
 * tag and opens CollageMakerActivity with the size passed as its "ratio" extra. The close button
 * uses the shared click adapter with code 13.
 */
package com.sk.businesscardmaker.ui.create;

import com.sk.businesscardmaker.R;

import ad.ClickListenerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;


public class CollageSizeSelectionFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.size_options_grid_collage, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View close = view.findViewById(R.id.btn_close);
        if (close != null) {
            close.setOnClickListener(new ClickListenerAdapter(this, 13));
        }

        // Sixteen button ids; any id with no matching view in this layout is skipped.
        int[] ids = {
                R.id.size_btn1, R.id.size_btn2, R.id.size_btn3, R.id.size_btn4,
                R.id.size_btn5, R.id.size_btn6, R.id.size_btn7, R.id.size_btn8,
                R.id.size_btn9, R.id.size_btn10, R.id.size_btn11, R.id.size_btn12,
                R.id.size_btn13, R.id.size_btn14, R.id.size_btn15, R.id.size_btn16
        };

        for (int id : ids) {
            View btn = view.findViewById(id);
            if (btn != null) {
                btn.setOnClickListener(this);
            }
        }
    }

    @Override
    public final void onClick(View view) {
        // The tag must be a String such as "1080:1920"; an empty tag or one without exactly two
        // parts does nothing.
        String tag = (String) view.getTag();
        if (tag == null || tag.trim().isEmpty()) {
            return;
        }

        String[] parts = tag.split(":");
        if (parts.length != 2) {
            return;
        }

        try {
            int width = Integer.parseInt(parts[0].trim());
            int height = Integer.parseInt(parts[1].trim());

            Intent i = new Intent(requireContext(), CollageMakerActivity.class);
            // The value is rebuilt from the parsed ints, so " 1080 : 1920 " is sent as
            // "1080:1920", the same form the activity splits on ":".
            i.putExtra("ratio", width + ":" + height);
            startActivity(i);
        } catch (NumberFormatException ignored) {
        }
    }
}
