// Stand-in for Xposed's XposedHelpers: only its InvocationTargetError.
package de.robv.android.xposed;

public final class XposedHelpers {

    private XposedHelpers() {
    }

    public static final class InvocationTargetError extends Error {

        public InvocationTargetError(Throwable cause) {
            super(cause);
        }
    }
}
