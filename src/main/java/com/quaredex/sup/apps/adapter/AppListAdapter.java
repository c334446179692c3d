/*
 * Flattens groups of apps into a single row list of header strings and AppInfo rows for a
 * RecyclerView. setGroups rebuilds everything. Non-sorted groups get one titled header. The sorted
 * group gets a header for each new first-letter key, and that header's row index is recorded so
 * keyFor can locate it. Tapping an app row flips its selected flag and reports the new count of
 * selected apps.
 */
package com.quaredex.sup.apps.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaredex.sup.MainApp;
import com.quaredex.sup.R;
import com.quaredex.sup.apps.model.AppGroup;
import com.quaredex.sup.apps.model.AppInfo;
import com.quaredex.sup.clone.sort.AppSortHelper;
import com.quaredex.sup.recycler.CommonViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Rows of the clone screen: a header (view type 1) before each group, and before each sort key of the sorted group
public class AppListAdapter extends RecyclerView.Adapter<CommonViewHolder> {
    private final List<Object> rows = new ArrayList<>();
    private final List<String> sortKeys = new ArrayList<>();
    /**
     * Maps each sort key to the row index of its header; it is filled only for the sorted group.
     */
    private final Map<String, Integer> keyPositions = new HashMap<>();
    private SelectionListener selectionListener;
    /**
     * Counts app rows only, never headers.
     */
    private int dataCount;

    public AppListAdapter(List<AppGroup> groups) {
        setGroups(groups);
    }

    public void setGroups(List<AppGroup> groups) {
        rows.clear();
        sortKeys.clear();
        keyPositions.clear();
        dataCount = 0;
        if (groups != null) {
            for (AppGroup group : groups) {
                if (group.type != AppSortHelper.TYPE_SORTED) {
                    // Type 1 groups are titled as selected, and every other non-sorted type as
                    // recent.
                    rows.add(MainApp.getInstance().getString(group.type == 1 ? R.string.clone_selected : R.string.clone_recent));
                }
                for (int i = 0; i < group.size(); i++) {
                    AppInfo app = group.getApp(i);
                    String key = AppSortHelper.getSortKey(app.getLabel());
                    // A header is added only the first time a key appears, so the group must
                    // already be ordered by key. For example, labels Apple, Banana, Avocado give
                    // rows A, Apple, B, Banana, Avocado, which leaves Avocado under B.
                    if (group.type == AppSortHelper.TYPE_SORTED && !keyPositions.containsKey(key)) {
                        // rows.size() before the add is the index the header is about to take.
                        keyPositions.put(key, rows.size());
                        sortKeys.add(key);
                        rows.add(key);
                    }
                    rows.add(app);
                    dataCount++;
                }
            }
        }
        notifyDataSetChanged();
    }

    public List<AppInfo> getItems() {
        // Keyed by package name, so an app selected in two groups is returned once, in first-seen
        // order.
        Map<String, AppInfo> selected = new LinkedHashMap<>();
        for (Object row : rows) {
            if (row instanceof AppInfo && ((AppInfo) row).selected) {
                selected.put(((AppInfo) row).packageName, (AppInfo) row);
            }
        }
        return new ArrayList<>(selected.values());
    }

    public List<String> getSortKeys() {
        // Returns the live list, which the next setGroups clears.
        return sortKeys;
    }

    public int keyFor(String key) {
        Integer position = keyPositions.get(key);
        // Returns -1 for a key that has no header.
        return position == null ? -1 : position;
    }

    public int getDataCount() {
        return dataCount;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows are the String entries, and every other row is an app.
        return rows.get(position) instanceof String ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommonViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(viewType == 1 ? R.layout.item_clone_header : R.layout.item_clone_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof String) {
            ((TextView) holder.getItemView()).setText((String) row);
            return;
        }
        AppInfo app = (AppInfo) row;
        holder.setText(R.id.item_tv_name, app.getLabel());
        holder.setImageDrawable(R.id.item_img_icon, app.icon);
        holder.setVisible(R.id.item_img_check, app.selected);
        // The handler keeps the position captured at bind time. No notify call follows the flip,
        // so redrawing the check mark is left to the listener.
        holder.getItemView().setOnClickListener(v -> {
            app.selected = !app.selected;
            if (selectionListener != null) {
                // The count comes from a full scan of the rows through getItems.
                selectionListener.onSelectionChanged(app, position, getItems().size());
            }
        });
    }

    public interface SelectionListener {
        void onSelectionChanged(AppInfo app, int position, int count);
    }
}
