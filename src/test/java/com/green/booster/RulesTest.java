/*
 * Checks app rules that need no server. These are RC4 and AccelKey encryption, how URL settings
 * are read from the stored "key.allurl" JSON with a fallback for "geturl", what putBoolean
 * returns, how a per-language value is picked, the email check, and how the pay result status is
 * parsed. Each test writes the stored values it needs. The first lookups in the URL test expect an
 * empty store, which Robolectric supplies by building fresh application state for each test.
 */
package com.green.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.green.booster.netlib.AccelKey;
import com.green.booster.netlib.model.URLModel;
import com.green.booster.netlib.util.IParams;
import com.green.booster.netlib.util.IUtils;
import com.green.booster.netlib.util.RC4;
import com.green.booster.netlib.util.SPUtil;
import com.green.booster.pay.alipay.AlipayResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the app that need no server. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void rc4WithAccelKeyRoundTrips() {
        // the published RC4 test vector: key "Key", plaintext "Plaintext" -> BBF316E8D940AF0AD3
        assertEquals("u/MW6NlArwrT", RC4.encryptRC4("Plaintext", "Key"));
        // The JSON holds non-ASCII text, so the round trip covers multibyte characters.
        String json = "{\"lang\":\"简体中文\",\"n\":1}";
        String sent = AccelKey.encryptParams(json);
        // The sent form must not expose the plain key names.
        assertFalse(sent.contains("lang"));
        assertEquals(json, AccelKey.decryptParams(sent));
        // Input that is not Base64 decrypts to an empty string instead of throwing.
        assertEquals("", AccelKey.decryptParams("not base64 !"));
    }

    @Test
    public void getModelReadsTheStoredListAndFallsBackForGeturl() {
        // With no stored list, "geturl" falls back to IParams.DEFAULT_URL with 4 retries, and any
        // other name gives null.
        URLModel geturl = IUtils.getModel("geturl");
        assertEquals(IParams.DEFAULT_URL, geturl.getUrl());
        assertEquals(4, geturl.getRetryCount());
        assertNull(IUtils.getModel("login"));

        // "login" has no maxretry, so it keeps the default of 4. Its intervaltime of 2 is read as
        // seconds, giving 2000 ms. "heartbeat" has no intervaltime, so it gets 1000 ms, and it
        // takes its maxretry of 2 and its refreshtime of 30 as given.
        SPUtil.putString("key.allurl", "{\"login\":{\"url\":\"http://h/login\",\"timeout\":5,\"refreshtime\":0,"
                + "\"intervaltime\":2},\"heartbeat\":{\"url\":\"http://h/hb\",\"timeout\":3,\"refreshtime\":30,\"maxretry\":2}}");
        URLModel login = IUtils.getModel("login");
        assertEquals("http://h/login", login.getUrl());
        assertEquals(4, login.getRetryCount());
        assertEquals(2000, login.getIntervalTime());
        URLModel heart = IUtils.getModel("heartbeat");
        assertEquals(2, heart.getRetryCount());
        assertEquals(1000, heart.getIntervalTime());
        assertEquals(30, heart.getRefreshTime());
        // A name missing from the list gives null. "geturl" keeps its fallback even though a list
        // is now stored without it.
        assertNull(IUtils.getModel("reg"));
        assertEquals(IParams.DEFAULT_URL, IUtils.getModel("geturl").getUrl());

        // Unparsable JSON makes lookups from the list give null, while the "geturl" fallback still
        // works.
        SPUtil.putString("key.allurl", "{broken");
        assertNull(IUtils.getModel("login"));
        assertEquals(IParams.DEFAULT_URL, IUtils.getModel("geturl").getUrl());
    }

    @Test
    public void putBooleanAnswersTheStoredValue() {
        // IHomeActivity shows its loading dialog when this is false and skips it once it is true
        assertFalse(SPUtil.putBoolean("key.load", false));
        // putBoolean returns the value now stored, not a success flag, which is why storing false
        // answers false.
        assertTrue(SPUtil.putBoolean("key.load", true));
        assertTrue(SPUtil.getBoolean("key.load", false));
    }

    @Test
    public void languageValuesAndEmailRules() {
        // With the language "HK" the "HK" entry is picked. When that key is absent the "cn" entry
        // is used, and text that is not JSON gives "".
        SPUtil.putString("key.lang", "HK");
        assertEquals("hk", IUtils.getValWithLanguage("{\"HK\":\"hk\",\"cn\":\"cn\"}"));
        assertEquals("cn", IUtils.getValWithLanguage("{\"US\":\"us\",\"cn\":\"cn\"}"));
        assertEquals("", IUtils.getValWithLanguage("plain"));
        // A dotted and hyphenated local part with a multi-level domain passes, while a domain with
        // no dot fails.
        assertTrue(IUtils.checkEmail("a.b-c@mail.example.com"));
        assertFalse(IUtils.checkEmail("a@b"));
    }

    @Test
    public void payResultStatusIsParsed() {
        // The status is read from inside the braces after "resultStatus=". A string without that
        // part gives "".
        assertEquals("9000", new AlipayResult("resultStatus={9000};memo={};result={x}").getResultStatus());
        assertEquals("", new AlipayResult("garbage").getResultStatus());
    }
}
