package com.selrimex.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrimex.utils.MD5;
import com.selrimex.utils.TimeLimitContentCache;
import com.selrimex.utils.TimeUtils;
import com.selrimex.utils.Utils;

import org.junit.Test;

import java.util.Calendar;

/** The rules that the helper classes hold for the forms, the login, the lists and the data cache. */
public class HelperRulesTest {

    /** The checks the login, register and password forms run before they send anything. */
    @Test
    public void formInputChecks() {
        assertTrue(Utils.isEmailFormat("chef@recipes.example"));
        assertFalse(Utils.isEmailFormat("chef@recipes"));
        assertTrue(Utils.isPhoneNumberValid("13800000002"));
        assertFalse(Utils.isPhoneNumberValid("1380000000"));
        assertFalse(Utils.hasSpecialChar("chef123"));
        assertTrue(Utils.hasSpecialChar("chef 123!"));
        assertFalse(Utils.containEmoji("Nice bread"));
        assertTrue(Utils.containEmoji("Nice bread \uD83D\uDE00"));
        assertFalse(Utils.containsChinese("chef123"));
        assertTrue(Utils.containsChinese("chef\u5bc6\u7801"));
    }

    /** Register and login send the password's MD5 (lowercase hex of its UTF-8 bytes), as the server stores it. */
    @Test
    public void passwordDigest() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.encodeMD5String("123456"));
        assertEquals("a8105204604a0b11e916f3879aae3b0b", MD5.encodeMD5String("\u5bc6\u7801"));
    }

    /** Lists show the day of a server time or of a stored millisecond number; comments carry the full time. */
    @Test
    public void shownTimeFormats() {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(2024, Calendar.OCTOBER, 3, 12, 5, 9);
        assertEquals("2024-10-03 12:05:09", TimeUtils.timeToStrings(time.getTime()));
        assertEquals("2024-10-03", TimeUtils.timeToDate("2024-10-03 12:05:09"));
        assertEquals("2024-10-03", TimeUtils.timeToDate(String.valueOf(time.getTimeInMillis())));
        assertEquals("2024-10-03 12:05:09", TimeUtils.timeToString(TimeUtils.timeToMillion("2024-10-03 12:05:09")));
    }

    /** A key needs a new fetch until put, stays fresh within the limit, and needs one again after it. */
    @Test
    public void cacheEntryExpires() throws Exception {
        TimeLimitContentCache cache = new TimeLimitContentCache(500);
        assertTrue(cache.get("recipes"));
        cache.put("recipes", null);
        assertFalse(cache.get("recipes"));
        Thread.sleep(600);
        assertTrue(cache.get("recipes"));
    }
}
