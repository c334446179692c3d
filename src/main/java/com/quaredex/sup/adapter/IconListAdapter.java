/*
 * Binds AppEntry items into rows of an icon list. Each row gets a resolved label, an icon picked
 * through a fixed order of fallbacks, and an origin label shown only when one is present. The icon
 * order is: alias with a supplied drawable, alias with a color placeholder, a supplied icon passed
 * through PackageHelper, the installed package's own icon, and last an ImageLoader lookup by
 * package name. The download indicator is hidden on every bind.
 */
package com.quaredex.sup.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.quaredex.sup.MainApp;
import com.quaredex.sup.R;
import com.quaredex.sup.appinfo.AppUtils;
import com.quaredex.sup.appinfo.ImageLoader;
import com.quaredex.sup.model.AppEntry;
import com.quaredex.sup.plugin.apps.PackageHelper;
import com.quaredex.sup.recycler.BaseListAdapter;
import com.quaredex.sup.recycler.CommonViewHolder;

import java.util.List;

public class IconListAdapter extends BaseListAdapter<AppEntry> {

    /**
     * Used for the ImageLoader calls, while installed-package checks and icon lookups go through
     * the application instance.
     */
    private Context context;

    public IconListAdapter(Context context, List<AppEntry> entries) {
        super(context, R.layout.item_icon_list, entries);
        this.context = context;
    }

    @Override
    protected void convert(final CommonViewHolder viewHolder, final AppEntry item, final int position) {

        // The label is resolved from both the package name and the entry's own name rather than
        // read straight from the entry.
        viewHolder.setText(R.id.icon_name, PackageHelper.getResolvedAppLabel(item.packageName, item.name));
        ImageView appIconView = (ImageView) viewHolder.getView(R.id.icon_img);
        // An alias takes priority over every other icon source, even when the package is
        // installed.
        if (!TextUtils.isEmpty(item.alias)) {
            if (item.icon != null) {
                ImageLoader.loadWithDrawable(context, item.alias, appIconView, item.icon);
            } else {
                ImageLoader.loadWithPlaceholder(context, item.alias, appIconView, R.color.default_icon);
            }
        } else if (item.icon != null) {
            appIconView.setImageDrawable(PackageHelper.getAppIcon(item.packageName, item.icon));
        } else {
            // A missing package and an installed package with no icon both end in the same
            // ImageLoader lookup with the default color placeholder.
            if (AppUtils.isPackageInstalled(MainApp.getInstance(), item.packageName)) {
                Drawable icon = AppUtils.getAppIcon(MainApp.getInstance(), item.packageName);
                if (icon != null) {
                    appIconView.setImageDrawable(icon);
                } else {
                    ImageLoader.loadWithBasePrefix(context, item.packageName, appIconView, R.color.default_icon);
                }
            } else {
                ImageLoader.loadWithBasePrefix(context, item.packageName, appIconView, R.color.default_icon);
            }
        }

        // Visibility is set in both branches, so a row never keeps the origin views in whatever
        // state they had before this bind.
        if (!TextUtils.isEmpty(item.origin)) {
            viewHolder.setText(R.id.origin_name, item.origin);
            viewHolder.setVisible(R.id.origin_name, true);
            viewHolder.setVisible(R.id.origin_arrow, true);
        } else {
            viewHolder.setVisible(R.id.origin_name, false);
            viewHolder.setVisible(R.id.origin_arrow, false);
        }
        viewHolder.setVisible(R.id.icon_down, false);
    }
}
