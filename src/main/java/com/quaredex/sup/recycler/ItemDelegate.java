/*
 * Describes how one kind of item is laid out, matched and bound by a list adapter.
 */
package com.quaredex.sup.recycler;

public interface ItemDelegate<T> {
    int getLayoutId();

    boolean isForViewType(T item, int position);

    void convert(CommonViewHolder holder, T item, int position);
}
