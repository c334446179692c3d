/*
 * AndroidViewModel bound to the Application that adds no state or behavior of its own.
 */
package com.quaredex.sup.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public class AppViewModel extends AndroidViewModel {

    public AppViewModel(@NonNull Application application) {
        super(application);
    }
}
