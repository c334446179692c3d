package com.quaredex.sup.plugin.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quaredex.sup.MainApp;
import com.quaredex.sup.R;
import com.quaredex.sup.StringDecoder;
import com.quaredex.sup.activity.PluginDetailActivity;
import com.quaredex.sup.appinfo.NativeKeyValueStore;
import com.quaredex.sup.data.MarkerModel;
import com.quaredex.sup.plugin.aov.adapter.AovItemAdapter;
import com.quaredex.sup.plugin.aov.adapter.AovLinearLayoutManager;
import com.quaredex.sup.plugin.apps.PackageHelper;
import com.quaredex.sup.plugin.apps.model.AppItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PluginListFragment extends Fragment {
    private List<AppItem> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private AovItemAdapter adapter;

    private void initViews(View root) {
        recyclerView = root.findViewById(R.id.plugin_list);
        setupList();
    }

    public static PluginListFragment newInstance() {
        return new PluginListFragment();
    }

    private void setupList() {
        items = PackageHelper.buildAppList(MainApp.getInstance());
        adapter = new AovItemAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new AovLinearLayoutManager(getActivity()));
        adapter.setListener((item, position) -> onPluginClicked(item, position));
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(PackageHelper.findCurrentIndex());
    }

    private void onPluginClicked(AppItem item, int position) {
        for (AppItem pluginItem : items) {
            if (pluginItem == item) {
                pluginItem.selected = true;
            } else {
                pluginItem.selected = false;
            }
            PluginDetailActivity activity = (PluginDetailActivity) getActivity();
            if (!TextUtils.equals(activity.config.currentPackage, item.packageName)) {
                NativeKeyValueStore.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), item.packageName);
                activity.refresh();
                EventBus.getDefault().post(new MarkerModel());
            }
        }
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(PackageHelper.findCurrentIndex());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plugin_list,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}
