/*
 * Shows a failed-payment screen for a pack whose id, name and price arrive as intent extras, and
 * lets the user try to pay again. onCreate builds an AlipayUtils bound to this activity and then
 * calls initViews, which reads the extras, fills the labels from AccelLang language keys and wires
 * the buttons. Tapping repay rebuilds a Pack from the stored fields and, when the pay type is 1,
 * passes it to AlipayUtils.pay.
 */
package com.green.booster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.model.Pack;
import com.green.booster.netlib.ui.activity.BaseActivity;
import com.green.booster.netlib.util.IUtils;
import com.green.booster.pay.alipay.AlipayUtils;

public class PayFailActivity extends BaseActivity {
    private Button btn_repay;
    /**
     * Taken from the "paytype" extra; 1 (Alipay) when the extra is absent.
     */
    private int payType;
    private AlipayUtils alipay;

    private TextView tv_packname, tv_packprice;
    private String packId;
    private String packName;
    private String packPrice;

    private TextView tv_back;
    private TextView tv_title;
    private String sku = "";
    private TextView tv_a96;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payfail);
        // Created before initViews so the object exists by the time the repay button, wired there,
        // can be tapped.
        alipay = new AlipayUtils(this);
        initViews();
    }

    @Override
    protected void setValueWithLanguage() {

    }

    private void initViews() {
        tv_back = findViewById(R.id.tv_back);
        tv_back.setText(AccelLang.getString("lan_a3"));

        tv_a96 = findViewById(R.id.tv_a96);
        tv_a96.setText(AccelLang.getString("lan_a96"));

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(AccelLang.getString("lan_a98"));
        btn_repay = findViewById(R.id.btn_repay);
        // Read once here; a missing "paytype" extra falls back to 1, which sends a retry to
        // Alipay.
        payType = getIntent().getIntExtra("paytype", 1);
        btn_repay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh Pack is built on every tap from fields that are assigned further down in
                // initViews; listeners only run after onCreate returns, so those fields are set by
                // then.
                Pack pack = new Pack();
                pack.setPackId(packId);
                pack.setPackName(packName);
                pack.setPackPrice(packPrice);
                pack.setPackProductId(sku);
                if (payType == 1) {
                    alipay.pay(pack);
                } else if (payType == 2) {

                } else if (payType == 5) {

                }
            }
        });
        tv_packname = findViewById(R.id.tv_packname);
        tv_packprice = findViewById(R.id.tv_packprice);
        // Any of these extras may be null if the caller omitted them; they are displayed and later
        // copied into the Pack as they are.
        packId = getIntent().getStringExtra("packid");
        packName = getIntent().getStringExtra("packname");
        packPrice = getIntent().getStringExtra("packprice");
        tv_packname.setText(IUtils.getValWithLanguage(packName));
        tv_packprice.setText("\u0e3f" + packPrice);

        // The localized "lan_a95" text is used as a format pattern with the price as its argument,
        // so with a pattern "Pay %s" and price "99" the button reads "Pay 99".
        String price = String.format(AccelLang.getString("lan_a95"), packPrice);
        btn_repay.setText(price);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
