/*
 * Supplies a list adapter that renders each IntRange as a settings row with an icon and a title,
 * both taken from resource ids held in the item. getView inflates the row layout only when no view
 * is passed in for reuse. It keeps a ViewHolder in that view's tag and rebinds it on each call.
 * Inflation and resource lookups go through the application instance rather than the parent's
 * context.
 */
package com.quaredex.sup.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaredex.sup.MainApp;
import com.quaredex.sup.R;
import com.quaredex.sup.model.IntRange;

import java.util.List;

public class IconTextAdapter extends BaseAdapter {

    List<IntRange> items;

    public IconTextAdapter(List<IntRange> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView index into the list directly, so they
        // are only reached when the count is positive.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever items shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IntRange intRange = items.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(MainApp.getInstance()).inflate(R.layout.layout_settings_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A reused view carries the holder that was attached when it was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bind(intRange);
        return convertView;
    }

    public final class ViewHolder {
        View itemView;
        ImageView icon;
        TextView title;


        private ViewHolder(View itemView) {
            this.itemView = itemView;
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }

        public void bind(IntRange item) {
            // iconRes and textRes must be valid drawable and string resource ids for these lookups
            // to succeed.
            icon.setImageDrawable(MainApp.getInstance().getResources().getDrawable(item.iconRes));
            title.setText(MainApp.getInstance().getString(item.textRes));
        }
    }
}
