/*
 * A styled dialog that shows a single line of text from dialog_loading. CloneAppActivity reuses
 * one instance and changes its text through setMessage between shows.
 */
package com.quaredex.sup.clone.activity;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.quaredex.sup.R;

public class LoadingDialog extends Dialog {

    private TextView messageView;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.LoadingDialogTheme);
        setContentView(R.layout.dialog_loading);
        // Looked up right after setContentView, so setMessage works even before the dialog is
        // first shown.
        this.messageView = findViewById(R.id.loading_message);
    }

    public void setMessage(String message) {
        this.messageView.setText(message);
    }

    public void setMessage(@StringRes int messageRes) {
        this.messageView.setText(messageRes);
    }
}
