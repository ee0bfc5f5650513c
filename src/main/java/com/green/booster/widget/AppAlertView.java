/*
 * Alert dialog with a title, message, optional top icon and cancel and ok text buttons, built in
 * the constructor from layout_alertview so every setter can be called right after construction. A
 * tap on the root view dismisses it only while cancelable holds, a flag kept in step with Dialog's
 * own by setCancelable. setMessage also schedules a one-time layout check that centres short
 * messages and left-aligns messages that fill the width.
 */
package com.green.booster.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.booster.R;

public class AppAlertView extends Dialog {

    private TextView tv_message;
    private TextView tv_title;
    private TextView tv_cancel;
    private TextView tv_ok;
    private ImageView iv_top;

    private boolean cancelable = true;

    public AppAlertView(Context context) {
        super(context, R.style.loading_dialog);
        init();
    }

    private void init() {
        View v = View.inflate(getContext(), R.layout.layout_alertview, null);
        setContentView(v);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field is read at click time, so a later setCancelable call still takes
                // effect.
                if (cancelable) {
                    dismiss();
                }
            }
        });
        // 提示内容信息
        tv_message = findViewById(R.id.tv_message);
        tv_title = findViewById(R.id.tv_title);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_ok = findViewById(R.id.tv_ok);
        iv_top = findViewById(R.id.iv_top);
        getWindow().setWindowAnimations(R.style.DialogInAnimation);
    }

    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void setCancelable(boolean flag) {
        cancelable = flag;
        super.setCancelable(flag);
    }

    /**
     * Only ever makes the icon visible; false leaves the visibility the layout gave it.
     */
    public void showIcon(boolean isShow) {
        if (isShow) {
            iv_top.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        tv_title.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    public void setMessage(String message) {
        tv_message.setText(message);
        TvOverFlowed(tv_message);
    }

    /**
     * A null listener hides the cancel button, and the text is then not applied.
     */
    public void setBtn_cancel(View.OnClickListener listener, String cancel) {
        if (listener == null) {
            tv_cancel.setVisibility(View.GONE);
        } else {
            tv_cancel.setVisibility(View.VISIBLE);
            tv_cancel.setOnClickListener(listener);
            tv_cancel.setText(cancel);
        }
    }

    /**
     * The ok button keeps its visibility whatever the listener is.
     */
    public void setBtn_ok(View.OnClickListener listener, String ok) {
        tv_ok.setOnClickListener(listener);
        tv_ok.setText(ok);
    }

    /**
     * Waits for the first global layout, when the view has a width, then removes itself so it runs
     * once. The text is measured as a single line: in a 600 px wide view, 400 px of text is
     * centred and 800 px is left-aligned.
     */
    private void TvOverFlowed(final TextView tv) {
        ViewTreeObserver viewTreeObserver = tv.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Remove the listener after the first layout
                tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                double width = tv.getWidth();

                // Center the text for single-line
                double textWidth = tv.getPaint().measureText(tv.getText().toString());
                if (textWidth >= width) {
                    tv.setGravity(Gravity.LEFT);
                } else {
                    tv.setGravity(Gravity.CENTER);
                }
            }
        });
    }


}
