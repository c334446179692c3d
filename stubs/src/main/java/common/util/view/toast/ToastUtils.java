// Stand-in for the toast library's ToastUtils: hands on to ToastStyle.
package common.util.view.toast;

import toast.core.ui.style.ToastStyle;

public class ToastUtils {

    public static void showToast(int resId) {
        ToastStyle.show(resId);
    }
}
