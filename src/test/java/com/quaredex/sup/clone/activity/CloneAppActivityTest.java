/*
 * Drives the clone screen: it lists installed apps under a "Selected" group and letter groups,
 * marks the apps already in the saved plugin list, and enables its button only when the selection
 * differs from the saved one. Pressing the button saves the new selection, clears icons of removed
 * apps, posts one BaseModel event and finishes the screen about two seconds later. The app list
 * loads asynchronously, so start() waits for either rows or the empty view.
 */
package com.quaredex.sup.clone.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aimline.pro.client.core.ClientCore;
import com.quaredex.sup.R;
import com.quaredex.sup.TestSupport;
import com.quaredex.sup.data.BaseModel;
import com.quaredex.sup.model.AppEntry;
import com.quaredex.sup.model.LoadSource;
import com.quaredex.sup.pluginstore.PluginListStore;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CloneAppActivityTest {
    private CloneAppActivity activity;
    /**
     * Read through createViewHolder and bindViewHolder, so every position can be checked without
     * laying it out.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * BaseModel events collected once the test registers with EventBus.
     */
    private final ArrayList<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(BaseModel model) {
        events.add(model);
    }

    @Before
    public void reset() {
        // The saved plugin list is stored there, so earlier tests must not leave entries behind.
        MMKV.defaultMMKV().clearAll();
    }

    @SuppressWarnings("unchecked")
    private void start() throws InterruptedException {
        TestSupport.onMain(() -> activity = Robolectric.buildActivity(CloneAppActivity.class).setup().get());
        adapter = ((RecyclerView) activity.findViewById(R.id.clone_list)).getAdapter();
        // Loading ends in one of two states, rows or the empty view, so the wait accepts either.
        TestSupport.await(() -> adapter.getItemCount() > 0 || activity.findViewById(R.id.clone_empty).getVisibility() == View.VISIBLE);
    }

    /**
     * Binds a fresh holder for position i; clicks on it reach the adapter even though it is not
     * attached.
     */
    private View row(int i) {
        ViewGroup parent = activity.findViewById(R.id.clone_list);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    private String rows() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View v = row(i);
            TextView name = v.findViewById(R.id.item_tv_name);
            // Group headers are plain TextViews without item_tv_name; app rows give their name
            // with "*" when the check mark is visible.
            s.append(name == null ? ((TextView) v).getText() : name.getText() + (v.findViewById(R.id.item_img_check).getVisibility() == View.VISIBLE ? "*" : "")).append(',');
        }
        return s.toString();
    }

    private String count() {
        return ((TextView) activity.findViewById(R.id.clone_count)).getText().toString();
    }

    @Test
    public void listsGroupsAndAppliesSelection() throws Exception {
        TestSupport.install("com.z.zed", "zed");
        TestSupport.install("com.a.alpha", "Alpha");
        TestSupport.install("com.m.mid", "Mid");
        TestSupport.install("com.c.cloned", "Cloned");
        ClientCore.getInstance().cacheIcon(0, "com.c.cloned", 0);
        // Cloned is saved with its icon cached, so it starts selected and its icon's later removal
        // can be seen.
        PluginListStore.savePluginList(new ArrayList<>(Collections.singletonList(
                new AppEntry("Cloned", "com.c.cloned", "", null, LoadSource.FROM_LOCAL, true, "", 0, "", ""))));
        start();
        // Cloned shows both under "Selected" and in its letter group; "zed" falls under "Z".
        assertEquals("Selected,Cloned*,A,Alpha,C,Cloned*,M,Mid,Z,zed,", rows());
        assertEquals("1 / 4 selected", count());
        View button = activity.findViewById(R.id.clone_button);
        // The selection equals the saved list, so there is nothing to apply yet.
        assertFalse(button.isEnabled());
        TestSupport.onMain(() -> row(3).performClick());
        assertEquals("2 / 4 selected", count());
        assertTrue(button.isEnabled());
        // Removing Alpha again brings the selection back to the saved one and disables the button.
        TestSupport.onMain(() -> row(3).performClick());
        assertFalse(button.isEnabled());
        TestSupport.onMain(() -> {
            // Row 3 is Alpha and row 1 is Cloned: the count stays 1 but the selection differs, so
            // the button is enabled.
            row(3).performClick();
            row(1).performClick();
        });
        assertEquals("Selected,Cloned,A,Alpha*,C,Cloned,M,Mid,Z,zed,", rows());
        assertEquals("1 / 4 selected", count());
        assertTrue(button.isEnabled());

        EventBus.getDefault().register(this);
        TestSupport.onMain(button::performClick);
        // The save happens off the main thread; the wait ends once Alpha is in the saved list.
        TestSupport.await(() -> PluginListStore.getPluginList().stream().anyMatch(e -> e.packageName.equals("com.a.alpha")));
        assertEquals(1, PluginListStore.getPluginList().size());
        // Cloned was removed from the selection, so its cached icon is dropped.
        assertFalse(ClientCore.getInstance().hasIcon("com.c.cloned"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1900));
        TestSupport.idle();
        // After 1900 ms the screen is still open.
        assertFalse(activity.isFinishing());
        TestSupport.await(() -> {
            // Each poll moves the fake clock 100 ms so the delayed finish can come due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return activity.isFinishing();
        });
        assertTrue(activity.isFinishing());
        // Applying the selection posts exactly one BaseModel.
        assertEquals(1, events.size());
    }

    @Test
    public void showsEmptyViewWhenNothingInstalled() throws Exception {
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clone_empty).getVisibility());
        // With nothing to list the count shows zero of zero.
        assertEquals("0 / 0 selected", count());
    }
}
