/*
 * Shows one list of XianLu entries passed in through the fragment arguments, measures a delay for
 * each entry in turn, and lets the user pick one. The delays are measured in a chain: beginPing
 * takes the entry at _index, startPingIP runs pingIP on a new thread, and donePing stores the
 * result on the UI thread, advances _index and schedules the next beginPing after a wait equal to
 * the measured delay. Choosing an entry stores its id under key.xianluid and finishes the activity
 * with result 101. A dialog appears first when a connection is on or when the entry has canuse 1.
 */
package com.green.booster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.adapter.XianluAdapter;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.http.xianlu.ILine;
import com.green.booster.netlib.model.XianLu;
import com.green.booster.netlib.util.SPUtil;
import com.green.booster.widget.AppAlertView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * @Description 线路
 */
public class ItemFragment extends LazyLoadFragment implements View.OnClickListener{
    String TAG = "ItemFragment";
    private ListView lv_xianlu;
    private TextView emptyView;
    private List<XianLu> data;
    private String typename;
    private AppAlertView mAlertView;
    private String truePing = "1";   //1为拨测网络，0为随机延时
    /**
     * _index is the position of the entry being measured. totalCount is the list size taken in
     * initViews, and both are reset to 0 when the chain ends.
     */
    private int _index;
    private int totalCount;
    private Random random;
    private XianluAdapter adapter;
    private XianLu xianlu;
    /**
     * Static, so it is shared by every ItemFragment instance; onDestroy clears it.
     */
    static boolean isAdd = false;

    @Override
    protected int setContentView() {
        return R.layout.xianlu_item_layout;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        isAdd = false;
    }

    @Override
    protected void lazyLoad() {
        // One call starts the whole chain, because each step schedules the next.
        beginPing();
    }


    private void beginPing() {
        // At the end both counters go back to 0, so a later call does nothing until totalCount is
        // set again.
        if(_index < totalCount ) {
            XianLu line = data.get(_index);
            if (truePing.equals("0")) {
                int d = line.getDelay();
                // With no stored delay, a random value from 140 to 219 is used, since nextInt(80)
                // gives 0 to 79.
                if (d <= 0) {
                    d = random.nextInt(80) + 140;
                }
                donePing(d);

            } else if (truePing.equals("1")) {
                String ip = line.getIp();
                // Only entries whose delay is still 0 are pinged. Entries with a delay are skipped
                // by a direct recursive call, one level per skipped entry.
                if (line.getDelay() == 0) {
                    startPingIP(ip);
                }else {
                    _index ++;
                    beginPing();
                }
            }
        }else {
            _index = 0;
            totalCount = 0;
        }
    }

