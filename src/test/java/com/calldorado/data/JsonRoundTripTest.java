/*
 * Checks that SubscriptionInfo and VersionResponse read and write the same JSON keys, so a parsed
 * object written back out parses to the same values. Subscription data uses "suid" for the id and
 * a "sku" array, and version data carries its pairs as one semicolon-separated "data" string of
 * key=value items.
 */
package com.calldorado.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class JsonRoundTripTest {

    @Test
    public void subscriptionInfoSurvivesARoundTrip() throws Exception {
        SubscriptionInfo info = SubscriptionInfo.fromJson(new JSONObject("{\"suid\":\"sub-1\",\"sku\":[\"gold\",\"silver\"]}"));
        assertEquals("sub-1", info.getSubscriptionId());
        assertEquals(Arrays.asList("gold", "silver"), info.getSkus());

        JSONObject json = SubscriptionInfo.toJson(info);
        assertEquals("sub-1", json.getString("suid"));
        assertEquals(2, json.getJSONArray("sku").length());
        // The skus must also survive a second parse of the written JSON, not just the first.
        assertEquals(info.getSkus(), SubscriptionInfo.fromJson(json).getSkus());
    }

    @Test
    public void subscriptionInfoToleratesMissingKeysAndNull() throws Exception {
        SubscriptionInfo empty = SubscriptionInfo.fromJson(new JSONObject("{}"));
        assertNull(empty.getSubscriptionId());
        // Missing keys give a null id but an empty sku list, not a null one.
        assertTrue(empty.getSkus().isEmpty());
        assertNull(SubscriptionInfo.toJson(null));
    }

    @Test
    public void versionResponseParsesAndWritesDataPairs() throws Exception {
        VersionResponse response = VersionResponse.fromJson(
                new JSONObject("{\"ret\":\"ok\",\"version\":\"4.2\",\"data\":\"a=1;broken;b=2\"}"));
        assertEquals("4.2", response.getVersion());
        // The "broken" segment has no '=' and is dropped, and the remaining pairs come back
        // flattened as key, value, key, value.
        assertEquals(Arrays.asList("a", "1", "b", "2"), response.getDataPairs());

        JSONObject json = VersionResponse.toJson(response);
        assertEquals("ok", json.getString("ret"));
        // Written back, only the two well-formed pairs are joined again with ';'.
        assertEquals("a=1;b=2", json.getString("data"));
        assertNull(VersionResponse.toJson(null));
    }
}
