/*
 * Language picker dialog whose list shows LangModel rows through LangAdapter. Tapping a row shows
 * a non-cancelable Loading dialog and asks AccelLang to switch to that row's key. The result
 * reaches initLangInterface, which on success saves the key under key.lang, posts a ClassEvent
 * with msg go on the default EventBus, schedules an IChangeLang task and closes the picker; on
 * failure it passes the localized set_lang_failed text to T.showLong and leaves the picker open.
 * Labels come from AccelLang and are refreshed on show and on each pick.
 */
package com.green.booster.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.green.booster.R;
import com.green.booster.adapter.LangAdapter;
import com.green.booster.domain.LangModel;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.factory.ScheduleFactory;
import com.green.booster.netlib.http.changelang.IChangeLang;
import com.green.booster.netlib.ui.widget.Loading;
import com.green.booster.netlib.util.ClassEvent;
import com.green.booster.netlib.util.ILog;
import com.green.booster.netlib.util.SPUtil;
import com.green.booster.netlib.util.T;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SwitchLanguageView extends Dialog {
    /**
     * Key of the last tapped language; the callback saves this value, so it is set before
     * switchLanguage runs.
     */
    private String selectLang;
    private boolean cancelable = true;
    private TextView tv_language_ms;
    private TextView tv_language_title;
    private ImageView iv_close;
    private ListView lv_lang;
    private List<LangModel> langData;
    private LangAdapter langAdapter;

    private Context mContext;
    private Loading mLoading;

    public SwitchLanguageView(Context context, List<LangModel> list) {
        super(context, R.style.loading_dialog);
        this.mContext = context;
        langData = list;
        langAdapter = new LangAdapter(langData);

        // Created before init, because the item click handler and dismiss both use it.
        mLoading = new Loading(mContext);
        mLoading.setCancelable(false);
        mLoading.setMessage("");
        init();
    }

    private void init() {
        View v = View.inflate(getContext(), R.layout.layout_dialog_switchlanguage, null);
        setContentView(v);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cancelable)
                    dismiss();
            }
        });

        tv_language_ms = findViewById(R.id.tv_language_ms);
        tv_language_title = findViewById(R.id.tv_language_title);
        iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        lv_lang = findViewById(R.id.lv_language);
        lv_lang.setAdapter(langAdapter);
        lv_lang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                LangModel langModel = langAdapter.getItem(position);
                // Refreshes the labels from AccelLang before the request starts.
                withShow();
                mLoading.show();
                selectLang = langModel.getLangKey();
                switchLanguage();
            }
        });


        getWindow().setWindowAnimations(R.style.DialogInAnimation);
    }


    @Override
    public void dismiss() {
        // Also closes the loading dialog, so it never outlives the picker, whether the picker is
        // closed by the close icon, a tap on the root view or a successful switch.
        super.dismiss();
        mLoading.dismiss();
    }

    @Override
    public void setCancelable(boolean flag) {
        cancelable = flag;
        super.setCancelable(flag);
    }

    /**
     * Titles are ignored, and setTitle(int) ends here too; both labels are set from AccelLang in
     * withShow instead.
     */
    @Override
    public void setTitle(CharSequence title) {
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    @Override
    public void show() {
        super.show();
        withShow();
    }




    /**
     * The adapter holds the list it was built from, so a new list gets a new adapter.
     */
    public void setData(List<LangModel> list){
        langData = list;
        langAdapter = new LangAdapter(langData);
        // lv_lang already exists from the constructor's init, so this can be called before show.
        lv_lang.setAdapter(langAdapter);
    }

    private void withShow() {
        tv_language_ms.setText(AccelLang.getString("choice_language_ms"));
        tv_language_title.setText(AccelLang.getString("choice_language_title"));
    }

    private void switchLanguage() {
        ILog.e("SwitchLanguage", selectLang);
        AccelLang.getInstance().setLang(selectLang, initLangInterface);
    }


    private AccelLang.InitLangInterface initLangInterface = new AccelLang.InitLangInterface() {
        @Override
        public void setLangResult(boolean success) {
            // Runs for both outcomes, so the loading dialog closes even when the switch fails.
            mLoading.dismiss();
            if (success) {
                // Saved only on success, so a failed switch leaves the stored key unchanged.
                SPUtil.putString("key.lang", selectLang);
                ClassEvent event = new ClassEvent();
                event.msg = "go";
                EventBus.getDefault().post(event);
                ScheduleFactory.createSchedule(new IChangeLang());
                dismiss();
            } else {
                String msg = AccelLang.getString("set_lang_failed");
                T.showLong(mContext, msg);
            }
        }
    };
}
