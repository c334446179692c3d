/*
 * Checks that the main screen lists the saved plugin entries, reloads them when a BaseModel event
 * is posted, and opens the clone and detail screens from its button and rows. The ad server is
 * replaced by a local MockWebServer that answers with empty ad lists, so only the buttons and list
 * rows are compared. The screen state is turned into one flat string to make each assertion a
 * single comparison.
 */
package com.quaredex.sup.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aimline.pro.client.core.ClientCore;
import com.quaredex.sup.R;
import com.quaredex.sup.TestSupport;
import com.quaredex.sup.clone.activity.CloneAppActivity;
import com.quaredex.sup.data.BaseModel;
import com.quaredex.sup.model.AppEntry;
import com.quaredex.sup.model.LoadSource;
import com.quaredex.sup.pluginstore.PluginListStore;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    /**
     * Registers a fake installed package and caches an icon for it in ClientCore, then builds the
     * AppEntry with LoadSource.FROM_LOCAL that PluginListStore saves.
     */
    static AppEntry entry(String name, String pkg) {
        TestSupport.install(pkg, name);
        ClientCore.getInstance().cacheIcon(0, pkg, 0);
        return new AppEntry(name, pkg, "", null, LoadSource.FROM_LOCAL, true, "", 0, "", "");
    }

    /**
     * Renders the two button labels in brackets and each list row name after "| ", so one row
     * "Alpha" gives "[Clone] [More] | Alpha ". Only rows the RecyclerView has laid out as children
     * are counted.
     */
    private String screen() {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.main_clone, R.id.main_more}) {
            s.append('[').append(((Button) activity.findViewById(id)).getText()).append("] ");
        }
        RecyclerView list = activity.findViewById(R.id.main_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            s.append("| ").append(((TextView) list.getChildAt(i).findViewById(R.id.icon_name)).getText()).append(' ');
        }
        System.out.println("MainActivity: " + s);
        return s.toString();
    }

    @Test
    public void startShowsSavedListAndOpensScreens() throws Exception {
        // MockWebServer hands out queued responses in order, one per request, so up to two ad
        // requests get an empty ad list.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"ADS\":[]}"));
        server.enqueue(new MockResponse().setBody("{\"ADS\":[]}"));
        server.start();
        TestSupport.useAdServer(server);
        // The list must be saved before the activity is built, because the first assertion expects
        // it on the first screen.
        PluginListStore.savePluginList(new ArrayList<>(Arrays.asList(entry("Alpha", "com.test.alpha"))));
        TestSupport.onMain(() -> activity = Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("[Clone] [More] | Alpha ", screen());

        // Saving alone does not change the screen; the posted BaseModel makes the activity reload
        // the list, and idle() runs the queued main-looper work before reading it.
        PluginListStore.savePluginList(new ArrayList<>(Arrays.asList(entry("Alpha", "com.test.alpha"), entry("Beta", "com.test.beta"))));
        EventBus.getDefault().post(new BaseModel());
        TestSupport.idle();
        assertEquals("[Clone] [More] | Alpha | Beta ", screen());

        TestSupport.onMain(() -> activity.findViewById(R.id.main_clone).performClick());
        // getNextStartedActivity pops started intents in order, so the clone intent is read before
        // the row is clicked.
        assertEquals(CloneAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Child 1 is the Beta row, so the detail intent must carry "com.test.beta" under the
        // "package" extra.
        TestSupport.onMain(() -> ((RecyclerView) activity.findViewById(R.id.main_list)).getChildAt(1).performClick());
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PluginDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.test.beta", detail.getStringExtra("package"));
    }
}
