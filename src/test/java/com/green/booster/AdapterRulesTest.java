/*
 * Robolectric tests that build each list adapter over hand-made rows, render every row with
 * getView, and read back text colors and visibilities to pin down which row is drawn as chosen.
 * They cover PackAdapterNew's hot pack and taps, SidebarCountryAdapter's sections, headers and
 * ticks, XianluAdapter's stored line and delay text, and LangAdapter's stored language. The last
 * two read their choice from SPUtil keys that each test sets before building the adapter.
 */
package com.green.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.green.booster.adapter.LangAdapter;
import com.green.booster.adapter.PackAdapterNew;
import com.green.booster.adapter.SidebarCountryAdapter;
import com.green.booster.adapter.XianluAdapter;
import com.green.booster.domain.Country;
import com.green.booster.domain.LangModel;
import com.green.booster.domain.Taocan;
import com.green.booster.netlib.model.Pack;
import com.green.booster.netlib.model.XianLu;
import com.green.booster.netlib.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The adapters' selection rules: which row is drawn chosen, and the sidebar's sections. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {
    /**
     * The text color of rows that are not chosen, used for both pack names and line names.
     */
    private static final int GREY = Color.parseColor("#333333");
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void packAdapterChoosesTheHotPackUntilARowIsTapped() {
        List<Taocan> packs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Taocan t = new Taocan();
            t.setPackTime("30");
            t.setPackPrice("1");
            t.setPackDiscount("");
            t.setIsSave("0");
            // Only the middle pack is hot, so it is the one expected to be chosen before any tap.
            t.setIsHot(i == 1 ? 1 : 0);
            packs.add(t);
        }
        List<Pack> chosen = new ArrayList<>();
        // chosen collects every pack the adapter reports; its last entry is the current pick.
        PackAdapterNew adapter = new PackAdapterNew(app, packs, chosen::add);
        int red = Color.parseColor("#FA3F2D");
        assertEquals(Arrays.asList(GREY, red, GREY), colors(adapter, R.id.tv_packname));
        // Merely rendering the hot row has already reported it, with no tap.
        assertSame(packs.get(1), chosen.get(chosen.size() - 1));

        // The tapped view is thrown away, yet the colors rendered afterwards show row 0 chosen, so
        // the adapter itself keeps the choice.
        adapter.getView(0, null, null).findViewById(R.id.ll_root).performClick();
        assertSame(packs.get(0), chosen.get(chosen.size() - 1));
        // The count is taken after the tap, so only renders that follow the tap are checked for
        // extra reports.
        int reported = chosen.size();
        assertEquals(Arrays.asList(red, GREY, GREY), colors(adapter, R.id.tv_packname));
        assertEquals(reported, chosen.size()); // the hot row no longer reports itself
    }

    @Test
    public void sidebarSectionsFindTheFirstRowOfALetterAndHeadAStrayFirstRowWithHash() {
        List<Country> rows = new ArrayList<>();
        // Pinyin "1" matches none of the letters A, B and C; the two B rows show that only the
        // first row of a letter gets a header.
        for (String pinyin : new String[]{"1", "B", "B", "C"}) {
            Country c = new Country();
            c.setCountryName("n" + rows.size());
            c.setPinyin(pinyin);
            rows.add(c);
        }
        rows.get(2).setSelect(true);
        SidebarCountryAdapter adapter = new SidebarCountryAdapter(app, rows, Arrays.asList("A", "B", "C"));
        // No row starts with A, so -1; the first B is row 1 and the only C is row 3.
        assertEquals(-1, adapter.getPositionForSection(0));
        assertEquals(1, adapter.getPositionForSection(1));
        assertEquals(3, adapter.getPositionForSection(2));
        // Row 2's letter B is the second letter in the list, so its section is 1.
        assertEquals(1, adapter.getSectionForPosition(2));
        assertEquals(0, adapter.getSectionForPosition(0)); // a letter in no section falls back to 0
        List<String> headers = new ArrayList<>();
        List<Integer> ticks = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            View row = adapter.getView(i, null, null);
            boolean head = row.findViewById(R.id.fl_header).getVisibility() == View.VISIBLE;
            headers.add(head ? ((TextView) row.findViewById(R.id.tv_header)).getText().toString() : null);
            ticks.add(row.findViewById(R.id.iv_duigou).getVisibility());
        }
        // Row 0 is headed "#" because its pinyin is not a listed letter; row 2 has no header
        // because row 1 already starts B.
        assertEquals(Arrays.asList("#", "B", null, "C"), headers);
        // Only the row marked with setSelect(true) shows the tick.
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE, View.GONE), ticks);
    }

    @Test
    public void xianluAdapterMarksTheStoredLineAndShowsTheDelayState() {
        // The stored id "b" matches the second of the three lines built below.
        SPUtil.putString("key.xianluid", "b");
        List<XianLu> lines = new ArrayList<>();
        // A delay of 0 should show "ping..", -1 empty text, and 42 "42ms".
        int[] delays = {0, -1, 42};
        for (int i = 0; i < 3; i++) {
            XianLu x = new XianLu();
            x.setId("abc".substring(i, i + 1));
            x.setName("{\"US\":\"L\"}");
            x.setDelay(delays[i]);
            lines.add(x);
        }
        XianluAdapter adapter = new XianluAdapter(app, lines);
        assertEquals(Arrays.asList("ping..", "", "42ms"), views(adapter, R.id.tv_ping).stream()
                .map(v -> v.getText().toString()).collect(Collectors.toList()));
        // Only the stored line's name is drawn in its own color; the others stay GREY.
        assertEquals(Arrays.asList(GREY, Color.parseColor("#0ABB4A"), GREY), colors(adapter, R.id.tv_name));
    }

    @Test
    public void langAdapterSelectsTheStoredLanguage() {
        // CN is stored, so the middle row is the chosen one.
        SPUtil.putString("key.lang", "CN");
        List<LangModel> langs = new ArrayList<>();
        for (String key : new String[]{"US", "CN", "HK"}) {
            LangModel m = new LangModel();
            m.setLangKey(key);
            m.setLangName(key);
            langs.add(m);
        }
        int blue = Color.parseColor("#0c96e7");
        // The chosen language is drawn white and the others blue.
        assertEquals(Arrays.asList(blue, Color.WHITE, blue), colors(new LangAdapter(langs), R.id.tv_lang));
    }

    private static List<TextView> views(BaseAdapter adapter, int id) {
        List<TextView> views = new ArrayList<>();
        // Each row is inflated fresh, with no recycled view and no parent.
        for (int i = 0; i < adapter.getCount(); i++) views.add((TextView) adapter.getView(i, null, null).findViewById(id));
        return views;
    }

    private static List<Integer> colors(BaseAdapter adapter, int id) {
        return views(adapter, id).stream().map(TextView::getCurrentTextColor).collect(Collectors.toList());
    }
}
