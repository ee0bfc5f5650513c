/*
 * Base fragment that loads the pack data through IPack each time its view is created. The view is
 * inflated and initViews runs only on the first onCreateView, so later calls reuse the same view
 * object. getPack then shows the loading dialog and schedules an IPack request. The request's
 * callback dismisses the dialog and calls success with the first value, or failed with a localized
 * message.
 */
package com.green.booster.netlib.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.factory.ScheduleFactory;
import com.green.booster.netlib.http.pack.IPack;
import com.green.booster.netlib.http.pack.PackCallBack;
import com.green.booster.netlib.ui.widget.Loading;

public abstract class IPackFragment extends Fragment {
    private int layoutId;
    private View view;
    protected Loading mLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutId must be set by the subclass before the view is first created.
        if (view == null) {
            view = inflater.inflate(layoutId, null);
            mLoading = new Loading(getContext());
            mLoading.setCancelable(false);
            initViews(view);
        }
        getPack();
        return view;
    }

    private void getPack() {
        mLoading.setMessage(AccelLang.getString("lan_b17"));
        mLoading.show();
        ScheduleFactory.createSchedule(new IPack("", callBack));
    }

    private PackCallBack callBack = new PackCallBack() {
        @Override
        public void packResult(boolean state, String... value) {
            mLoading.dismiss();
            // Only value[0] is passed on, so a successful result must carry at least one value.
            if (state)
                success(value[0]);
            else
                failed(AccelLang.getString("lan_c1"));
        }
    };

    protected abstract void initViews(View view);

    protected abstract void failed(String msg);

    protected abstract void success(String data);

    protected void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }
}
