/*
 * Helpers for grid-style RecyclerView layouts. One marks a view holder to span every column of a
 * staggered grid. The other wraps a GridLayoutManager's span lookup, so a caller-supplied provider
 * decides each position's span.
 */
package com.quaredex.sup.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class RecyclerSpanUtils {
    public static void setFullSpan(RecyclerView.ViewHolder viewHolder) {
        ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
        // Other kinds of layout params are left alone, so the call does nothing outside
        // StaggeredGridLayoutManager.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }

    public static void attachSpanSizeLookup(RecyclerView.Adapter adapter, RecyclerView recyclerView, final SpanSizeProvider spanSizeProvider) {
        // The adapter's attach callback is forwarded before the layout manager is inspected or
        // changed.
        adapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Layout managers other than GridLayoutManager get no new lookup.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The current lookup is captured before it is replaced and passed to the provider as
            // previousLookup. The provider can then fall back to the old sizes, for example by
            // returning previousLookup.getSpanSize(position) for ordinary rows.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return spanSizeProvider.getSpanSize(gridLayoutManager, spanSizeLookup, position);
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    /**
     * Gets the grid, its previous lookup and the adapter position, and returns the span size used
     * for that position.
     */
    public interface SpanSizeProvider {
        int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup previousLookup, int position);
    }
}
