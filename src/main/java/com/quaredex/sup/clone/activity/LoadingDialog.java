package com.quaredex.sup.clone.activity;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public class LoadingDialog extends Dialog {

    private TextView messageView;

    public LoadingDialog(@NonNull Context context) {
        super(context, 2131755539);
        setContentView(2131492925);
        this.messageView = (TextView) findViewById(2131296714);
    }

    public void setMessage(String str) {
        this.messageView.setText(str);
    }

    public void setMessage(@StringRes int i) {
        this.messageView.setText(i);
    }
}
