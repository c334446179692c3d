/*
 * Singleton list of live activities, kept in creation order and reordered on resume so that the
 * most recently resumed one is last. It is fed by the lifecycle callbacks that MainApp registers.
 * Started, paused, stopped and save-state events are ignored.
 */
package com.quaredex.sup.appinfo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

// Live activities, fed by the application's lifecycle callbacks; the last one is the current one.
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    private static volatile ActivityStack instance;
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    public Activity currentActivity() {
        // Returns null before any activity is created, or once all of them have been destroyed.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void finishAllActivities() {
        // Iterates over a copy, so removals made while activities finish cannot disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Remove then add moves the resumed activity to the end; e.g. [A, B] with A resumed
        // becomes [B, A].
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
