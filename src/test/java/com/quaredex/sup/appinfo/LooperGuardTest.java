/*
 * Covers LooperGuard and SingleLiveEvent. The first test looks at the call stack of a message
 * posted to the main thread and expects a frame from a nested class of LooperGuard. The second
 * registers two observers on a resumed lifecycle and checks that each value set reaches only one
 * of them.
 */
package com.quaredex.sup.appinfo;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.quaredex.sup.MainApp;
import com.quaredex.sup.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LooperGuardTest {
    private StackTraceElement[] trace;

    // Robolectric's own Looper.loop takes a thrown exception before the guard's catch sees it (the main looper is
    // then marked crashed), so the swallowing is not testable here; this checks the app's start runs the main loop
    // inside the guard
    @Test
    public void mainMessagesRunInsideTheGuardsLoop() throws Exception {
        // Captures the call stack from inside a message that the main looper runs.
        MainApp.getInstance().postOnMain(() -> trace = new Throwable().getStackTrace());
        TestSupport.await(() -> trace != null);
        // Any frame whose class name starts with LooperGuard's name plus "$" counts as being
        // inside the guard.
        assertTrue(Arrays.stream(trace).anyMatch(e -> e.getClassName().startsWith(LooperGuard.class.getName() + "$")));
    }

    @Test
    public void singleLiveEventDeliversEachValueOnce() {
        List<String> got = new ArrayList<>();
        SingleLiveEvent<String> event = new SingleLiveEvent<>();
        TestSupport.onMain(() -> {
            // The one-element array lets the owner lambda return a registry that is created after
            // the owner, since the registry needs the owner.
            LifecycleRegistry[] registry = new LifecycleRegistry[1];
            LifecycleOwner owner = () -> registry[0];
            registry[0] = new LifecycleRegistry(owner);
            registry[0].setCurrentState(Lifecycle.State.RESUMED);
            event.observe(owner, got::add);
            event.setValue("a");
            // The second observer is added after "a" was delivered and does not get it again.
            event.observe(owner, got::add);
            event.setValue("b");
        });
        // "b" appears once although two observers are registered, so each value goes to one
        // observer only.
        assertEquals(List.of("a", "b"), got);
    }
}
