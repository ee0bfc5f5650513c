/*
 * Shows Taocan packs as grid cells and reports the chosen pack to a ChoicePackInterface. Until the
 * user taps a cell, selected is -1, every hot pack (isHot 1) is drawn highlighted, and that pack
 * is passed to choicePack each time its cell is bound. After a tap, selected holds that position,
 * only that cell is highlighted, and choicePack receives the tapped model. Coloring goes through
 * notifyState, which works on the shared holder field, so it affects only the row that getView is
 * binding at that moment.
 */
package com.green.booster.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.domain.Taocan;
import com.green.booster.impl.ChoicePackInterface;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.util.IUtils;

import java.util.List;

public class PackAdapterNew extends BaseAdapter {
    private Context context;
    private List<Taocan> data;
    private LayoutInflater inflater;
    private ChoicePackInterface packInterface;
    private RelativeLayout.LayoutParams lp;
    /**
     * -1 means no cell has been tapped yet. It is set only by the click listener and never reset,
     * including by setData.
     */
    private int selected = -1;
    /**
     * Shared across rows and reassigned on every getView, so notifyState must only be called after
     * getView has set it for the current row.
     */
    private ViewHolder holder = null;

    public PackAdapterNew(Context context, List<Taocan> data, ChoicePackInterface packInterface) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
        this.packInterface = packInterface;

        // Zero margins with wrap-content size. It is applied to tv_packname only on normal rows.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        margin.setMargins(0, 0, 0, 0);
        lp = new RelativeLayout.LayoutParams(margin);

    }

    /**
     * selected is kept, so after a new list the same index stays highlighted even if it now holds
     * a different pack.
     */
    public void setData(List<Taocan> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // data must be non-null here and in getItem; unlike the other adapters, there is no null
        // check.
        return data.size();
    }

    @Override
    public Taocan getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static final int NORMAL = 0;
    private static final int HOT = 1;

    @Override
    public int getItemViewType(int position) {
        Taocan packBean = getItem(position);
        if (packBean.getIsHot() == 1) {
            return HOT;
        } else {
            return NORMAL;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;//热门 或普通
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gv_item_pack, null);
            holder = new ViewHolder();
            holder.ll_hot = convertView.findViewById(R.id.ll_hot);
            holder.tv_packprice = convertView.findViewById(R.id.tv_packprice);
            holder.tv_packdiscount = convertView.findViewById(R.id.tv_m2);
            holder.tv_m2 = convertView.findViewById(R.id.tv_m2);
            holder.v_line = convertView.findViewById(R.id.v_line);
            holder.tv_packname = convertView.findViewById(R.id.tv_packname);
            holder.tv_hot = convertView.findViewById(R.id.tv_hot);
            holder.ll_root = convertView.findViewById(R.id.ll_root);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Taocan model = getItem(position);
        holder.tv_hot.setText(AccelLang.getString("hot_taocan"));
        // The lan_a40 string is used as a format pattern, with the pack time as its argument.
        String packname = String.format(AccelLang.getString("lan_a40"), model.getPackTime());//套餐名称
        holder.tv_packname.setText(packname);
        holder.tv_packdiscount.setText(IUtils.getValWithLanguage(model.getPackDiscount()));
        holder.tv_packprice.setText("฿" + model.getPackPrice());

        if (model.getIsHot() == 1) {
            holder.ll_hot.setVisibility(View.VISIBLE);
            // This call is overridden by the later notifyState below, which decides the final
            // colors.
            notifyState(true);
            // This runs on every bind of a hot cell while nothing has been tapped, so choicePack
            // can be called many times. With two hot packs, the one bound last is the one reported
            // last.
            if (selected < 0)
                packInterface.choicePack(model);
        } else {
            holder.ll_hot.setVisibility(View.GONE);
            holder.tv_packname.setLayoutParams(lp);
            notifyState(false);
        }


        // isSave is compared as the string "1"; that value gives an orange discount, any other
        // value grey.
        if (model.getIsSave().equals("1")) {
            holder.tv_packdiscount.setTextColor(Color.parseColor("#FD902E"));
        } else {
            holder.tv_packdiscount.setTextColor(Color.parseColor("#cccccc"));
        }

        if (selected < 0) //尚未手动选择时，热门套餐为选中状态
            notifyState(model.getIsHot() == 1);
        else {
            // After a tap, a hot pack at another position is drawn normal.
            notifyState(position == selected);
        }

        holder.ll_root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // selected is set before the redraw, so the full redraw clears the previous
                // highlight, and only then is the model reported.
                selected = position;
                notifyDataSetChanged();
                packInterface.choicePack(model);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        LinearLayout ll_hot;
        TextView tv_packname;
        TextView tv_packprice;
        TextView tv_packdiscount;
        TextView tv_m2;
        LinearLayout ll_root;
        TextView tv_hot;
        View v_line;
    }

    /**
     * Applies one of two fixed color sets to the current holder.
     */
    private void notifyState(boolean highlighted) {
        if (highlighted) {
            holder.ll_root.setBackgroundResource(R.drawable.pack_selected);
            holder.tv_packname.setTextColor(Color.parseColor("#FA3F2D"));
            holder.tv_packprice.setTextColor(Color.parseColor("#FA3F2D"));
            holder.v_line.setBackgroundColor(Color.parseColor("#EEDCDA"));
        } else {
            holder.ll_root.setBackgroundResource(R.drawable.pack_normal);
            holder.tv_packname.setTextColor(Color.parseColor("#333333"));
            holder.tv_packprice.setTextColor(Color.parseColor("#FD902E"));
            holder.v_line.setBackgroundColor(Color.parseColor("#cdcdcd"));

        }
    }
}