    private void ping(long time) {
        // new Handler() binds to the calling thread's looper. ping is called from donePing on the
        // UI thread, so beginPing runs there; for example, a 150 ms result means a 150 ms wait.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                beginPing();
            }
        }, time);
    }


    @Override
    protected void initViews(View view) {
        lv_xianlu = view.findViewById(R.id.lv_xianlu);

        emptyView = view.findViewById(R.id.tv_empty);
        lv_xianlu.setEmptyView(emptyView);

        data = new ArrayList<>();

        Bundle bundle = this.getArguments();
        typename = bundle.getString("typename");
        // The arguments must hold a parcelable list under data, and that list replaces the empty
        // one created just above.
        data = bundle.getParcelableArrayList("data");

        _index = 0;
        // totalCount is fixed here, so entries added to data later are not measured.
        totalCount = data.size();
        adapter = new XianluAdapter(getContext(),data);
        lv_xianlu.setAdapter(adapter);

        mAlertView = new AppAlertView(getActivity());
        mAlertView.setCancelable(false);
        lv_xianlu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a position equal to the list size, because no entry exists there.
                if (position == data.size()){
                    return;
                }
                xianlu = data.get(position);
                // The connection flag is read once per click, so the dialog's ok handler uses the
                // state as it was at the click.
                boolean isconnect = SPUtil.getBoolean("key.vpnstate", false);
                // An entry with canuse 1 is never chosen. Its dialog's ok button only disconnects,
                // and only when a connection is on and the current line from ILine.checkXianlu has
                // the same name.
                if (xianlu.getCanuse() == 1){
                    mAlertView.setTitle(AccelLang.getString("lan_a35"));
                    mAlertView.setMessage(AccelLang.getString("lan_a38"));
                    mAlertView.setBtn_cancel(null,"");
                    mAlertView.setBtn_ok(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            XianLu current = ILine.checkXianlu();
                            //如果当前线路在禁用列表中,则去掉关闭
                            String xianlu_name = "";

                            // xianlu_name stays empty when checkXianlu returns null, which avoids
                            // calling getName on null.
                            if(current != null){
                                xianlu_name = current.getName();
                            }
                            if(isconnect && xianlu_name.equals(xianlu.getName())){
                                Intent intent = new Intent();
                                intent.setAction("com.jzlibs.booster.action.disconnect");
                                getActivity().sendBroadcast(intent);
                                // Clears the stored flag right after the broadcast, without
                                // waiting for any confirmation.
                                SPUtil.putBoolean("key.vpnstate",false);
                            }

                            mAlertView.dismiss();
                        }
                    },AccelLang.getString("lan_a34"));
                    mAlertView.show();
                }else {
                    // While connected, switching needs confirmation, and both buttons route to
                    // onClick below with this fragment as the listener.
                    if (isconnect){
                        mAlertView.setBtn_cancel(ItemFragment.this, AccelLang.getString("lan_a39"));
                        mAlertView.setBtn_ok(ItemFragment.this,AccelLang.getString("lan_a33"));
                        mAlertView.setTitle(AccelLang.getString("lan_a36"));
                        mAlertView.setMessage(AccelLang.getString("lan_a37"));
                        mAlertView.show();
                    }else {
                        // When not connected, the choice is saved and the activity closes at once
                        // with result 101 and no Intent.
                        SPUtil.putString("key.xianluid",xianlu.getId());
                        getActivity().setResult(101);
                        getActivity().finish();

                    }
                }

            }
        });
        random = new Random();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_ok:
                // xianlu is the entry saved by the item click that opened this dialog.
                SPUtil.putString("key.xianluid",xianlu.getId());
                mAlertView.dismiss();
                Intent intent = new Intent();
                intent.setAction("com.jzlibs.booster.action.disconnect");
                getActivity().sendBroadcast(intent);
                Intent intent2=new Intent();
                // The connect extra sets this path apart from the not-connected one, which sends
                // result 101 with no data.
                intent2.putExtra("connect",true);
                getActivity().setResult(101,intent2);
                getActivity().finish();
                break;
            case R.id.tv_cancel:
                mAlertView.dismiss();
                break;
        }
    }



    //通过Ping ip 获取网络延迟
    public void startPingIP(final String ip){
        // The ping can block for up to its 4 second deadline, so it runs off the UI thread, and
        // donePing then posts back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int time = pingIP(ip);
                donePing(time);
            }
        }).start();
    }

    private void donePing(final int time ) {
        try {
            // If getActivity returns null, the outer catch absorbs the exception and the chain
            // stops without another beginPing.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // _index is read when the runnable runs on the UI thread, and only this
                        // chain advances it.
                        XianLu line = data.get(_index);
                        line.setDelay(time);
                        String color = "#1EB45A"; //绿色
                        // Delays above 230 ms are shown red and the rest green; for example, 231
                        // is red and 230 is green.
                        if (time > 230 ) {
                            color = "#FF4040";
                        }
                        line.setPingColor(color);
                        adapter.notifyDataSetChanged();
                        _index ++;
                        // Waits time ms before the next entry, then beginPing continues from the
                        // advanced _index.
                        ping(time);
                    }catch (Exception e){

                    }
                }
            });
        }catch (Exception e){

        }
    }


    public int pingIP(String ip) {
        int mtime;
        try{
            // the address is passed as a single argument so it cannot add options to the command
            Process process = Runtime.getRuntime().exec(new String[]{
                    "/system/bin/ping", "-c", "1", "-w", "4", "-s", "24", ip});
            // The command sends one packet (-c 1) of 24 data bytes (-s 24) with a 4 second
            // deadline (-w 4), and this stream is its output.
            InputStream input = process.getInputStream();
            String line;
            String cmdTime;
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            while ((line = in.readLine()) != null) {
                // Keeps only the first line with ms after position 0, for example "32 bytes from
                // ...: icmp_seq=1 ttl=53 time=41.2 ms".
                if (line.indexOf("ms") > 0) {
                    stringBuffer.append(line);
                    break;
                }
            }
            cmdTime = stringBuffer.toString();
            // Ends the ping and closes its streams once its reply line is read.
            process.destroy();

            // Takes the text after the last '=' and drops " ms", so time=41.2 ms gives 41.2, which
            // is truncated to 41.
            if (cmdTime.contains("=")) {
                mtime = (int) Float.parseFloat(cmdTime.substring(
                        cmdTime.lastIndexOf("=") + 1).replace(" ms", ""));

            }else {
                // With no reply line, for example on a timeout, a random 180 to 259 ms is used.
                mtime = random.nextInt(80)+180;
            }
        }catch(Exception e){
            // Any exception, such as ping failing to start or an unparsable number, gives a random
            // 60 to 119 ms.
            mtime = random.nextInt(60)+60;
        }

        return mtime;
    }
}
