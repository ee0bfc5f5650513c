/*
 * Lets the user pick English, Simplified Chinese or Traditional Chinese, and saves the choice
 * under "key.lang" as "US", "CN" or "HK". When opened, a tick marks the saved choice. A tap saves
 * the new code, moves the tick, sets the locale on the app resources and schedules an IChangeLang
 * task. It then reloads AccelLang for the saved code, posts a ClassEvent with msg "go" on EventBus
 * and closes. The activity is registered with EventBus from onCreate until onDestroy.
 */
package com.green.booster.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.factory.ScheduleFactory;
import com.green.booster.netlib.http.changelang.IChangeLang;
import com.green.booster.netlib.util.ClassEvent;
import com.green.booster.netlib.util.ILog;
import com.green.booster.netlib.util.IUtils;
import com.green.booster.netlib.util.SPUtil;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SwitchLanguageActivity extends AppCompatActivity implements View.OnClickListener{

    private RelativeLayout rl_en, rl_jianti, rl_fanti;
    private ImageView iv_en, iv_jianti, iv_fanti;

    private TextView tv_back;

    private TextView tv_title;

    private final String TAG = "SwitchLanguageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android throws if a window feature is requested after
        // content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // On Lollipop and later the layout extends under transparent status and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View
                    .SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        // The layout flags above let content run under the navigation bar, so a bottom padding
        // equal to the bar's height keeps it visible; the bar is then painted black.
        if (IUtils.hasNavigationBar(this)) {
            int navigationHeight = IUtils.getNavigationBarHeight(this);
            View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
            contentView.setPadding(0, 0, 0, navigationHeight);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setNavigationBarColor(Color.BLACK);
        }
       setContentView(R.layout.activity_switchlanguage);
        // Paired with the unregister in onDestroy so the bus drops its reference once the activity
        // is gone.
        EventBus.getDefault().register(this);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ILog.e(TAG,"onDestroy");
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        rl_en = findViewById(R.id.rl_en);
        rl_en.setOnClickListener(this);
        rl_jianti = findViewById(R.id.rl_jianti);
        rl_jianti.setOnClickListener(this);
        rl_fanti = findViewById(R.id.rl_fanti);
        rl_fanti.setOnClickListener(this);

        iv_en = findViewById(R.id.iv_enchoice);
        iv_jianti = findViewById(R.id.iv_jiantichoice);
        iv_fanti = findViewById(R.id.iv_fantichoice);

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(AccelLang.getString("lan_a41"));

        tv_back = findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Any unknown code falls back to the Simplified Chinese tick, the same as the "CN"
        // default.
        String choice = SPUtil.getString("key.lang", "CN");
        if (choice.equals("CN"))
            iv_jianti.setVisibility(View.VISIBLE);
        else if (choice.equals("US"))
            iv_en.setVisibility(View.VISIBLE);
        else if (choice.equals("HK"))
            iv_fanti.setVisibility(View.VISIBLE);
        else
            iv_jianti.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Each case writes the preference first because the code after the switch reads it back to
        // reload AccelLang.
        switch (view.getId()) {
            case R.id.rl_en:
                SPUtil.putString("key.lang", "US");
                switchImageView(iv_en);
                switchLanguage(Locale.ENGLISH);
                break;
            case R.id.rl_jianti:
                SPUtil.putString("key.lang", "CN");
                switchImageView(iv_jianti);
                switchLanguage(Locale.SIMPLIFIED_CHINESE);
                break;
            case R.id.rl_fanti:
                SPUtil.putString("key.lang", "HK");
                switchImageView(iv_fanti);
                switchLanguage(Locale.TRADITIONAL_CHINESE);
                break;
            // An unknown view id leaves the preference as it is, so the code below just reloads
            // the current language.
            default:
                break;
        }
        // Loads the saved language's pack, then re-reads the title in the new language before the
        // screen closes.
        AccelLang.getInstance().setLang(SPUtil.getString("key.lang", "CN"), null);
        tv_title.setText(AccelLang.getString("lan_a41"));
        // Posted before finish so other subscribers get "go" while this screen is still closing.
        ClassEvent event = new ClassEvent();
        event.msg = "go";
        EventBus.getDefault().post(event);
        finish();
    }

    private void switchLanguage(Locale locale) {
        // Changes the Configuration held by these Resources and pushes it back, so later resource
        // lookups through them use the chosen locale.
        Configuration config = getResources().getConfiguration();
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
        // Hands a new IChangeLang task to ScheduleFactory after the locale has been set.
        ScheduleFactory.createSchedule(new IChangeLang());
    }

    /**
     * Hides all three ticks, then shows the one passed in, so exactly one tick is visible
     * afterwards.
     */
    private void switchImageView(ImageView imageView) {
        iv_en.setVisibility(View.GONE);
        iv_fanti.setVisibility(View.GONE);
        iv_jianti.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStringEvent(ClassEvent event) {

    }
}
