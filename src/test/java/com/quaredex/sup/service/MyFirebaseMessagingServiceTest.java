/*
 * Checks that a push message's data marks plugins for an info refresh and posts one EmptyModel
 * event on EventBus. The data's keys are package names, and only the key whose trimmed value is
 * the marker becomes needsInfoRefresh in PluginFileManager. The test registers itself as a
 * subscriber to count the events.
 */
package com.quaredex.sup.service;

import com.google.firebase.messaging.RemoteMessage;
import com.quaredex.sup.TestSupport;
import com.quaredex.sup.data.EmptyModel;
import com.quaredex.sup.plugin.PluginFileManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * onEvent uses the default posting thread mode, so the count is current as soon as
     * onMessageReceived returns.
     */
    private int events;

    @Subscribe
    public void onEvent(EmptyModel model) {
        events++;
    }

    @Test
    public void marksNamedPluginsAndPostsEvent() {
        EventBus.getDefault().register(this);
        Map<String, String> data = new LinkedHashMap<>();
        // the marker value is a hidden string (reads empty); values are trimmed
        data.put("com.push.marked", " ");
        data.put("com.push.other", "something else");
        // setupService creates the service the way the system would before the message is
        // delivered.
        TestSupport.onMain(() -> Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("sender", data)));
        assertTrue(PluginFileManager.getInstance().needsInfoRefresh("com.push.marked"));
        assertFalse(PluginFileManager.getInstance().needsInfoRefresh("com.push.other"));
        // One event for the whole message, not one per key.
        assertEquals(1, events);
    }
}
