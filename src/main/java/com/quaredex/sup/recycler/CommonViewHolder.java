/*
 * ViewHolder that looks up child views by id on every call instead of caching them. Its setters
 * cast the view they find to TextView or ImageView.
 */
package com.quaredex.sup.recycler;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        // Returns null for an id that is absent from this item's layout; the setters then throw
        // NullPointerException. A view of the wrong type makes the cast throw ClassCastException.
        return itemView.findViewById(viewId);
    }

    public View getItemView() {
        return itemView;
    }

    public void setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setVisible(int viewId, boolean visible) {
        // Hides with GONE, not INVISIBLE, so a hidden view also gives up its layout space.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setImageDrawable(int viewId, Drawable drawable) {
        ((ImageView) getView(viewId)).setImageDrawable(drawable);
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
    }
}
