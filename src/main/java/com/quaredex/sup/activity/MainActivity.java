/*
 * Home screen that lists plugin entries. A view model supplies the local list, which is copied
 * into the adapter's backing list. A remote list update or a posted BaseModel event triggers a
 * reload of the local list. Tapping a row opens PluginDetailActivity for that entry, and the more
 * button shows a popup list. onCreate registers on the default EventBus and binds the ad banner,
 * and onDestroy undoes both.
 */
package com.quaredex.sup.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaredex.sup.R;
import com.quaredex.sup.adapter.IconListAdapter;
import com.quaredex.sup.clone.activity.CloneAppActivity;
import com.quaredex.sup.data.BaseModel;
import com.quaredex.sup.model.AppEntry;
import com.quaredex.sup.model.IntRange;
import com.quaredex.sup.myads.AdManager;
import com.quaredex.sup.recycler.CommonViewHolder;
import com.quaredex.sup.view.ListPopupView;
import com.quaredex.sup.viewmodel.PluginListViewModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {
    /**
     * The adapter shares this list; showList changes it in place, so the adapter's reference stays
     * valid.
     */
    private final ArrayList<AppEntry> entries = new ArrayList<>();
    private PluginListViewModel viewModel;
    private IconListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        // The anonymous subclass only adds a row click that passes the entry's package name,
        // download url and type to the detail screen.
        adapter = new IconListAdapter(this, entries) {
            @Override
            protected void convert(CommonViewHolder holder, AppEntry item, int position) {
                super.convert(holder, item, position);
                holder.getItemView().setOnClickListener(v -> PluginDetailActivity.start(MainActivity.this, item.packageName, item.downloadUrl, item.type));
            }
        };
        RecyclerView list = findViewById(R.id.main_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        viewModel = new ViewModelProvider(this).get(PluginListViewModel.class);
        viewModel.getLocalList().observe(this, this::showList);
        // A remote list only serves as a cue: its contents are ignored and the local list is
        // reloaded, which then reaches showList through the other observer.
        viewModel.getRemoteList().observe(this, remote -> viewModel.loadLocal());
        AdManager.getInstance().bindBanner(findViewById(R.id.main_banner));
        findViewById(R.id.main_clone).setOnClickListener(v -> CloneAppActivity.start(this));
        findViewById(R.id.main_more).setOnClickListener(this::showPopup);
    }

    private void showList(ArrayList<AppEntry> list) {
        entries.clear();
        // A null list empties the rows instead of failing.
        if (list != null) {
            entries.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    private void showPopup(View anchor) {
        ListPopupView popupView = new ListPopupView(this);
        // The popup is focusable and sized to its content. Both a selection and a dismiss close
        // it, and the chosen item is not used any further.
        PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupView.setListener(new ListPopupView.ItemSelectListener() {
            @Override
            public void onItemSelected(IntRange item) {
                popup.dismiss();
            }

            @Override
            public void onDismiss() {
                popup.dismiss();
            }
        });
        popup.showAsDropDown(anchor);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppsCloned(BaseModel model) {
        viewModel.loadLocal();
    }

    @Override
    protected void onDestroy() {
        // This matches the register in onCreate; without it the bus would keep calling a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        AdManager.getInstance().unbindBanner(findViewById(R.id.main_banner));
        super.onDestroy();
    }
}
