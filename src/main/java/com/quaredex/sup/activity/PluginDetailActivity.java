/*
 * Detail screen for one plugin package. It reads the package, download url and load source from
 * its intent, points the shared plugin config and a download view model at the resolved package,
 * and shows the model's info and download state. The info and plugin live data both redraw the
 * same views, and the download button starts the model's download. The list and booster fragments
 * are added only on first creation, and any EmptyModel posted on the bus reloads the package.
 */
package com.quaredex.sup.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.quaredex.sup.R;
import com.quaredex.sup.data.EmptyModel;
import com.quaredex.sup.model.ApkInfo;
import com.quaredex.sup.model.LoadSource;
import com.quaredex.sup.plugin.apps.PackageHelper;
import com.quaredex.sup.plugin.candycrashsaga.ui.BoosterFragment;
import com.quaredex.sup.plugin.config.PluginConfig;
import com.quaredex.sup.plugin.detail.PluginListFragment;
import com.quaredex.sup.viewmodel.DownloadViewModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PluginDetailActivity extends BaseActivity {
    private static final String EXTRA_PACKAGE = "package";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_SOURCE = "source";

    public PluginConfig config = PluginConfig.getInstance();
    private DownloadViewModel viewModel;
    private TextView infoView;
    private TextView stateView;

    /**
     * The source travels as a Serializable extra and is read back with getSerializableExtra.
     */
    public static void start(Context context, String packageName, String downloadUrl, LoadSource source) {
        context.startActivity(new Intent(context, PluginDetailActivity.class)
                .putExtra(EXTRA_PACKAGE, packageName)
                .putExtra(EXTRA_URL, downloadUrl)
                .putExtra(EXTRA_SOURCE, source));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_detail);
        infoView = findViewById(R.id.detail_info);
        stateView = findViewById(R.id.detail_state);
        viewModel = new ViewModelProvider(this).get(DownloadViewModel.class);
        // The url extra becomes the model's fallback and is null when the extra is absent.
        viewModel.fallbackUrl = getIntent().getStringExtra(EXTRA_URL);
        LoadSource source = (LoadSource) getIntent().getSerializableExtra(EXTRA_SOURCE);
        // Without a source extra the model keeps its own default.
        if (source != null) {
            viewModel.source = source;
        }
        // refresh runs before the observers are attached, so the first fetch is requested and
        // drawn once directly.
        refresh();
        viewModel.getInfoLiveData().observe(this, info -> showPlugin());
        viewModel.getPluginLiveData().observe(this, state -> showPlugin());
        findViewById(R.id.detail_download).setOnClickListener(v -> viewModel.startDownload(this));
        // On recreation the fragment manager restores the fragments itself, so adding them again
        // would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_list, PluginListFragment.newInstance())
                    .replace(R.id.detail_booster, BoosterFragment.newInstance())
                    .commit();
        }
        EventBus.getDefault().register(this);
    }

    // Reloads the current plugin: the package picked in PluginListFragment, else the one opened
    public void refresh() {
        // The package is resolved from the intent extra on every call and written to the shared
        // config, so code reading that config sees the current package. The model's file name and
        // package name both take this value.
        config.currentPackage = PackageHelper.resolvePackageName(getIntent().getStringExtra(EXTRA_PACKAGE));
        viewModel.fileName = config.currentPackage;
        viewModel.packageName = config.currentPackage;
        viewModel.fetchInfo();
        showPlugin();
    }

    private void showPlugin() {
        ApkInfo info = viewModel.getInfoLiveData().getValue();
        // The state is refreshed before it is read, so the text shows the model's latest state.
        viewModel.refreshState();
        infoView.setText(info == null ? config.currentPackage
                : getString(R.string.detail_info, info.name, info.size, info.updateUrl));
        // The plugin live data must already hold a value here, because its progress is read
        // without a null check.
        stateView.setText(getString(R.string.detail_state, viewModel.state, viewModel.getPluginLiveData().getValue().progress));
        // Download stays disabled until the info has arrived.
        findViewById(R.id.detail_download).setEnabled(info != null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPluginPushed(EmptyModel model) {
        refresh();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
