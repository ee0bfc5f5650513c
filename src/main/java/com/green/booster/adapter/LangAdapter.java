/*
 * Lists LangModel entries for a language picker and marks the row whose getLangKey equals the
 * key.lang value from SPUtil with the selected icon, white text and selected background. Other
 * rows show their bitmap if one is set, else their ivId resource, in blue on the normal
 * background. Rows are recycled through a LangHolder kept in each view's tag.
 */
package com.green.booster.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.domain.LangModel;
import com.green.booster.netlib.AccelInit;
import com.green.booster.netlib.util.SPUtil;

import java.util.List;

public class LangAdapter extends BaseAdapter {

    private List<LangModel> data;
    private LayoutInflater inflater;
    private Context context;

    public LangAdapter(List<LangModel> data) {
        this.data = data;
        // The context comes from AccelInit rather than a parameter, so AccelInit must already hold
        // one when the adapter is built.
        context = AccelInit.getContext();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return data == null ? 0 : data.size();
    }

    @Override
    public LangModel getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LangHolder langHolder = null;
        if (convertView == null) {
            langHolder = new LangHolder();
            convertView = inflater.inflate(R.layout.lv_item_language, null);
            langHolder.fl_root = convertView.findViewById(R.id.fl_root);
            langHolder.iv_left = convertView.findViewById(R.id.iv_left);
            langHolder.tv_langname = convertView.findViewById(R.id.tv_lang);
            convertView.setTag(langHolder);
        } else {
            langHolder = (LangHolder) convertView.getTag();
        }

        LangModel lang = getItem(position);
        langHolder.tv_langname.setText(lang.getLangName());

        // The stored key is read on every bind, so a language change shows after
        // notifyDataSetChanged without rebuilding the adapter.
        String langKey = SPUtil.getString("key.lang");

        if (lang.getLangKey().equals(langKey)) {
            langHolder.iv_left.setImageResource(R.drawable.ic_switchlanguage_select);
            langHolder.tv_langname.setTextColor(Color.parseColor("#ffffff"));
            langHolder.fl_root.setBackgroundResource(R.drawable.button_switchlanguage_selected);
        } else {
            if (lang.getBitmap() == null) {
                langHolder.iv_left.setImageResource(lang.getIvId());
                langHolder.tv_langname.setTextColor(Color.parseColor("#0c96e7"));
            } else {
                langHolder.iv_left.setImageResource(0);
                langHolder.iv_left.setImageDrawable(lang.getBitmap());
                langHolder.tv_langname.setTextColor(Color.parseColor("#0c96e7"));
            }
           // Both non-selected branches share the normal background, so a recycled selected row is
           // fully reset.
           langHolder.fl_root.setBackgroundResource(R.drawable.button_switchlanguage_normal);
        }

        return convertView;
    }

    private class LangHolder {
        private TextView tv_langname;
        private ImageView iv_left;
        private FrameLayout fl_root;

    }

}
