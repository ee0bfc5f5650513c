/*
 * Builds a screen of line tabs from a server reply. success parses a JSON list of types, each
 * holding its own list of lines, into XianLu models grouped by type name in Constant.xianluMap,
 * and adds one inflated bottom-bar button per type to ll_sege. Tabs and the ViewPager stay in step
 * both ways: a tab click sets the pager item to the button's id, which equals its index, and a
 * page change recolors the tabs and scrolls the strip. The chosen index is saved under
 * key.xianlupos and restored as the first page on the next load. success uses inflate, ll_sege,
 * viewPager and manager, so initViews must have run first.
 */
package com.green.booster.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.constant.Constant;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.model.XianLu;
import com.green.booster.netlib.ui.activity.IXianluActivity;
import com.green.booster.netlib.util.DensityUtil;
import com.green.booster.netlib.util.IUtils;
import com.green.booster.netlib.util.SPUtil;
import com.green.booster.widget.Manager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线路界面
 *
 */
public class XianluActivity extends IXianluActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private LayoutInflater inflate;
    private TextView tv_title;
    private HorizontalScrollView mHorizontalScrollView;
    private Manager manager;
    private ViewPager viewPager;

    private TextView tv_back;
    private ImageView iv_right; //右侧按钮
    private int screenWidth;
    private LinearLayout ll_sege;
    private String[] array; //线路类型名称列表
    private RelativeLayout[] arrBtn;//底部按钮
    private TextView[] arrTxt; //底部按钮文字
    private View[] arrLine; //底部按钮下划线

    int color_selected = R.color.tab_xianlu_selected; //底部按钮选中
    int color_unselected = R.color.tab_xianlu_unselected;//  默认

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id is stored before super.onCreate, so it is already set when the base
        // onCreate runs.
        super.setLayoutId(R.layout.activity_xianlu);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        inflate = LayoutInflater.from(this);
        // Cached once and used by scrollTo to center a tab.
        screenWidth = DensityUtil.getScreenWidth();
        tv_back = findViewById(R.id.tv_back);
        tv_back.setText(AccelLang.getString("lan_a3"));
        tv_back.setOnClickListener(this);

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(AccelLang.getString("lan_a29"));


        iv_right = findViewById(R.id.iv_right);
        iv_right.setOnClickListener(this);

        mHorizontalScrollView = findViewById(R.id.horizontalScrollView);

        ll_sege = findViewById(R.id.id_ly_bottombar);


        viewPager = findViewById(R.id.vp);
        // Kept for initData, which only runs after success has filled array and the map.
        manager = new Manager(this);
    }


    /**
     * 设置滑动页面内容
     */
    private void initData() {
        // Only called from success after the type loop, because array and Constant.xianluMap must
        // already hold every type.
        manager.initData(viewPager, Constant.xianluMap, array);
    }

    /**
     * 设置监听器
     */
    private void initListener() {
        // Needs arrBtn filled by success. Each button's id was set to its index, so v.getId() is
        // also the page number.
        for (int i = 0; i < arrBtn.length; i++) {
            arrBtn[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(v.getId());
                    scrollTo(v);
                }
            });
        }

        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Worked example: screenWidth 1080, button width 200 and left 900 give x = 440 and dx = 460,
     * so the button's left edge lands at 900 - 460 = 440 and the button sits centered.
     */
    private void scrollTo(View v) {
        // 使菜单居中时其左边到屏幕左边的距离
        int x = (screenWidth - v.getWidth()) / 2;

        // 当前菜单左边的位置
        int left = v.getLeft();

        int dx = left - x;

        mHorizontalScrollView.smoothScrollTo(dx, 0);
    }

    /**
     * 设置底部按钮的选中状态
     */
    public void setColor(int position) {
        // Every tab is reset first, so only one stays highlighted. The underline is reset to
        // white, not to the unselected color.
        for (int i = 0; i < arrBtn.length; i++) {
            arrLine[i].setBackgroundColor(Color.WHITE);
            arrTxt[i].setTextColor(getResources().getColor(color_unselected));
        }

        // An out-of-range position, for example a saved index from a longer tab list, leaves all
        // tabs unselected and is not saved.
        if (position < arrBtn.length) {
            arrLine[position].setBackgroundColor(getResources().getColor(color_selected));
            arrTxt[position].setTextColor(getResources().getColor(color_selected));
            // Saving here means clicks, swipes and the restore in success all persist the
            // position.
            SPUtil.putInt("key.xianlupos", position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setColor(position);
        // Assumes position is within arrBtn, which holds while the pager has one page per tab.
        scrollTo(arrBtn[position]);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 接口获得数据成功行为
     */
    @Override
    protected void success(final String result) {
        // All parsing and view work is posted with runOnUiThread, so views are touched on the UI
        // thread whatever thread calls success.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(result);

                    // getString throws JSONException if msg is missing, which ends the whole run
                    // in the catch below before any tab is built.
                    SPUtil.putString("key.xianlutips", json.getString("msg"));
                    JSONArray types = json.getJSONArray("list");

                    //获取当前设置语言（国家码）
                    String langTag = SPUtil.getString("key.countrycode", "CN");

                    //线路类型名称列表
                    array = new String[types.length()];
                    // The three view arrays are parallel to array: index i of each belongs to the
                    // same type and the same page.
                    arrBtn = new RelativeLayout[array.length]; //按钮列表
                    arrTxt = new TextView[array.length];//文字标签列表
                    arrLine = new View[array.length];

                    for (int i = 0; i < array.length; i++) {
                        JSONObject type = types.getJSONObject(i);
                        // The tab shows the localized name, while each model keeps the raw name
                        // through setTypeName below.
                        array[i] = IUtils.getValWithLanguage(type.getString("name"));

                        JSONArray lines = type.getJSONArray("list");
                        List<XianLu> lists = new ArrayList<XianLu>();

                        //对单个类型的线路进行处理
                        int specialCount = 0;
                        for (int k = 0; k < lines.length(); k++) {
                            JSONObject line = lines.getJSONObject(k);
                            XianLu model = new XianLu();
                            //确认是否为当前语言设置支持的线路 ？特殊线路       ： 普通线路
                            if (((line.has("guojia") && line.getString("guojia").indexOf(langTag) > -1) || !line.has("guojia"))) {
                                model.setTypeName(type.getString("name"));
                                // Lines with an empty ip or port are skipped entirely, so a type
                                // can end up with an empty list.
                                if (!TextUtils.isEmpty(line.getString("ip")) && !TextUtils.isEmpty(line.getString("port"))) {
                                    model.setIp(line.getString("ip"));
                                    // Only the first comma-separated port is used, so "443,8443"
                                    // gives 443. A non-numeric value throws NumberFormatException,
                                    // which the JSONException catch does not handle.
                                    model.setPort(Integer.parseInt(line.getString("port").split(",")[0]));
                                    model.setIptype(line.getInt("multi_ip"));
                                    model.setId(line.getString("id"));
                                    model.setName(line.getString("name"));
                                    model.setDelay(0);
                                    model.setCanuse(line.getInt("canuse"));
                                    model.setIp(line.getString("ip"));

                                    if (line.has("guojia")) {
                                        // Country-specific lines go ahead of general ones in
                                        // arrival order, since specialCount counts how many have
                                        // been placed at the front.
                                        lists.add(specialCount, model);//特殊线路放在前面
                                        specialCount++;
                                    } else {
                                        lists.add(model);
                                    }
                                }
                            }
                        }

                        // If a name is already in the map, for example after an earlier call of
                        // success or when two types share a display name, the first stored list
                        // stays and this one is discarded.
                        if (!Constant.xianluMap.containsKey(array[i])) {
                            Constant.xianluMap.put(array[i], lists);
                        }


                        RelativeLayout button_item = (RelativeLayout) inflate.inflate(R.layout.item_button, null);
                        // The id is the index that the click listener passes to setCurrentItem.
                        button_item.setId(i);
                        //获取线路类型的文字标签
                        TextView tv = button_item.findViewById(R.id.tv);

                        View v_line = button_item.findViewById(R.id.v_line);
                        arrLine[i] = v_line;
                        arrBtn[i] = button_item;
                        arrTxt[i] = tv;
                        arrTxt[i].setText(array[i]);
                        // Buttons are appended in loop order, so the strip's order matches array
                        // and the pager pages.
                        ll_sege.addView(button_item);
                    }


                    //初始化在viewpager中显示的界面
                    initData();

                    // Registered only after arrBtn is filled, since initListener walks that array.
                    initListener();

                    // Defaults to the first tab when nothing was saved. setColor guards against a
                    // saved index beyond the new tab count.
                    final int pos = SPUtil.getInt("key.xianlupos", 0);

                    viewPager.setCurrentItem(pos);
                    setColor(pos);


                    //延迟10ms后滚动到选中的按钮
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The short delay lets the new buttons be laid out first; before
                            // layout, getWidth and getLeft return 0 and scrollTo would compute a
                            // wrong offset. The bounds check covers a saved index larger than the
                            // current tab count.
                            if (pos < arrBtn.length) {
                                scrollTo(arrBtn[pos]);
                            }

                        }
                    }, 10);

                } catch (JSONException e) {
                    // On a parse error the rest of the run is skipped; any buttons already added
                    // to ll_sege stay on screen.
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // tv_back and iv_right both use this listener. Only tv_back has a case, and it closes the
        // screen.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;

            default:
                break;
        }
    }
}
