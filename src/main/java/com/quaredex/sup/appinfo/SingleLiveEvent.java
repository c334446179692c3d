package com.quaredex.sup.appinfo;

import android.util.Log;

import androidx.annotation.MainThread;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.quaredex.sup.StringDecoder;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Her yeni değeri yalnızca bir kez ileten LiveData.
 *
 * <p>
 * Birden fazla gözlemci kayıtlıysa değişikliği yalnızca biri alır.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    private static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    @MainThread
    public void observe(final LifecycleOwner owner, final Observer<? super T> observer) {

        if (hasActiveObservers()) {
            Log.w(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        // Bekleyen değer yalnızca bir kez iletilir
        super.observe(owner, new Observer<T>() {

            @Override
            public void onChanged(final T value) {
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(value);
                }
            }
        });
    }

    @Override
    @MainThread
    public void setValue(final T value) {
        pending.set(true);
        super.setValue(value);
    }

    /**
     * Değeri null olarak ayarlar ve gözlemcileri bir kez tetikler.
     */
    @MainThread
    public void clear() {
       setValue(null);
    }
}
