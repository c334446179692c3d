// Stand-in for the alert dialog library's ActionAlignment.
package ui.dialog.alert.core;

public enum ActionAlignment {
    JUSTIFIED
}
