/*
 * Base screen that needs the line text from ILine before it can show its content. After the layout
 * and loading dialog are set up, it uses the cached text from ILine.getXianluTxt when present.
 * Otherwise it shows the dialog and schedules an ILine request with this activity as the callback.
 * A failure of request 1 schedules request 2, and a failure of 2 schedules 3; pullResult then
 * either shows a toast or passes the freshly stored text to success.
 */
package com.green.booster.netlib.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.factory.ScheduleFactory;
import com.green.booster.netlib.http.xianlu.ILine;
import com.green.booster.netlib.ui.widget.Loading;
import com.green.booster.netlib.util.T;

public abstract class IXianluActivity extends BaseActivity implements ILine.LineCallBack {
    private int layoutId;
    protected Loading mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call setLayoutId before super.onCreate, because layoutId is read here.
        setContentView(layoutId);
        mLoading = new Loading(this);
        mLoading.setCancelable(false);
        mLoading.setMessage(AccelLang.getString("lan_b17"));
        initViews();
        String xianluTxt = ILine.getXianluTxt();
        if (TextUtils.isEmpty(xianluTxt)) {
            mLoading.show();
            ScheduleFactory.createSchedule(new ILine(1, this));
        } else
            success(xianluTxt);
    }

    protected void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    protected abstract void initViews();

    protected abstract void success(String xianluTxt);

    @Override
    protected void setValueWithLanguage() {

    }

    @Override
    public void pullResult(boolean success) {
        mLoading.dismiss();
        if (!success) {
            // The toast goes through runOnUiThread so it shows on the UI thread, whichever thread
            // delivers this result.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showLong(IXianluActivity.this, AccelLang.getString("line_error"));
                }
            });
        } else {
            success(ILine.getXianluTxt());
        }
    }

    @Override
    public void requestErr(int type) {
        // Types other than 1 and 2 schedule nothing further.
        switch (type) {
            case 1:
                ScheduleFactory.createSchedule(new ILine(2, this));
                break;
            case 2:
                ScheduleFactory.createSchedule(new ILine(3, this));
                break;
        }
    }
}
