/*
 * Robolectric tests of XianluActivity and CountryActivity, opened either from the signed-in home
 * against the test server or over a line list written straight into SPUtil. They check that lines
 * whose guojia names the stored country come first in reply order, that lines naming only other
 * countries are hidden, and that a line with canuse 1 brings a notice and is not saved. They also
 * check that picking a country saves its code, its position and its bundled route file, and
 * changes which lines are shown. firstPage waits for the first tab's fragment and returns its
 * list; line builds one line's JSON.
 */
package com.green.booster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.green.booster.activity.CountryActivity;
import com.green.booster.activity.WebActivity;
import com.green.booster.activity.XianluActivity;
import com.green.booster.adapter.SidebarCountryAdapter;
import com.green.booster.netlib.AccelLang;
import com.green.booster.netlib.model.XianLu;
import com.green.booster.netlib.util.SPUtil;
import com.green.booster.widget.Sidebar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The lines screen and the country screen, opened from the signed-in home. */
public class LinesCountryTest extends Robo {

    @Test
    public void linesScreenPutsCountryLinesFirstPingsAndSavesAUsableLine() {
        signIn();
        // Sign-in leaves CN stored as the country.
        assertEquals("CN", SPUtil.getString("key.countrycode"));
        XianluActivity lines = open(home, R.id.btn_line, XianluActivity.class);
        ViewGroup tabs = lines.findViewById(R.id.id_ly_bottombar);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Premium", ((TextView) tabs.getChildAt(1).findViewById(R.id.tv)).getText().toString());
        ListView list = firstPage(lines);
        assertEquals(4, list.getCount());
        assertEquals("104", ((XianLu) list.getItemAtPosition(0)).getId()); // guojia "CN,HK", last in the reply
        // Waits for a rendered first row whose ping text is a number of ms, which shows a ping has
        // come back.
        waitFor("first delay", 10, () -> list.getChildAt(0) != null
                && ((TextView) list.getChildAt(0).findViewById(R.id.tv_ping)).getText().toString().matches("\\d+ms"));

        list.performItemClick(list.getChildAt(3), 3, 3); // Singapore 1, canuse 1
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(AccelLang.getString("lan_a38"), ((TextView) notice.findViewById(R.id.tv_message)).getText().toString());
        notice.findViewById(R.id.tv_ok).performClick();
        // Dismissing the notice saves no line and leaves the screen open.
        assertEquals("", SPUtil.getString("key.xianluid"));
        assertFalse(lines.isFinishing());

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("104", SPUtil.getString("key.xianluid"));
        // A usable pick saves its id, returns result code 101 and finishes the screen.
        assertEquals(101, shadowOf(lines).getResultCode());
        assertTrue(lines.isFinishing());
        back(lines);
        // Back on home, the line label names the picked line.
        assertEquals("Lines: China Direct", ((TextView) home.findViewById(R.id.tv_line)).getText().toString());
    }

    @Test
    public void anotherCountryKeepsItsOwnLinesInOrderAndHidesTheRest() {
        SPUtil.putString("key.countrycode", "US");
        SPUtil.putString("key.xianlutxt", "{\"msg\":\"\",\"list\":[{\"name\":\"T\",\"list\":[" + line("1", null) + ","
                + line("2", "CN,HK") + "," + line("3", "US") + "," + line("4", "GB,US") + "]}]}");
        ListView list = firstPage(Robolectric.buildActivity(XianluActivity.class).setup().get());
        assertEquals(3, list.getCount());
        assertEquals("3", ((XianLu) list.getItemAtPosition(0)).getId());
        assertEquals("4", ((XianLu) list.getItemAtPosition(1)).getId());
        assertEquals("1", ((XianLu) list.getItemAtPosition(2)).getId());
    }

    @Test
    public void countryScreenTicksTheStoredCountryAndSavesTheChoiceWithItsRoute() throws Exception {
        signIn();
        waitFor("route files", 20, () -> !SPUtil.getString("key.aroutemd5").isEmpty());
        File route = new File(app.getFilesDir(), "route/jp.txt");
        route.delete(); // the downloaded routes are there; copyFile copies a missing one only
        assertEquals(4, firstPage(open(home, R.id.btn_line, XianluActivity.class)).getCount()); // CN's lines, kept
        CountryActivity countries = open(home, R.id.btn_country, CountryActivity.class);
        ListView list = countries.findViewById(R.id.lv_country);
        SidebarCountryAdapter adapter = (SidebarCountryAdapter) list.getAdapter();
        // CN is row 3 of the country list, and only its row shows the tick.
        assertEquals("CN", adapter.getItem(3).getCountryCode());
        assertEquals(View.VISIBLE, adapter.getView(3, null, list).findViewById(R.id.iv_duigou).getVisibility());
        assertEquals(View.GONE, adapter.getView(2, null, list).findViewById(R.id.iv_duigou).getVisibility());

        Sidebar sidebar = countries.findViewById(R.id.sidebar);
        int letters = adapter.getLetter().size(), i = adapter.getLetter().indexOf("I");
        // The touch lands in the middle of I's band, y = (i + 0.5) * height / letters; with 20
        // letters, a height of 400 and i = 8, y is 170, which Sidebar maps back to 170 / 400 * 20
        // = 8.5, so index 8.
        sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, (i + 0.5f) * sidebar.getHeight() / letters, 0));
        // The list's new position shows only after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, list.getFirstVisiblePosition()); // India, the first of four

        TextView tips = countries.findViewById(R.id.tv_country_tips);
        ((Spanned) tips.getText()).getSpans(0, tips.length(), ClickableSpan.class)[0].onClick(tips);
        Intent web = shadowOf(countries).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url("view_detail") + "?lang=US&userid=" + SPUtil.getString("key.userid"), web.getStringExtra("weburl"));

        // No row view is passed; row 11 is Japan.
        list.performItemClick(null, 11, 11);
        assertEquals("JP", SPUtil.getString("key.countrycode"));
        assertEquals(11, SPUtil.getInt("key.countrypos", 0));
        // route/jp.txt, deleted above, is copied from the raw route_jp resource when the country
        // is picked.
        assertArrayEquals(app.getResources().openRawResource(R.raw.route_jp).readAllBytes(), Files.readAllBytes(route.toPath()));
        // The pick returns 102 with isDone set.
        assertEquals(102, shadowOf(countries).getResultCode());
        assertTrue(shadowOf(countries).getResultIntent().getBooleanExtra("isDone", false));
        back(countries);
        assertEquals("Current country: Japan", ((TextView) home.findViewById(R.id.tv_country)).getText().toString());
        ListView japan = firstPage(open(home, R.id.btn_line, XianluActivity.class));
        assertEquals(3, japan.getCount());
        // Japan has three lines, and 101 comes first.
        assertEquals("101", ((XianLu) japan.getItemAtPosition(0)).getId());
    }

    private static ListView firstPage(XianluActivity lines) {
        waitFor("line pages", 10, () -> !lines.getSupportFragmentManager().getFragments().isEmpty());
        // The first fragment is the first tab's page.
        return lines.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lv_xianlu);
    }

    private static String line(String id, String guojia) {
        // Every line has canuse 0 and a fixed ip and port; the guojia key is left out when it is
        // null.
        return "{\"id\":\"" + id + "\",\"name\":\"L" + id + "\",\"ip\":\"192.0.2.1\",\"port\":\"443\",\"multi_ip\":0,\"canuse\":0"
                + (guojia == null ? "}" : ",\"guojia\":\"" + guojia + "\"}");
    }
}
