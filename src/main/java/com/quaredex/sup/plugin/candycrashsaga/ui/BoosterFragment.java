/*
 * Fragment that inflates fragment_ccs_booster and, once its view exists, wires booster_btn so that
 * a click opens CCSBoosterActivity. Views are bound in onViewCreated, after inflation, so the
 * button lookup runs against the finished layout.
 */
package com.quaredex.sup.plugin.candycrashsaga.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quaredex.sup.R;
import com.quaredex.sup.view.HighlightRippleButton;

public class BoosterFragment extends Fragment implements View.OnClickListener {
    private HighlightRippleButton button;

    public static BoosterFragment newInstance() {
        return new BoosterFragment();
    }

    private void bindViews(View v) {
        button = v.findViewById(R.id.booster_btn);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.booster_btn:
                CCSBoosterActivity.start(getActivity());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ccs_booster, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }
}
