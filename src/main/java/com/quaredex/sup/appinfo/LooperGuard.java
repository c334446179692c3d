/*
 * Keeps the main thread running after selected failures. start() posts a task to the main looper
 * that calls Looper.loop() itself inside a try block, so an exception escaping any message handler
 * lands in that catch instead of ending the thread. If the exception's message contains one of
 * several decoded patterns, the nested loop is restarted; otherwise the exception is rethrown. The
 * posted task shares the volatile looping flag with the synchronized start() and stop().
 */
package com.quaredex.sup.appinfo;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quaredex.sup.StringDecoder;

/**
 * Ana iş parçacığının döngüsünü sararak belirli istisnaları yutan sınıf.
 *
 * Kullanım:
 *
 * <pre>
 *     LooperGuard.start();
 * </pre>
 */
public class LooperGuard {

    private static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Korumanın etkin olup olmadığını gösterir.
     */
    private static volatile boolean looping;

    public static synchronized void start() {
        // Repeated calls are ignored while the guard is active, so a second call does not post a
        // second nested loop.
        if (looping) {
            return;
        }
        looping = true;
        startLooperGuard();
    }

    public static synchronized void stop() {
        // This only clears the flag. The posted task reads the flag when Looper.loop() returns,
        // which for the main looper happens after an exception is caught, so the guard stops at
        // the next caught failure rather than at once.
        looping = false;
    }


    /**
     * Ana döngüyü yeniden başlatır; mesajı bilinen kalıplardan birini içeren
     * istisnalar yutulur, diğerleri yeniden fırlatılır.
     */
    private static void startLooperGuard() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (!looping) {
                        return;
                    }
                    try {
                        // Runs the main message queue from inside this posted message, so the
                        // outer loop that dispatched this task stays blocked beneath it.
                        Looper.loop();
                    } catch (Throwable e) {
                        // An exception with a null message matches no pattern and falls through to
                        // the rethrow.
                        if (e.getMessage() != null) {
                            Log.e(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}), e);
                            if (e.getMessage().contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                                // continue re-enters Looper.loop(), so later messages are still
                                // handled after the failing one.
                                continue;
                            } else if (e.getMessage().contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                                continue;
                            } else if (e.getMessage().contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                                continue;
                            } else if (e.getMessage().contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                                continue;
                            } else if (e.getMessage().contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                                continue;
                            } else if (e.getMessage().contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                                continue;
                            }
                        }
                        // Rethrowing lets unmatched failures end the thread as they would without
                        // the guard.
                        throw e;
                    }
                }
            }
        });
    }
}
