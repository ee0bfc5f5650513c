/*
 * Opens PaySuccessActivity directly, writing the stored account values first because the screen
 * reads them while it is set up. The expiry is stored AccelKey-encrypted and the guest name as
 * per-language JSON. With no language stored, the "US" entries are shown. Once the user type is 1,
 * the stored name is shown as it stands, without language selection.
 */
package com.green.booster;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.green.booster.activity.PaySuccessActivity;
import com.green.booster.netlib.AccelKey;
import com.green.booster.netlib.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** First-commit screens opened as the app opens them, texts from the language pack. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void paySuccessShowsTheStoredAccountInTheLanguage() {
        SPUtil.putString("key.viptime", AccelKey.encryptParams("{\"US\":\"2027-01-15\",\"CN\":\"2027年1月15日\"}"));
        SPUtil.putString("key.username", "{\"US\":\"Guest 7\",\"CN\":\"游客7\"}");
        PaySuccessActivity a = Robolectric.buildActivity(PaySuccessActivity.class).setup().get();
        assertEquals("Payment result", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Guest 7", ((TextView) a.findViewById(R.id.tv_account)).getText().toString());
        assertEquals("2027-01-15", ((TextView) a.findViewById(R.id.tv_expire)).getText().toString());
        // A new activity is built because the values are only read during setup.
        SPUtil.putInt("key.usertype", 1);
        SPUtil.putString("key.username", "me@mail.example.com");
        a = Robolectric.buildActivity(PaySuccessActivity.class).setup().get();
        assertEquals("me@mail.example.com", ((TextView) a.findViewById(R.id.tv_account)).getText().toString());
    }
}
