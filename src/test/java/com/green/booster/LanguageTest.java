/*
 * Robolectric tests of the language pack and route downloads and of switching the language, run
 * from splash to home against the test server. openHomeUntilThePackLands puts a one-language list
 * on disk, opens home and its language dialog, and waits until the pack from the server grows the
 * list to seven entries. checkLang runs one ILang check through ScheduleFactory and returns its
 * outcome. The tests check that downloads are gated by md5, that a pack that could not be written
 * is fetched again, and what picking a language does in the dialog and on SwitchLanguageActivity.
 */
package com.green.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.green.booster.activity.HomeActivity;
import com.green.booster.activity.SwitchLanguageActivity;
import com.green.booster.domain.LangModel;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.factory.ScheduleFactory;
import com.green.booster.netlib.http.lang.ILang;
import com.green.booster.netlib.http.lang.LangCallBack;
import com.green.booster.netlib.http.route.IRoute;
import com.green.booster.netlib.util.SPUtil;
import com.green.booster.widget.SwitchLanguageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Language pack and route downloads, and switching the language. */
public class LanguageTest extends Robo {

    private static String read(File f) throws Exception {
        return Files.readString(f.toPath());
    }

    /** Home over a one-language list on disk; returns its language list once the downloaded pack has refreshed it. */
    private ListView openHomeUntilThePackLands() throws Exception {
        new File(app.getFilesDir(), "lang").mkdirs();
        // The list on disk names only US, so a count of seven proves that the downloaded pack
        // replaced it.
        Files.writeString(new File(app.getFilesDir(), "lang/langconfig.txt").toPath(), "[{\"langkey\":\"US\",\"langname\":\"English\",\"includes\":\"US\"}]");
        ListView list = langList(home(splash()));
        waitFor("language pack", 20, () -> list.getAdapter().getCount() == 7);
        return list;
    }

