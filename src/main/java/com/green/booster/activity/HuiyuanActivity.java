/*
 * Membership screen that shows expiry time, the stored username and password, and whether a reward
 * has been claimed, with a claim button and a link to payment records. setValue reads every value
 * from SPUtil and decrypts key.receive and key.viptime through AccelKey. A claim shows a loading
 * dialog and schedules IReceive. On status 1, the callback creates an IUser to refresh user data
 * and schedules ICount(2), and fetchResult then reloads the screen through setValue. On failure,
 * the dialog closes and args[0] is shown as a toast.
 */
package com.green.booster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.netlib.AccelKey;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.factory.ScheduleFactory;
import com.green.booster.netlib.http.count.ICount;
import com.green.booster.netlib.http.receive.IReceive;
import com.green.booster.netlib.http.userinfo.IUser;
import com.green.booster.netlib.http.userinfo.UserCallBack;
import com.green.booster.netlib.model.URLModel;
import com.green.booster.netlib.ui.activity.BaseActivity;
import com.green.booster.netlib.ui.widget.Loading;
import com.green.booster.netlib.util.IUtils;
import com.green.booster.netlib.util.SPUtil;
import com.green.booster.netlib.util.T;

public class HuiyuanActivity extends BaseActivity implements View.OnClickListener, UserCallBack{

    private TextView tv_title,tv_back,tv_a101,tv_a10,tv_a21,tv_a114,
            tv_expire,tv_username,tv_mima,tv_lingqu,tv_receivestatus;
    private RelativeLayout rl_jilu;
    private Loading mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huiyuan);
		setViews();
		setValue();
	}
	
	@Override
	protected void setValueWithLanguage() {
	}

	private void setViews(){
        tv_back = findViewById(R.id.tv_back);
        tv_back.setText(AccelLang.getString("lan_a3"));
        tv_expire = findViewById(R.id.tv_expire);
        tv_lingqu = findViewById(R.id.tv_lingqu);
        tv_mima = findViewById(R.id.tv_mima);
        tv_username = findViewById(R.id.tv_username);
        rl_jilu = findViewById(R.id.rl_jilu);
        tv_receivestatus = findViewById(R.id.tv_recvstatus);
        rl_jilu.setOnClickListener(this);
        tv_lingqu.setOnClickListener(this);
        tv_back.setOnClickListener(this);

        tv_title = findViewById(R.id.tv_title);
        tv_a101 = findViewById(R.id.tv_a101);
        tv_a10 = findViewById(R.id.tv_a10);
        tv_a21 = findViewById(R.id.tv_a21);
        tv_a114 = findViewById(R.id.tv_a114);

        tv_title.setText(AccelLang.getString("lan_a6"));
        tv_a101.setText(AccelLang.getString("lan_a101"));
        tv_a10.setText(AccelLang.getString("lan_a10"));
        tv_a21.setText(AccelLang.getString("lan_a21"));
        tv_a114.setText(AccelLang.getString("lan_a114"));
    }
	
	@SuppressWarnings("deprecation")
	private void setValue(){

		String receive = AccelKey.decryptParams(SPUtil.getString("key.receive"));

		// Only a decrypted value of "0" enables the claim button; any other value shows the
		// claimed text and disables it.
		if (receive.equals("0")) {
			tv_receivestatus.setText(AccelLang.getString("lan_a24"));
			tv_lingqu.setBackgroundResource(R.drawable.button_huiyuan_lingqu);
			tv_lingqu.setText(AccelLang.getString("lan_a23"));
			tv_lingqu.setEnabled(true);
		}else{
            tv_receivestatus.setText(AccelLang.getString("lan_a22"));
            tv_lingqu.setText(AccelLang.getString("lan_a72"));
            tv_lingqu.setBackgroundResource(R.drawable.button_huiyuan_lingqu_disable);
            tv_lingqu.setEnabled(false);
        }

		String viptime = SPUtil.getString("key.viptime");
		viptime = AccelKey.decryptParams(viptime);

		tv_expire.setText(IUtils.getValWithLanguage(viptime));

		String username = SPUtil.getString("key.username","");
		String password = SPUtil.getString("key.password","");
		int usertype = SPUtil.getInt("key.usertype",0);
		// Usertype 0, which is also the default when none is stored, passes the username through
		// getValWithLanguage; other types show it unchanged.
		if(usertype == 0) {
            tv_username.setText(IUtils.getValWithLanguage(username));
        }else{
            tv_username.setText(username);
        }
		tv_mima.setText(password);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.rl_jilu:
			String lang = SPUtil.getString("key.lang","US");
			// The records page URL is built as url?lang=..&userid=.., with lang defaulting to
			// "US".
			String userid = SPUtil.getString("key.userid");
			URLModel model = IUtils.getModel("pay_records");
			Intent intent = new Intent();
			intent.putExtra("webtitle", AccelLang.getString("lan_a10"));
			intent.putExtra("weburl", model.getUrl() +
					"?lang="+lang+"&userid="+userid);
			intent.setClass(this, WebActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_lingqu:
			receive();
			break;
		default:
			break;
		}
	}

    private void receive(){
        // The dialog is created lazily on the first claim and reused afterwards. fetchResult
        // dismisses it, which works because IUser is only created after a claim has shown it.
        if(mLoading == null){
            mLoading = new Loading(this);
            mLoading.setCancelable(false);
        }
        mLoading.setMessage(AccelLang.getString("recv_request"));
        mLoading.show();
        ScheduleFactory.createSchedule(new IReceive(receiveCallBack));
    }


    /**
     * The callback may run off the UI thread. The success branch touches no views and leaves the
     * dialog open until the IUser refresh calls fetchResult.
     */
    private IReceive.ReceiveCallBack receiveCallBack = new IReceive.ReceiveCallBack() {
        @Override
        public void receiveResult(int status, final String... args) {
            if (status == 1) {
                new IUser(HuiyuanActivity.this);
                ScheduleFactory.createSchedule(new ICount(2));
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoading.dismiss();
                        // A failed claim must carry its message as the first argument, because it
                        // is shown directly.
                        T.showLong(HuiyuanActivity.this, args[0]);
                    }
                });
            }
        }
    };

    @Override
    public void fetchResult(final int code) {
        // The dialog is dismissed on the calling thread, while setValue is posted to the UI thread
        // and runs only when code is 0.
        mLoading.dismiss();
        if (code == 0) runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setValue();
            }
        });
    }

}
