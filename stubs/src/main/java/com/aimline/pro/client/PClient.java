// Stand-in for the clone engine's client: holds the app context given at startup.
package com.aimline.pro.client;

import android.content.Context;

public class PClient {

    private static final PClient instance = new PClient();
    private Context context;

    public static PClient getInstance() {
        return instance;
    }

    public void startup(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
