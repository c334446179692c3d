/*
 * Checks CacheStore's timestamp expiry and text entries, and PagedResult.Page.hasMore, which
 * compares the page number with the page count rounded up from total and page size.
 */
package com.quaredex.sup.cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest {

    @Test
    public void expiryAndTextCache() {
        CacheStore.clearAll();
        // With no timestamp saved the entry counts as old: expired against 60000 ms, but not
        // against Long.MAX_VALUE.
        assertTrue(CacheStore.isExpired("t", 60000));
        assertFalse(CacheStore.isExpired("t", Long.MAX_VALUE));
        CacheStore.putLong("t", System.currentTimeMillis());
        assertFalse(CacheStore.isExpired("t", 60000));
        // A time 120000 ms ago is older than the 60000 ms limit.
        CacheStore.putLong("t", System.currentTimeMillis() - 120000);
        assertTrue(CacheStore.isExpired("t", 60000));

        assertNull(CacheStore.getString("k"));
        CacheStore.putString("k", "{\"a\":1}");
        assertEquals("{\"a\":1}", CacheStore.getString("k"));
        CacheStore.putString("e", "");
        // An empty string reads back as null, the same as a missing key.
        assertNull(CacheStore.getString("e"));
        CacheStore.remove("k");
        assertNull(CacheStore.getString("k"));

        CacheStore.putString("k", "x");
        CacheStore.putLong("t", System.currentTimeMillis());
        // clearAll removes text and timestamps alike.
        CacheStore.clearAll();
        assertNull(CacheStore.getString("k"));
        assertTrue(CacheStore.isExpired("t", 60000));
    }

    /**
     * Builds a page through Gson the way it comes from JSON, with total 21, page size 10 and the
     * given page number.
     */
    private static PagedResult.Page<String> page(int pages) {
        return new Gson().fromJson("{\"pageSize\":10,\"total\":21,\"pages\":" + pages + ",\"items\":[\"a\"]}",
                new TypeToken<PagedResult.Page<String>>() {}.getType());
    }

    // 21 items of 10 a page make 3 pages (rounded up): more follow page 2, none page 3
    @Test
    public void pageHasMoreComparesTheRoundedUpPageCount() {
        assertTrue(page(2).hasMore());
        assertFalse(page(3).hasMore());
    }
}
