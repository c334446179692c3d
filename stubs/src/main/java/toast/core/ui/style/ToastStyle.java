// Stand-in for the toast library's ToastStyle, over android.widget.Toast (init with the app context first).
package toast.core.ui.style;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastStyle {

    private static Context context;
    private static Toast toast;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void show(CharSequence text) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (toast != null) toast.cancel();
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    public static void show(int resId) {
        show(context.getText(resId));
    }

    public static void cancel() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (toast != null) toast.cancel();
            toast = null;
        });
    }
}
