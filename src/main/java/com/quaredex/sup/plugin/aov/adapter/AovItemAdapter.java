/*
 * Binds each AppItem into an item_app row: the label, a description built from the version name
 * and package name, an icon, and a check mark when the list holds more than one item. The icon is
 * loaded from the item's ApplicationInfo through the package manager. It falls back to an asset
 * drawable keyed by package name when there is no info or no icon. Row clicks go through
 * notifyItemClick to the one ItemClickListener given to setListener, and clicks made before a
 * listener is set are dropped.
 */
package com.quaredex.sup.plugin.aov.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.quaredex.sup.MainApp;
import com.quaredex.sup.R;
import com.quaredex.sup.StringDecoder;
import com.quaredex.sup.appinfo.AppUtils;
import com.quaredex.sup.plugin.apps.model.AppItem;
import com.quaredex.sup.recycler.BaseListAdapter;
import com.quaredex.sup.recycler.CommonViewHolder;

import java.util.List;

public class AovItemAdapter extends BaseListAdapter<AppItem> {

    private ItemClickListener listener;

    public AovItemAdapter(Context context, List<AppItem> models) {
        super(context, R.layout.item_app, models);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, AppItem model, int position) {
        holder.setText(R.id.item_tv_name, model.label);
        // A null or empty version name leaves only the package name between the decoded pieces of
        // the description.
        if (!TextUtils.isEmpty(model.versionName)) {
            holder.setText(R.id.item_tv_desc, StringDecoder.decode(new byte[]{}, new byte[]{}) + model.versionName + StringDecoder.decode(new byte[]{}, new byte[]{}) + model.packageName + StringDecoder.decode(new byte[]{}, new byte[]{}));
        }else {
            holder.setText(R.id.item_tv_desc, StringDecoder.decode(new byte[]{}, new byte[]{}) + model.packageName + StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        ApplicationInfo info = model.applicationInfo;
        Drawable icon = info != null ? info.loadIcon(context.getPackageManager()) : null;
        holder.setImageDrawable(R.id.item_img_icon, icon != null ? icon : AppUtils.loadAssetDrawable(MainApp.getInstance(), model.packageName));

        // The check column is only touched when there are at least two items, so a single-item
        // list never sets the check image.
        if (getItems().size() > 1) {
            if (model != null && model.selected) {
                holder.setImageResource(R.id.item_img_check, R.drawable.ic_blue_check);
            }else {
                // Resources.ID_NULL (0) clears the image, so a recycled holder does not keep a
                // check from an earlier selected row.
                holder.setImageResource(R.id.item_img_check, Resources.ID_NULL);
            }
        }
        // The lambda captures this bind's model and position, so the listener is replaced on every
        // bind to match the current row.
        holder.getItemView().setOnClickListener(v -> notifyItemClick(model, position, v));

    }

    private void notifyItemClick(AppItem item, int position, View v) {
        if (listener != null) {
            listener.onItemClick(item, position);
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(AppItem item, int position);
    }
}
