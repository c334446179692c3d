/*
 * Tests PluginListStore's saved plugin list as filtered against ClientCore: which saved entries
 * getPluginList keeps, how addPlugin saves, and how packages named in remote config join the
 * engine and lead the list. Here a package is in the engine when ClientCore has an icon cached for
 * it, and it is installed when TestSupport.install has added it. The tests arrange both, then read
 * the result through getPluginList, the raw saved JSON and loadPluginList's LiveData. Each test
 * starts from an empty MMKV store and an empty config list.
 */
package com.quaredex.sup.pluginstore;

import androidx.lifecycle.MutableLiveData;

import com.aimline.pro.client.core.ClientCore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.quaredex.sup.TestSupport;
import com.quaredex.sup.appinfo.NativeKeyValueStore;
import com.quaredex.sup.appinfo.PrefKeys;
import com.quaredex.sup.model.AppEntry;
import com.quaredex.sup.model.AppListResponse;
import com.quaredex.sup.model.LoadSource;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PluginListStoreTest {
    private final ClientCore engine = ClientCore.getInstance();

    @Before
    public void reset() {
        MMKV.defaultMMKV().clearAll();
        // the config-plugin key is a hidden string
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("", "[]"));
    }

    private static AppEntry entry(String pkg) {
        // Builds a minimal local entry; only its package name matters to these tests.
        return new AppEntry(pkg, pkg, "", null, LoadSource.FROM_LOCAL, true, "", 0, "", "");
    }

    private static List<String> names(List<AppEntry> list) {
        return list.stream().map(e -> e.packageName).collect(Collectors.toList());
    }

    private List<String> loaded() {
        MutableLiveData<ArrayList<AppEntry>> live = new MutableLiveData<>();
        // The value is read right after this call, so the list must be set before loadPluginList
        // returns.
        TestSupport.onMain(() -> PluginListStore.loadPluginList(live));
        return names(live.getValue());
    }

    @Test
    public void keepsInstalledEnginePackagesAndSkipsRemoteOnes() {
        for (String p : new String[]{"a.on", "b.notinengine", "d.remote"}) TestSupport.install(p, p);
        for (String p : new String[]{"a.on", "c.uninstalled", "d.remote"}) engine.cacheIcon(0, p, 0);
        PluginListStore.savePluginList(new ArrayList<>(Arrays.asList(entry("a.on"), entry("b.notinengine"),
                entry("c.uninstalled"), entry("d.remote"), entry("a.on"))));
        // Stores a remote list naming d.remote, which loadPluginList uses to leave that package
        // out.
        NativeKeyValueStore.putString("remote_plugin_list", "{\"gds\":[{\"pe\":\"d.remote\"}]}");

        // a.on appears once though saved twice; b.notinengine (no icon) and c.uninstalled (not
        // installed) drop out, and d.remote stays.
        assertEquals(Arrays.asList("a.on", "d.remote"), names(PluginListStore.getPluginList()));
        // Filtering out an uninstalled package also removes its icon from the engine.
        assertFalse(engine.hasIcon("c.uninstalled"));
        assertFalse(engine.hasIcon("b.notinengine"));
        // loadPluginList also leaves out d.remote because it is in the stored remote list; a set
        // is compared, so order isn't checked.
        assertEquals(Collections.singleton("a.on"), new HashSet<>(loaded()));
    }

    // a saved entry not shown now (no icon, not installed) stays saved; a config plugin is not saved
    @Test
    public void addPluginSavesOnceAndIgnoresEmpty() {
        TestSupport.install("e.add", "E");
        TestSupport.install("k.cfg", "K");
        engine.cacheIcon(0, "e.add", 0);
        engine.cacheIcon(0, "k.cfg", 0);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("", "[\"k.cfg\"]"));
        PluginListStore.addPlugin(null);
        PluginListStore.addPlugin(entry(""));
        // Neither null nor an entry with an empty package name writes anything to the store.
        assertEquals("", NativeKeyValueStore.getString(PrefKeys.pluginList, ""));
        PluginListStore.savePluginList(new ArrayList<>(Collections.singletonList(entry("s.later"))));
        PluginListStore.addPlugin(entry("e.add"));
        // The second add of the same package changes nothing, so e.add is saved once, after
        // s.later.
        PluginListStore.addPlugin(entry("e.add"));
        AppListResponse saved = new Gson().fromJson(NativeKeyValueStore.getString(PrefKeys.pluginList, ""), AppListResponse.class);
        assertEquals(Arrays.asList("s.later", "e.add"), names(saved.apps));
        // k.cfg comes first from the config list, though it was never saved.
        assertEquals(Arrays.asList("k.cfg", "e.add"), names(PluginListStore.getPluginList()));
    }

    @Test
    public void configPluginsJoinTheEngineThenLeadTheList() {
        TestSupport.install("f.cfg", "Config app");
        TestSupport.install("g.saved", "G");
        engine.cacheIcon(0, "g.saved", 0);
        PluginListStore.savePluginList(new ArrayList<>(Collections.singletonList(entry("g.saved"))));
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("", "[\"f.cfg\",\"h.missing\"]"));

        // The first call still returns only g.saved, but gives the installed config package f.cfg
        // an engine icon; h.missing is not installed and gets none.
        assertEquals(Collections.singletonList("g.saved"), names(PluginListStore.getPluginList()));
        assertTrue(engine.hasIcon("f.cfg"));
        assertFalse(engine.hasIcon("h.missing"));
        List<AppEntry> list = PluginListStore.getPluginList();
        // On the next call f.cfg is in the engine and leads the list.
        assertEquals(Arrays.asList("f.cfg", "g.saved"), names(list));
        // The entry takes its name from the installed app's label.
        assertEquals("Config app", list.get(0).name);
        assertEquals(Arrays.asList("f.cfg", "g.saved"), loaded());
    }
}
