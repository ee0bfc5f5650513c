/*
 * Screen that checks an email account and a password typed twice, then submits a bind request and
 * reports the outcome. A bind click runs checkInput, which also stores account and password in
 * fields. Only when the check passes is the loading dialog shown and an IBind scheduled with this
 * activity as its callback. On success, bindResult fills the alert text and creates an IUser, and
 * its fetchResult closes the dialog and shows the alert. The alert's ok button routes back to
 * onClick, which sets result 103 and finishes.
 */
package com.green.booster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.factory.ScheduleFactory;
import com.green.booster.netlib.http.bind.IBind;
import com.green.booster.netlib.http.userinfo.IUser;
import com.green.booster.netlib.http.userinfo.UserCallBack;
import com.green.booster.netlib.ui.activity.BaseActivity;
import com.green.booster.netlib.ui.widget.Loading;
import com.green.booster.netlib.util.IUtils;
import com.green.booster.netlib.util.T;
import com.green.booster.utils.AndroidBug5497Workaround;
import com.green.booster.widget.AppAlertView;

public class BindActivity extends BaseActivity implements View.OnClickListener, IBind.BindCallBack, UserCallBack{
	
	private TextView tv_title,tv_back,tv_a97,tv_a104;
	private EditText et_account,et_password,et_password1;
	private Button btn_bind;
	private String account,password;
	private AppAlertView mAlertView;
	private Loading mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paysuccess_bind);
		AndroidBug5497Workaround.assistActivity(this);
		initViews();
	}


	@Override
	protected void setValueWithLanguage() {
		
	}
	
	private void initViews(){

        mLoading = new Loading(this);
        // Not cancelable, so the dialog stays up until fetchResult or the failure branch of
        // bindResult dismisses it.
        mLoading.setCancelable(false);
        mLoading.setMessage(AccelLang.getString("lan_a77"));
		
		tv_title = findViewById(R.id.tv_title);
		tv_title.setText(AccelLang.getString("lan_a98"));
		tv_a104 = findViewById(R.id.tv_a104);
		tv_a104.setText(AccelLang.getString("lan_a104"));
		tv_a97 = findViewById(R.id.tv_a97);
		tv_a97.setText(AccelLang.getString("lan_a97"));
		et_account = findViewById(R.id.et_account);
		et_account.setHint(AccelLang.getString("lan_a75"));
		et_password = findViewById(R.id.et_password);
		et_password.setHint(AccelLang.getString("lan_b16"));
		et_password1 = findViewById(R.id.et_password1);
		et_password1.setHint(AccelLang.getString("lan_b19"));

        mAlertView = new AppAlertView(this);
        mAlertView.setCancelable(false);
        mAlertView.showIcon(true);
        mAlertView.setBtn_cancel(null, "");
        // The ok button uses this activity as its listener, so its click arrives in onClick under
        // the tv_ok case.
        mAlertView.setBtn_ok(this, AccelLang.getString("lan_a34"));
		
		btn_bind = findViewById(R.id.btn_bind);
		btn_bind.setText(AccelLang.getString("lan_a76"));
		btn_bind.setOnClickListener(this);
		
		tv_back = findViewById(R.id.tv_back);
		tv_back.setText(AccelLang.getString("lan_a3"));
		tv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_bind:
			// checkInput must run first because it assigns the account and password fields that
			// IBind receives.
			if(checkInput()){
                mLoading.show();
                ScheduleFactory.createSchedule(new IBind(account,password,this));
			}
			break;
		case R.id.tv_ok:
			mAlertView.dismiss();
			setResult(103 , new Intent());
			finish();
			break;
		default:
			break;
		}	
	}

	/**
	 * Checks run in order and only the first failure is shown as a toast. For example, an empty
	 * account shows lan_b15, while passwords "abc" and "abd" pass the earlier checks and show
	 * lan_a67.
	 */
	private boolean checkInput(){
		boolean b = false;
		account = et_account.getText().toString();
		password = et_password.getText().toString();
		String password1 = et_password1.getText().toString();
		if (TextUtils.isEmpty(account)) {
			T.showLong(this, AccelLang.getString("lan_b15"));
		}else if (!IUtils.checkEmail(account)) {
			T.showLong(this, AccelLang.getString("email_error"));
		}else if (TextUtils.isEmpty(password)) {
			T.showLong(this, AccelLang.getString("lan_b16"));
		}else if (TextUtils.isEmpty(password1)) {
			T.showLong(this, AccelLang.getString("lan_a66"));
		}else if (!password.equals(password1)) {
			T.showLong(this, AccelLang.getString("lan_a67"));
		}else{
			b = true;
		}
		return b;
    }

	@Override
	public void fetchResult(int code) {
        // The code argument is not used; any user-info result closes the loading dialog and shows
        // the alert already filled by bindResult. The work is posted because views may only be
        // touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoading.dismiss();
                mAlertView.show();
            }
        });
	}

	@Override
	public void bindResult(final int flag, final String... args) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On success the loading dialog stays visible and the alert is not shown yet; both
				// are handled when the IUser refresh calls fetchResult.
				if (flag == 1) {//success
					mAlertView.setTitle(AccelLang.getString("bind_success_title"));
					mAlertView.setMessage(AccelLang.getString("bind_success_content"));
					new IUser(BindActivity.this);
				}else{
                    mLoading.dismiss();
					// A failure reply must carry its message as the first argument, because it is
					// shown directly.
					T.showLong(BindActivity.this, args[0]);
				}
			}
		});
	}

}