    private ListView langList(HomeActivity home) {
        home.findViewById(R.id.btn_lang).performClick();
        // The list is taken from the latest dialog, so this call must come after the click that
        // shows it.
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_language);
    }

    /** The language pack check as the home screen schedules it; answers whether a pack was unpacked, or the failure. */
    private static Object checkLang() {
        // The callback may run on another thread; a Boolean result and a String failure are told
        // apart by their type.
        AtomicReference<Object> got = new AtomicReference<>();
        ScheduleFactory.createSchedule(new ILang(new LangCallBack() {
            public void langResult(boolean updated) { got.set(updated); }
            public void requestFailed(String msg) { got.set(msg); }
        }));
        waitFor("language check", 10, () -> got.get() != null);
        return got.get();
    }

    @Test
    public void packAndRoutesDownloadOnlyWhenTheirMd5Changes() throws Exception {
        File files = app.getFilesDir();
        ListView list = openHomeUntilThePackLands();
        // Waits until the route md5 has been stored.
        waitFor("routes", 20, () -> !SPUtil.getString("key.aroutemd5").isEmpty());
        assertEquals("简体中文", ((LangModel) list.getAdapter().getItem(1)).getLangName());
        // The unpacked CN pack matches the bundled raw lang_cn.json, and route/cn.txt matches the
        // raw route_cn.txt.
        assertEquals(Files.readString(Path.of("src/main/res/raw/lang_cn.json")), read(new File(files, "lang/cn/cn.txt")));
        assertEquals(Files.readString(Path.of("src/main/res/raw/route_cn.txt")), read(new File(files, "route/cn.txt")));
        // No md5 is stored before the first check, so it sends an empty one.
        assertEquals("", server.requests("yuyanbao").get(0).getString("md5"));

        // same md5 on the next check: nothing is fetched again
        int routes = server.requests("route").size();
        // The route check is scheduled directly, next to the language check.
        ScheduleFactory.createSchedule(new IRoute());
        assertEquals(false, checkLang());
        List<JSONObject> asked = server.requests("yuyanbao");
        // The second check sends the stored md5, and the server answers that nothing changed,
        // which comes back as false.
        assertEquals(SPUtil.getString("key.langmd5"), asked.get(asked.size() - 1).getString("md5"));
        waitFor("route check", 10, () -> server.requests("route").size() > routes);
        // The sleep gives any late download time to arrive before the counts are read.
        Thread.sleep(300);
        assertEquals(1, server.requests("files/lang.zip").size());
        assertEquals(1, server.requests("files/route.zip").size());

        // a new pack on the server changes its md5; one that cannot be written whole is fetched again
        server.settings().put("langversion", "2");
        File version = new File(files, "lang/version.txt");
        version.delete();
        // A directory in place of version.txt makes unpacking fail, and checkLang reports that
        // with the network error text.
        version.mkdir();
        assertEquals("Network error, please try again", checkLang());
        version.delete();
        // The failed attempt left the md5 unchanged, so the next check downloads the pack again
        // and unpacks it.
        assertEquals(true, checkLang());
        // Three downloads: the first one, the failed one, and the retry.
        assertEquals(3, server.requests("files/lang.zip").size());
        // version.txt now holds the server's langversion.
        assertEquals("2", read(version));
    }

    @Test
    public void languageDialogLoadsThePackAndHomeRereadsItsTexts() throws Exception {
        ListView list = openHomeUntilThePackLands();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("CN", ((LangModel) list.getAdapter().getItem(1)).getLangKey());
        // Row 1 is CN; the click saves the key, closes the dialog and makes home reread its texts.
        list.performItemClick(list, 1, 1);
        assertEquals("CN", SPUtil.getString("key.lang"));
        assertFalse(dialog.isShowing());
        assertEquals("语言", ((TextView) home.findViewById(R.id.btn_lang)).getText().toString());
        assertEquals("线路", ((TextView) home.findViewById(R.id.btn_line)).getText().toString());
        // The switch is also reported to the server, through changewords, with the new language
        // code.
        waitFor("changewords", 10, () -> !server.requests("changewords").isEmpty());
        assertEquals("CN", server.requests("changewords").get(0).getString("lang"));

        // a broken pack is refused and the dialog stays open in the current language
        new File(app.getFilesDir(), "lang/hk").mkdirs();
        // Truncated JSON, so the hk pack cannot be parsed.
        Files.writeString(new File(app.getFilesDir(), "lang/hk/hk.txt").toPath(), "{\"lan_a41\": ");
        list = langList(home);
        dialog = ShadowDialog.getLatestDialog();
        // The click fails: the toast is in the current language, key.lang and the dialog stay as
        // they were, and AccelLang still answers from the CN pack.
        list.performItemClick(list, 2, 2);
        assertEquals("语言切换失败", ShadowToast.getTextOfLatestToast());
        assertEquals("CN", SPUtil.getString("key.lang"));
        assertTrue(dialog.isShowing());
        assertEquals("语言", AccelLang.getString("lan_a41"));

        // a new list replaces the one the dialog was built with
        SwitchLanguageView view = new SwitchLanguageView(home, new ArrayList<>());
        view.setData(List.of(new LangModel()));
        assertEquals(1, ((ListView) view.findViewById(R.id.lv_language)).getAdapter().getCount());
    }

    @Test
    public void switchLanguageScreenSavesChineseAndReloadsThePack() throws Exception {
        // Only changewords is in the model list, pointing at the test server.
        SPUtil.putString("key.allurl", "{\"changewords\":{\"url\":\"" + server.url("changewords") + "\",\"timeout\":5,\"refreshtime\":0}}");
        SwitchLanguageActivity screen = Robolectric.buildActivity(SwitchLanguageActivity.class).setup().get();
        // The screen opens with the English row ticked and an English title.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_enchoice).getVisibility());
        assertEquals("Language", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // Clicking the simplified row saves CN, moves the tick, reloads the pack so the title and
        // AccelLang texts change, and finishes the screen.
        screen.findViewById(R.id.rl_jianti).performClick();
        assertEquals("CN", SPUtil.getString("key.lang"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_jiantichoice).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_enchoice).getVisibility());
        assertEquals("语言", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("线路", AccelLang.getString("lan_a29"));
        assertTrue(screen.isFinishing());
        waitFor("changewords", 10, () -> !server.requests("changewords").isEmpty());
        assertEquals("CN", server.requests("changewords").get(0).getString("lang"));
    }
}
