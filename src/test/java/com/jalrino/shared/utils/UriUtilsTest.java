/*
 * Checks that UriUtils encodes and decodes a Bundle's strings, reserved characters included, and
 * reads parameters from a uri's query and fragment.
 */
package com.jalrino.shared.utils;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriUtilsTest {

    @Test
    public void urlEncodeAndDecodeRoundTripABundle() {
        Bundle bundle = new Bundle();
        bundle.putString("name", "a b&c");
        bundle.putString("token", "x=y");
        bundle.putInt("skipped", 3);

        Bundle decoded = UriUtils.urlDecode(UriUtils.urlEncode(bundle));

        // A size of 2 means the int entry does not survive the round trip.
        assertEquals(2, decoded.size());
        assertEquals("a b&c", decoded.getString("name"));
        assertEquals("x=y", decoded.getString("token"));

        Bundle params = UriUtils.getQueryParams("app://host/path?a=1#a=2&b=3");
        // The fragment's a=2 overrides the query's a=1.
        assertEquals("2", params.getString("a"));
        assertEquals("3", params.getString("b"));
    }
}
