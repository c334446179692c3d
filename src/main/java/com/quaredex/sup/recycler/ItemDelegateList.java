/*
 * Registry mapping integer view types to ItemDelegate instances for a recycler adapter, kept in a
 * SparseArrayCompat sorted by key. getItemViewType picks a key for an item, and get and
 * getLayoutId resolve that key back to a delegate. bindViewHolder does not use the key; it asks
 * isForViewType again to choose a delegate. A key stays valid only while the registrations it was
 * taken from are unchanged.
 */
package com.quaredex.sup.recycler;

import com.quaredex.sup.StringDecoder;

import androidx.collection.SparseArrayCompat;

public class ItemDelegateList<T> {
    SparseArrayCompat<ItemDelegate<T>> delegates = new SparseArrayCompat<>();

    public ItemDelegateList<T> add(ItemDelegate<T> delegate) {
        // keyAt(size - 1) is the largest key because the array is sorted, so a new type is the
        // maximum key plus one. On an empty list it is 0, and after insert(5, d) on keys 0 and 1
        // the next add gets 6.
        int viewType = delegates.size() == 0 ? 0 : delegates.keyAt(delegates.size() - 1) + 1;
        // A null delegate is skipped silently, its computed type is discarded and the chain still
        // returns this.
        if (delegate != null) {
            delegates.put(viewType, delegate);
        }

        return this;
    }

    public int indexOf(ItemDelegate delegate) {
        return delegates.indexOfValue(delegate);
    }

    public ItemDelegate get(int viewType) {
        return delegates.get(viewType);
    }

    public int size() {
        return delegates.size();
    }

    /**
     * viewType must be registered, because get returns null for an unknown key and this call then
     * throws NullPointerException.
     */
    public int getLayoutId(int viewType) {
        return get(viewType).getLayoutId();
    }

    // Searches from the most recently added delegate and returns its key
    public int getItemViewType(T item, int position) {
        for (int i = delegates.size() - 1; i >= 0; i--) {
            ItemDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }

        throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}) + position + StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public ItemDelegateList<T> remove(ItemDelegate<T> delegate) {
        if (delegate == null) {
            throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        // indexOfValue compares by identity, so only the first slot holding this exact instance is
        // removed; an unregistered delegate changes nothing.
        int index = delegates.indexOfValue(delegate);
        if (index >= 0) {
            delegates.removeAt(index);
        }

        return this;
    }

    public ItemDelegateList<T> removeAt(int viewType) {
        int delegateIndex = delegates.indexOfKey(viewType);
        if (delegateIndex >= 0) {
            delegates.removeAt(delegateIndex);
        }
        return this;
    }

    public ItemDelegateList<T> insert(int viewType, ItemDelegate<T> delegate) {
        // Refuses to overwrite an occupied key, unlike add, whose computed key never collides.
        if (delegates.get(viewType) != null) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}) + viewType + StringDecoder.decode(new byte[]{}, new byte[]{}) + String.valueOf(delegates.get(viewType)));
        }

        delegates.put(viewType, delegate);

        return this;
    }

    // Binds the item with the first delegate that accepts it
    public void bindViewHolder(CommonViewHolder holder, T item, int position) {
        // Walks keys in ascending order, the opposite of getItemViewType, so when several
        // delegates accept an item the two methods may pick different ones.
        int delegateSize = delegates.size();
        for (int i = 0; i < delegateSize; i++) {
            ItemDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                delegate.convert(holder, item, position);
                return;
            }
        }

        throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}) + position + StringDecoder.decode(new byte[]{}, new byte[]{}));
    }
}
