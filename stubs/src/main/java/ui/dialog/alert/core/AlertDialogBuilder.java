// Stand-in for the alert dialog library's AlertDialogBuilder, over android.app.AlertDialog (up to three buttons, in order: positive, negative, neutral).
package ui.dialog.alert.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class AlertDialogBuilder {

    private static final int[] WHICH = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
    private final AlertDialog.Builder builder;
    private final List<int[]> colors = new ArrayList<>();

    public AlertDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setDialogStyle(DialogStyle style) {
    }

    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    public void setTitle(CharSequence title) {
        builder.setTitle(title);
    }

    public void setMessage(CharSequence message) {
        builder.setMessage(message);
    }

    public void addButton(CharSequence text, int textColor, int backgroundColor, ActionStyle style, ActionAlignment alignment, DialogInterface.OnClickListener listener) {
        int which = WHICH[colors.size()];
        if (which == DialogInterface.BUTTON_POSITIVE) builder.setPositiveButton(text, listener);
        else if (which == DialogInterface.BUTTON_NEGATIVE) builder.setNegativeButton(text, listener);
        else builder.setNeutralButton(text, listener);
        colors.add(new int[]{textColor, backgroundColor});
    }

    public AlertDialog show() {
        AlertDialog dialog = builder.show();
        for (int i = 0; i < colors.size(); i++) {
            Button button = dialog.getButton(WHICH[i]);
            button.setTextColor(colors.get(i)[0]);
            button.setBackgroundColor(colors.get(i)[1]);
        }
        return dialog;
    }
}
