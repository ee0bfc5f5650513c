/*
 * Shows the account name and membership expiry after a successful payment, reading both from
 * stored preferences rather than from the intent. The expiry is stored in encoded form and goes
 * through AccelKey.decryptParams before display. The username goes through
 * IUtils.getValWithLanguage only for user type 0. All captions come from AccelLang keys.
 */
package com.green.booster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.netlib.AccelKey;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.ui.activity.BaseActivity;
import com.green.booster.netlib.util.IUtils;
import com.green.booster.netlib.util.SPUtil;

public class PaySuccessActivity extends BaseActivity {
    private TextView tv_account, tv_expire;

    private TextView tv_back;
    private TextView tv_title;
    private TextView tv_a97;
    private TextView tv_a101;
    private TextView tv_a100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paysuccess);
        initViews();
    }

    @Override
    protected void setValueWithLanguage() {
    }


    private void initViews() {
        tv_back = findViewById(R.id.tv_back);
        tv_back.setText(AccelLang.getString("lan_a3"));

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_account = findViewById(R.id.tv_account);
        tv_expire = findViewById(R.id.tv_expire);

        // An empty default stands for nothing stored; it is still passed through decryptParams and
        // getValWithLanguage.
        String expire = SPUtil.getString("key.viptime", "");
        expire = AccelKey.decryptParams(expire);
        tv_expire.setText(IUtils.getValWithLanguage(expire));

        String username = SPUtil.getString("key.username", "");

        // User type 0, which is also the default when nothing is stored, shows its name through
        // getValWithLanguage; any other type shows the stored name unchanged.
        if (SPUtil.getInt("key.usertype", 0) == 0) {
            tv_account.setText(IUtils.getValWithLanguage(username));
        } else {
            tv_account.setText(username);
        }
        // The captions are filled after the account fields and do not depend on them.
        tv_title = findViewById(R.id.tv_title);
        tv_a97 = findViewById(R.id.tv_a97);

        tv_a101 = findViewById(R.id.tv_a101);
        tv_a100 = findViewById(R.id.tv_a100);

        tv_title.setText(AccelLang.getString("lan_a98"));
        tv_a97.setText(AccelLang.getString("lan_a97"));
        tv_a100.setText(AccelLang.getString("lan_a100"));
        tv_a101.setText(AccelLang.getString("lan_a101"));
    }
}
