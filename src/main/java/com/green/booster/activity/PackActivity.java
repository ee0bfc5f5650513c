/*
 * Purchase screen: a back button that finishes, a title, and a PackFragment placed in fl_pack.
 * Labels are set once here and again whenever BaseActivity receives the language event.
 */
package com.green.booster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.fragment.PackFragment;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.ui.activity.BaseActivity;

/**
 * 购买页：承载套餐列表 PackFragment
 */
public class PackActivity extends BaseActivity {
    private TextView tv_back, tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack);
        tv_back = findViewById(R.id.tv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must come after both views are found, since setValueWithLanguage writes to them.
        setValueWithLanguage();
        // replace removes any fragment already in fl_pack, so the container ends up holding one
        // PackFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_pack, new PackFragment()).commit();
    }

    @Override
    protected void setValueWithLanguage() {
        tv_back.setText(AccelLang.getString("lan_a3"));
        tv_title.setText(AccelLang.getString("lan_a90"));
    }
}
