/*
 * Binds XianLu lines to list rows with a name, a ping text and a selection state. A row counts as
 * selected when its id equals the key.xianluid value, read from SPUtil with an empty default on
 * every bind. The delay value chooses the ping text, and getPingColor sets its color.
 */
package com.green.booster.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.netlib.model.XianLu;
import com.green.booster.netlib.util.IUtils;
import com.green.booster.netlib.util.SPUtil;

import java.util.List;

public class XianluAdapter extends BaseAdapter {
	private Context context;
	private List<XianLu> data;
	private LayoutInflater inflater;

	public XianluAdapter(Context context, List<XianLu> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public XianLu getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lv_item_xianlu, null);
			holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_ping = convertView.findViewById(R.id.tv_ping);
            holder.rl_root = convertView.findViewById(R.id.rl_xianlu_root);
            holder.iv_select = convertView.findViewById(R.id.iv_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		XianLu xianLu = getItem(position);
		int delay = xianLu.getDelay();
        //设置线路名称
        try {
            // If localizing the name throws, the exception is swallowed and a recycled row keeps
            // the name it showed before.
            holder.tv_name.setText(IUtils.getValWithLanguage(xianLu.getName()));
        } catch (Exception e) {

        }
        // Read per row, so the highlight follows the stored id after notifyDataSetChanged.
        String nowId = SPUtil.getString("key.xianluid", "");

        if (nowId.equals(xianLu.getId())) {//如果id和当前选中一样，说明被选中了
			holder.rl_root.setBackgroundResource(R.color.xl_selected);
			holder.tv_name.setTextColor(Color.parseColor("#0ABB4A"));
			holder.iv_select.setBackgroundResource(R.drawable.ic_xianlu_select);
		} else {
			holder.rl_root.setBackgroundResource(R.color.xl_unselected);
			holder.tv_name.setTextColor(Color.parseColor("#333333"));
			holder.iv_select.setBackgroundResource(R.drawable.ic_quan);
		}

		// getPingColor must return a string that Color.parseColor accepts, or parseColor throws
		// IllegalArgumentException.
		holder.tv_ping.setTextColor(Color.parseColor(xianLu.getPingColor()));

		// 0 shows "ping..", -1 shows nothing, and any other value such as 85 shows "85ms".
		if (delay == 0) {
            holder.tv_ping.setText("ping..");
		} else if (delay == -1) {
			holder.tv_ping.setText("");
		} else {
			holder.tv_ping.setText(xianLu.getDelay() + "ms");
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_name;
		private TextView tv_ping;
		private RelativeLayout rl_root;
		private ImageView iv_select;
	}

}
