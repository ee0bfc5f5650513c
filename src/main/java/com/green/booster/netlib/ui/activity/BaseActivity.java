/*
 * Registers each screen with the default EventBus in onCreate and unregisters it in onDestroy, so
 * the screen only gets events while it exists. onClassEvent runs on the main thread, so subclasses
 * can update views directly in setValueWithLanguage.
 */
package com.green.booster.netlib.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.green.booster.netlib.util.ClassEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every screen: re-reads its texts when a language switch posts the "go" event.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus registration needs at least one @Subscribe method; onClassEvent provides it for
        // every subclass.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassEvent(ClassEvent event) {
        // Any other message is ignored, and comparing with "go" first avoids an exception when msg
        // is null.
        if ("go".equals(event.msg)) {
            setValueWithLanguage();
        }
    }

    protected abstract void setValueWithLanguage();
}
