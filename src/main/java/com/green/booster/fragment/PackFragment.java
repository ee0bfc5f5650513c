/*
 * Lists purchasable packs and lets the user pick one pack and one payment method before paying.
 * initViews finds the views, builds the adapter over packData and preselects fl_zfb. When success
 * is called, it parses the JSON on the UI thread into Taocan items and passes them to the adapter.
 * The adapter reports the tapped pack through packInterface, which stores it in choicePack and
 * puts its price on the pay button. onClick moves the payment selection through btnSelected; the
 * pay button needs a chosen pack and hands it to alipay when fl_zfb is selected.
 */
package com.green.booster.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.adapter.PackAdapterNew;
import com.green.booster.domain.Taocan;
import com.green.booster.impl.ChoicePackInterface;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.model.Pack;
import com.green.booster.netlib.ui.fragment.IPackFragment;
import com.green.booster.netlib.util.T;
import com.green.booster.pay.alipay.AlipayUtils;
import com.green.booster.widget.AppAlertView;
import com.green.booster.widget.BSListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackFragment extends IPackFragment implements View.OnClickListener {
    private LinearLayout ll_paytype;
    private BSListView lv_pack;
    private Button btn_pay;
    private FrameLayout fl_pp, fl_wx, fl_zfb;
    private PackAdapterNew adapter;
    private List<Taocan> packData;
    private ImageView iv_pp_select, iv_wx_select, iv_zfb_select;
    private TextView tv_a90, tv_a93, tv_a91, tv_a109, tv_a115;
    private Pack choicePack;
    private AlipayUtils alipay;
    private AppAlertView alertView;

    /**
     * Handed to the adapter as its pick callback. It keeps the pack so the pay button can check
     * it, and relabels the button as the lan_a94 text plus the price; a price of 99 gives that
     * text followed by " ฿99".
     */
    private ChoicePackInterface packInterface = new ChoicePackInterface() {
        @Override
        public void choicePack(Pack pack) {
            choicePack = pack;
            btn_pay.setText(AccelLang.getString("lan_a94") + " ฿" + pack.getPackPrice());
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before delegating so the base fragment's view creation works with this layout.
        setLayoutId(R.layout.fragment_pack);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void success(final String json) {
        // Hops to the UI thread because the adapter and button are view state and the result may
        // arrive on another thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject js = new JSONObject(json);
                    // Expects an object holding a "list" array. Every entry needs hot, save,
                    // discount, id, money, time, name and type. One missing or mistyped field
                    // throws, which skips the remaining entries, setData and showing the pay
                    // button, while entries already added stay in packData.
                    JSONArray list = js.getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject js_item = list.getJSONObject(i);
                        Taocan taocan = new Taocan();
                        taocan.setIsHot(js_item.getInt("hot"));
                        taocan.setIsSave(js_item.getString("save"));
                        taocan.setPackDiscount(js_item.getString("discount"));
                        taocan.setPackId(js_item.getString("id"));
                        taocan.setPackPrice(js_item.getString("money"));
                        taocan.setPackTime(js_item.getString("time"));
                        taocan.setPackName(js_item.getString("name"));
                        taocan.setTimeType(js_item.getInt("type"));
                        packData.add(taocan);
                    }
                    adapter.setData(packData);
                    // Reached only when the whole list parsed without error.
                    btn_pay.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void failed(final String message) {
        // Also posted to the UI thread, for the same reason as success.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                T.showLong(getContext(), message);
            }
        });
    }

    /**
     * btnSelected runs only after all three frames and all three icons are found, because it
     * resets every one of them. The adapter shares the packData list that success fills.
     */
    @Override
    protected void initViews(View rootView) {
        alipay=new AlipayUtils(getActivity());
        alertView = new AppAlertView(getContext());
        alertView.setCancelable(false);
        lv_pack = rootView.findViewById(R.id.lv_pack);
        btn_pay = rootView.findViewById(R.id.btn_pay);
        btn_pay.setText(AccelLang.getString("lan_a94"));
        btn_pay.setOnClickListener(this);
        fl_pp = rootView.findViewById(R.id.fl_pp);
        fl_wx = rootView.findViewById(R.id.fl_wx);
        fl_zfb = rootView.findViewById(R.id.fl_zfb);
        fl_zfb.setOnClickListener(this);
        fl_wx.setOnClickListener(this);
        fl_pp.setOnClickListener(this);
        iv_pp_select = rootView.findViewById(R.id.iv_pp_select);
        iv_wx_select = rootView.findViewById(R.id.iv_wx_select);
        iv_zfb_select = rootView.findViewById(R.id.iv_zfb_select);
        ll_paytype = rootView.findViewById(R.id.ll_paytype);
        // Preselecting here means one payment frame is selected from the start, and onClick only
        // ever moves that selection.
        btnSelected(fl_zfb, iv_zfb_select);
        packData = new ArrayList<>();
        adapter = new PackAdapterNew(getContext(), packData, packInterface);
        lv_pack.setAdapter(adapter);

        tv_a90 = rootView.findViewById(R.id.tv_a90);
        tv_a93 = rootView.findViewById(R.id.tv_a93);
        tv_a91 = rootView.findViewById(R.id.tv_a91);
        tv_a109 = rootView.findViewById(R.id.tv_a109);
        tv_a115 = rootView.findViewById(R.id.tv_a115);

        tv_a115.setText(AccelLang.getString("lan_a115"));
        tv_a93.setText(AccelLang.getString("lan_a93"));
        tv_a91.setText(AccelLang.getString("lan_a91"));
        tv_a109.setText(AccelLang.getString("lan_a109"));
        tv_a90.setText(AccelLang.getString("lan_a90"));


        refreshUI();
    }

    /**
     * Only asks the adapter to redraw; it does not fetch or parse packs again.
     */
    public void refreshUI() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps exactly one payment frame selected. It clears the selected state, background and check
     * icon on all three frames, then marks the given frame and shows the given icon. Callers must
     * pass a matching frame and icon, since nothing here links them.
     */
    private void btnSelected(View selectView, ImageView iv) {
        fl_wx.setSelected(false);
        fl_wx.setBackgroundResource(R.drawable.fl_paytype_normal);
        fl_pp.setSelected(false);
        fl_pp.setBackgroundResource(R.drawable.fl_paytype_normal);
        fl_zfb.setSelected(false);
        fl_zfb.setBackgroundResource(R.drawable.fl_paytype_normal);
        iv_pp_select.setVisibility(View.GONE);
        iv_wx_select.setVisibility(View.GONE);
        iv_zfb_select.setVisibility(View.GONE);
        iv.setVisibility(View.VISIBLE);
        selectView.setSelected(true);
        selectView.setBackgroundResource(R.drawable.fl_paytype_select);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_zfb://支付宝
                btnSelected(fl_zfb, iv_zfb_select);
                break;
            case R.id.fl_wx://微信
                btnSelected(fl_wx, iv_wx_select);
                break;
            case R.id.fl_pp://PayPal
                btnSelected(fl_pp, iv_pp_select);
                break;
            case R.id.btn_pay:
                // choicePack is set only by the adapter callback, so paying before any tap shows
                // the lan_a102 text and stops.
                if (choicePack == null) {
                    T.showLong(getContext(), AccelLang.getString("lan_a102"));
                    return;
                }
                // The payment route follows whichever frame btnSelected last marked selected.
                if (fl_zfb.isSelected()) {//支付宝
                    alipay.pay(choicePack);
                } else if (fl_pp.isSelected()) {//PayPal
                } else if (fl_wx.isSelected()) {//微信

                }
                break;
        }
    }


    @Override
    public void onDestroy() {
        // Dismissed here so the dialog does not outlive the fragment's window.
        if (alertView!=null&&alertView.isShowing()){
            alertView.dismiss();
        }
        super.onDestroy();
    }
}
