/*
 * Country picker that lists countries from a JSON file in the app's files directory, indexes them
 * by letter for the sidebar, and saves the chosen one. initViews sets up the header and makes the
 * tail of the tip text open a web page. It then shows the current country from stored settings and
 * fills the adapter through loadCountry. A row tap goes through showAlert, which asks for
 * confirmation only when the VPN state flag is on and the accel flag is off. chooseCountry then
 * stores the code and position and returns result 102 with isDone true, the same code the back
 * button uses with isDone false.
 */
package com.green.booster.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.adapter.SidebarCountryAdapter;
import com.green.booster.domain.Country;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.model.URLModel;
import com.green.booster.netlib.ui.activity.BaseActivity;
import com.green.booster.netlib.util.IUtils;
import com.green.booster.netlib.util.SPUtil;
import com.green.booster.netlib.util.T;
import com.green.booster.utils.VPNUtils;
import com.green.booster.widget.AppAlertView;
import com.green.booster.widget.Sidebar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择国家界面
 *
 */
public class CountryActivity extends BaseActivity implements View.OnClickListener {

	String TAG = "CountryActivity";
	
	private TextView tv_country,tv_back,tv_title,tv_a56,tv_tips;
	
	private SidebarCountryAdapter adapter; 
	private List<String> letterData;
	private List<Country> data;
	private ListView lv_country;
	private Sidebar sidebar;
	private AppAlertView alertView;
	/**
	 * Display name of the stored country; loadCountry compares it with each row's name to mark and
	 * scroll to that row. It stays empty when no country code is stored.
	 */
	private String countryCityName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sidebar_country);
		initViews();	
	}

	@Override
	protected void setValueWithLanguage() {
		
	}
	
	private void initViews(){
	    tv_tips = findViewById(R.id.tv_country_tips);
        tv_a56 = findViewById(R.id.tv_a56);
        tv_title = findViewById(R.id.tv_title);
        
        tv_a56.setText(AccelLang.getString("lan_a56"));
        tv_title.setText(AccelLang.getString("lan_a57"));

		String tip = AccelLang.getString("choice_country_tips");
		if (!TextUtils.isEmpty(tip)) {
            SpannableString spannable = new SpannableString(tip);
            // The link covers the text after the last period. For "Read more. Details", pos is 9
            // and the span covers " Details" (indices 10 to 18). With no period, pos is -1 and the
            // whole tip becomes the link.
            int pos = tip.lastIndexOf(".");
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#ff0000"));
                    //设置是否有下划线
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    URLModel model = IUtils.getModel("view_detail");
					// A missing "view_detail" entry shows a toast instead of opening the page.
					if (model == null){
						T.showShort(CountryActivity.this, AccelLang.getString("url_empty"));
					}else{
                        Intent it = new Intent();
                        it.setClass(CountryActivity.this,WebActivity.class);
                        String userid = SPUtil.getString("key.userid","");
                        // The query adds lang, which defaults to "US", and userid, which defaults
                        // to an empty string.
                        it.putExtra("weburl",model.getUrl() +
                                "?lang="+ SPUtil.getString("key.lang","US")+"&userid="+userid);
                        it.putExtra("webtitle", AccelLang.getString("lan_a119"));
                        startActivity(it);
					}
                }
            },pos + 1,tip.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Appended rather than set, so any text already in tv_tips stays in front of the tip.
            tv_tips.append(spannable);
            // LinkMovementMethod is required for the ClickableSpan to receive taps.
            tv_tips.setMovementMethod(LinkMovementMethod.getInstance());
        }

        tv_country = findViewById(R.id.tv_country);

        tv_back = findViewById(R.id.tv_back);
        tv_back.setText(AccelLang.getString("lan_a3"));
        tv_back.setOnClickListener(this);
        
        lv_country = findViewById(R.id.lv_country);
        
        sidebar = findViewById(R.id.sidebar);

		String dwCountry = SPUtil.getString("key.dwcountry","");
		String countryCode = SPUtil.getString("key.countrycode","");
		// Precedence: the stored country code wins, then the key.dwcountry value, then the lan_a61
		// placeholder text.
		if (TextUtils.isEmpty(countryCode)) {
			if (TextUtils.isEmpty(dwCountry)) {
				tv_country.setText(AccelLang.getString("lan_a61"));
			}else{
                tv_country.setText(VPNUtils.getCountry(this,dwCountry));
            }
		}else{
            // This must be set before loadCountry runs below, since loadCountry uses it to pick
            // the selected row.
            countryCityName =  VPNUtils.getCountry(this,countryCode);
            tv_country.setText(countryCityName);
        }

        letterData = new ArrayList<String>();
        data = new ArrayList<Country>();
        adapter = new SidebarCountryAdapter(this, data,letterData);
        
        lv_country.setAdapter(adapter);
		// The adapter already holds the data and letterData lists that loadCountry fills. The
		// sidebar is attached to the list only after the rows exist.
		loadCountry();
        sidebar.setListView(lv_country);
        
        lv_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Alert type 2 with the tapped position leads to chooseCountry once any
				// confirmation is accepted.
				showAlert(2,position);
			}
		});

		// 提示弹框.
		alertView = new AppAlertView(this);
		alertView.setCancelable(false);
	}

	private void loadCountry(){
        // The file lives at <filesDir>/lang/country.txt. Its lines are joined with no separator,
        // so the JSON must still parse when the line breaks are removed.
        String countryFilePath = getFilesDir()+ File.separator + "lang"+ File.separator+"country.txt";
        StringBuffer countryBuff = new StringBuffer();
        List<String> countryList = VPNUtils.readCountryFile(countryFilePath);
        for (String s :countryList){
            countryBuff.append(s);
        }

        try {
            // The file must hold an object with a "list" array whose entries have "name", "letter"
            // and "code". Bad JSON or a missing key throws here and skips adapter.resetData,
            // though rows added before the failure stay in data.
            JSONObject jsonObject = new JSONObject(countryBuff.toString());
            JSONArray array = jsonObject.getJSONArray("list");
            for (int i = 0 ;i < array.length() ;i++){
                Country country = new Country();
                JSONObject o = array.getJSONObject(i);
                String name = o.getString("name");
                String letter = o.getString("letter");
                country.setCountryName(name);
                country.setCountryCode(o.getString("code"));
                country.setPinyin(letter);
                // Matching is by display name, not by code. The match both scrolls the list to
                // index i and flags the country as selected.
                if(!countryCityName.isEmpty()) {
                    if (name.equals(countryCityName)) {
                        lv_country.setSelection(i);
                        country.setSelect(true);
                    }
                }
                // Distinct letters are kept in the order first seen; the letters A, A, B give [A,
                // B].
                if(!letterData.contains(letter)){
                    letterData.add(letter);
                }

                data.add(country);
            }
            adapter.resetData(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			Intent intent = new Intent();
			intent.putExtra("isDone", false);
			setResult(102, intent);
			finish();
			break;

		default:
			break;
		}
	}

	private void showAlert(final int alert,final int ...item){
		// Defaults mean a fresh install, with state false and accel true, skips the confirmation
		// and selects directly.
		boolean vpnState = SPUtil.getBoolean("key.vpnstate", false);
		boolean accel = SPUtil.getBoolean("key.accel", true);
		if (vpnState && !accel) {
			alertView.setTitle(AccelLang.getString("lan_a106"));
			alertView.setMessage(AccelLang.getString("lan_a105"));
			// Cancel only dismisses the alert, leaving the current choice and the screen
			// unchanged.
			alertView.setBtn_cancel(new View.OnClickListener() {
				@Override
				public void onClick(View v) {alertView.dismiss();}
			}, AccelLang.getString("lan_a39"));
			alertView.setBtn_ok(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (alert == 1) {
						i1Method();
					}else{
						// Only the list path passes alert 2 with a position, so item[0] exists
						// whenever chooseCountry is reached.
						chooseCountry(item[0]);
					}
				}
			}, AccelLang.getString("lan_a33"));
			alertView.show();
		}else{
			if (alert == 1) {
				i1Method();
			}else{
				chooseCountry(item[0]);
			}
		}
	}

	
	private void i1Method(){

	}
	
	private void chooseCountry(int position){
		// The position indexes the adapter's data and is also saved as key.countrypos.
		Country country = adapter.getItem(position);
		SPUtil.putString("key.countrycode", country.getCountryCode());
		SPUtil.putInt("key.countrypos", position);
		tv_country.setText(country.getCountryName());
		VPNUtils.copyFile(this,country.getCountryCode());

		Intent intent = new Intent();
        intent.putExtra("isDone", true);
        // The caller tells a selection apart from the back button by isDone, since both use result
        // code 102.
        setResult(102, intent);
		finish();
	}
}
