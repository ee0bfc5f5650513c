/*
 * Dialog in the loading_dialog style that shows layout_loading; setMessage changes the text under
 * the spinner.
 */
package com.green.booster.netlib.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.green.booster.R;

/**
 * 加载框：转圈加提示文字
 */
public class Loading extends Dialog {
    private TextView tv_message;

    public Loading(Context context) {
        super(context, R.style.loading_dialog);
        // Content is set before the lookup, so tv_message exists once the constructor returns.
        setContentView(R.layout.layout_loading);
        tv_message = findViewById(R.id.tv_message);
    }

    public void setMessage(String message) {
        tv_message.setText(message);
    }
}
