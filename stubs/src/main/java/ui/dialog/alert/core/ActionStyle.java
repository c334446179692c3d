// Stand-in for the alert dialog library's ActionStyle.
package ui.dialog.alert.core;

public enum ActionStyle {
    POSITIVE
}
