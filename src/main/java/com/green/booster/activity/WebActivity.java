/*
 * Shows a web page whose URL and title arrive as the "weburl" and "webtitle" extras, building on
 * IWebActivity. onCreate sets the layout id before super.onCreate, and the init override fills the
 * top bar and stores the URL in the inherited weburl field. It also builds an AppAlertView that
 * cannot be cancelled and has its cancel button cleared.
 */
package com.green.booster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.ui.activity.IWebActivity;
import com.green.booster.widget.AppAlertView;

public class WebActivity extends IWebActivity {

    private TextView tv_back;
    private ImageView iv_right;
    private TextView tv_title;

    private AppAlertView alertView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        setLayoutId(R.layout.activity_web);
        super.onCreate(savedInstanceState);
        alertView = new AppAlertView(this);
        alertView.setCancelable(false);
        alertView.setBtn_cancel(null, "");
    }


    @Override
    protected void setValueWithLanguage() {

    }

    @Override
    protected void init() {
        tv_back = findViewById(R.id.tv_back);
        tv_back.setText(AccelLang.getString("lan_a3"));
        // The activity itself handles back clicks, as the View.OnClickListener that IWebActivity
        // provides.
        tv_back.setOnClickListener(this);
        iv_right = findViewById(R.id.iv_right);
        iv_right.setVisibility(View.GONE);
        tv_title = findViewById(R.id.tv_title);

        setValueWithLanguage();
        String url = getIntent().getStringExtra("weburl");
        String title = getIntent().getStringExtra("webtitle");

        tv_title.setText(title);

        // The URL is stored in the inherited field; a missing extra leaves it null.
        weburl = url;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving this page ends its own process (":web" in the manifest), which frees the
        // WebView; the app's other screens live on in the main process.
        System.exit(0);
    }
}
