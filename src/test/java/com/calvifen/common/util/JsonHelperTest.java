/*
 * Pins down how JsonHelper reads loosely typed JSON: absent, null or unparsable values give 0, an
 * empty string or a null Calendar instead of an exception; numbers sent as text are parsed; and an
 * ISO date ending in Z is read as GMT whatever the JVM's default zone.
 */
package com.calvifen.common.util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class JsonHelperTest {

    @Test
    public void missingValuesGiveDefaults() throws Exception {
        JSONObject json = new JSONObject("{\"name\":null,\"count\":\"many\"}");
        assertEquals(0, JsonHelper.getJSONInt(json, "absent"));
        // "many" is text that is not a number, so the int reader falls back to 0.
        assertEquals(0, JsonHelper.getJSONInt(json, "count"));
        // A JSON null must read as the empty string, not as the text "null"; a null object gives
        // the same.
        assertEquals("", JsonHelper.getJSONString(json, "name"));
        assertEquals("", JsonHelper.getJSONString(null, "name"));
        assertNull(JsonHelper.getJSONCalendar(json, "absent"));
        assertNull(JsonHelper.getJSONCalendar(json, "count"));
    }

    @Test
    public void numbersSentAsTextAreRead() throws Exception {
        JSONObject json = new JSONObject("{\"id\":\"12\",\"latitude\":48.85}");
        assertEquals(12, JsonHelper.getJSONInt(json, "id"));
        // A number asked for as a string comes back as its text, 48.85 as "48.85".
        assertEquals("48.85", JsonHelper.getJSONString(json, "latitude"));
    }

    @Test
    public void datesAreReadAsGmt() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Paris is in GMT+2 in July, so a date wrongly read in local time would show 12:30 instead
        // of 10:30; the finally block restores the zone so other tests are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            Calendar date = JsonHelper.getJSONCalendar(new JSONObject("{\"d\":\"2026-07-01T10:30:00Z\"}"), "d");
            // The parsed instant is viewed in GMT, where 10:30Z must still read 10:30.
            Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            gmt.setTime(date.getTime());
            assertEquals(10, gmt.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, gmt.get(Calendar.MINUTE));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
