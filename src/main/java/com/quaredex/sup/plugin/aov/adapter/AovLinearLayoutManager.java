/*
 * LinearLayoutManager with only the context constructor and no overrides, so it lays out
 * vertically like its parent.
 */
package com.quaredex.sup.plugin.aov.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class AovLinearLayoutManager extends LinearLayoutManager {
    public AovLinearLayoutManager(Context context) {
        super(context);
    }
}
