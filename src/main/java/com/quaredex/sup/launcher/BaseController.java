/*
 * Abstract base for an ad controller. It keeps the Context and a list of Listener callbacks for
 * subclasses. It declares start, stop and release, loading and showing an ad for a placement in an
 * Activity, and queries for availability, enabled and loaded state.
 */
package com.quaredex.sup.launcher;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseController {

    protected final Context context;
    // copy-on-write: a listener may remove itself while the controller walks the list
    protected final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public BaseController(Context context) {
        this.context = context;
    }

    public abstract void start();

    public abstract void stop();

    public abstract void release();

    public abstract boolean isAvailable(String placement);

    public abstract boolean isEnabled();

    public abstract boolean isLoaded();

    public abstract void loadAd(String placement, Activity activity);

    public abstract void showAd(Activity activity);

    public abstract String getName();
}
