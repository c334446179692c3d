/*
 * RecyclerView adapter where every item uses the same layout. The constructor registers one
 * ItemDelegate that matches every item and sends binding to the overridable convert hook. Views
 * are inflated from the layout id of the delegate chosen by view type, and binding goes through
 * ItemDelegateList. Subclasses override convert to fill a CommonViewHolder for each item.
 */
package com.quaredex.sup.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class BaseListAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    protected Context context;
    protected List<T> items;
    private final ItemDelegateList<T> delegates = new ItemDelegateList<>();

    public BaseListAdapter(Context context, final int layoutId, List<T> items) {
        this.context = context;
        // The list is kept by reference, not copied. The caller changes it in place and must
        // notify the adapter.
        this.items = items;
        delegates.add(new ItemDelegate<T>() {
            @Override
            public int getLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(CommonViewHolder holder, T item, int position) {
                BaseListAdapter.this.convert(holder, item, position);
            }
        });
    }

    protected void convert(CommonViewHolder holder, T item, int position) {
    }

    public List<T> getItems() {
        return items;
    }

    public void bindViewHolder(CommonViewHolder holder, T item, int position) {
        delegates.bindViewHolder(holder, item, position);
    }

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType is not overridden, so viewType is RecyclerView's default 0, which picks
        // the single delegate registered in the constructor.
        return new CommonViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(delegates.get(viewType).getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
        bindViewHolder(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before its data does.
        return items == null ? 0 : items.size();
    }
}
