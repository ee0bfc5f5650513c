/*
 * Lists Country rows under alphabet headers through SectionIndexer. letterData is the ordered list
 * of header letters, and each country's getPinyin value must equal one of them exactly. A row
 * shows a header when it is the first row whose pinyin matches its section's letter, and row 0
 * shows "#" when no country matches the first letter. Both lookups scan linearly, so each bind
 * walks up to the whole list and the whole letter list.
 */
package com.green.booster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.domain.Country;

import java.util.ArrayList;
import java.util.List;

public class SidebarCountryAdapter extends BaseAdapter implements SectionIndexer {

    private Context ctx;
    private List<Country> listData;
    /**
     * Created empty in the constructor; no method here reads or changes it.
     */
    private List<Country> queryData;
    private List<String> letterData;

    public SidebarCountryAdapter(Context ctx, List<Country> listData, List<String> letterData) {
        super();
        this.ctx = ctx;
        this.listData = listData;
        this.queryData = new ArrayList<Country>();
        this.letterData = letterData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Country getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.lv_item_sidebar_country, null);
            holder.tv_countryName = convertView.findViewById(R.id.tv_name);
            holder.iv_select = convertView.findViewById(R.id.iv_duigou);
            holder.fl_header = convertView.findViewById(R.id.fl_header);
            holder.tv_header = convertView.findViewById(R.id.tv_header);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Country c= listData.get(position);
        // Example: letters ["A","B"] and row pinyins ["#","B","B"]. No row matches "A", so row 0
        // gets "#". Row 1 maps to section 1, whose first row is 1, so it shows "B". Row 2 also
        // maps to section 1, but that section's first row is 1, so its header is hidden.
        if(position==0 && getPositionForSection(position)==-1){//'#'需要显示
            holder.fl_header.setVisibility(View.VISIBLE);
            holder.tv_header.setText("#");
        }else if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.fl_header.setVisibility(View.VISIBLE);
            holder.tv_header.setText(letterData.get(getSectionForPosition(position)));
        } else {
            holder.fl_header.setVisibility(View.GONE);
        }
        holder.tv_countryName.setText(c.getCountryName());
        // The check mark follows each Country's own isSelect flag, set outside this adapter.
        if(c.isSelect()){
            holder.iv_select.setVisibility(View.VISIBLE);
        }else{
            holder.iv_select.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    public List<String> getLetter() {
        return letterData;
    }


    /**
     * Only the countries are swapped; letterData stays, so the new list must use the same letters.
     */
    public void resetData(List<Country> data) {
        this.listData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getPositionForSection(int section) {
        // Throws if section is outside letterData, which includes any call when letterData is
        // empty.
        String letter = letterData.get(section);
        for (int i = 0; i < listData.size(); i++) {
            String pinyin = listData.get(i).getPinyin();//取得字母
            if (pinyin.equals(letter)) {
                return i;
            }
        }
        // -1 means no country starts this section; getView relies on it for the "#" header.
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        String pinyin = listData.get(position).getPinyin();
        for (int i = 0; i < letterData.size(); i++) {
            if (pinyin.equals(letterData.get(i))) {
                return i;
            }
        }

        // A pinyin that matches no letter falls into section 0, so such a row shows letterData[0]
        // as a header only if it happens to be that section's first row.
        return 0;
    }

    private class ViewHolder {
        TextView tv_countryName;
        ImageView iv_select;
        FrameLayout fl_header;
        TextView tv_header;

    }
}
