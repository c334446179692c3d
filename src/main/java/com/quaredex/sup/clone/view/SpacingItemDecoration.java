/*
 * Adds a fixed gap below each item of a RecyclerView, but only when the RecyclerView's adapter is
 * an AppListAdapter.
 */
package com.quaredex.sup.clone.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaredex.sup.apps.adapter.AppListAdapter;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int topSpacing;
    private int sideSpacing;
    private int bottomSpacing;

    public SpacingItemDecoration(int top, int bottom, int side) {
        this.topSpacing = top;
        this.sideSpacing = side;
        this.bottomSpacing = bottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter instanceof AppListAdapter) {
            // Every offset except the bottom is zero, so each item gets the same gap beneath it,
            // while other adapters keep the offsets set by super.
            outRect.set(0, 0, 0, bottomSpacing);
        }
    }
}
