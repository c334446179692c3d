// Stand-in for the alert dialog library's DialogStyle (an android.app.AlertDialog is always an alert).
package ui.dialog.alert.core;

public enum DialogStyle {
    ALERT
}
