package com.bumptech.glide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.core.util.Pools;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.t.b_2;
import com.bumptech.glide.t.g;
import com.bumptech.glide.t.l.a_2;
import com.bumptech.glide.t.l.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** G1-G6: the Glide utilities bundled with the app, on the real Glide and androidx types. */
@RunWith(RobolectricTestRunner.class)
public class BundledUtilitiesTest {

    @Test
    public void lruCacheEvictsTheLeastRecentlyUsedAndNeverStoresAnItemAsLargeAsItself() {
        final List<String> evicted = new ArrayList<>();
        g<String, Integer> cache = new g<String, Integer>(10) {
            @Override protected int b(Integer item) {
                return item;
            }

            @Override protected void a(String key, Integer item) {
                evicted.add(key);
            }
        };
        cache.b_5("a", 4);
        cache.b_5("b", 4);
        cache.a("a");
        cache.b_5("c", 4);
        assertEquals(Arrays.asList("b"), evicted);
        assertNull(cache.a("b"));
        assertEquals(Integer.valueOf(4), cache.a("a"));

        assertNull(cache.b_5("big", 10));
        assertEquals(Arrays.asList("b", "big"), evicted);
        assertNull(cache.a("big"));
    }

    static void readAll(InputStream in) throws IOException {
        byte[] buffer = new byte[16];
        while (in.read(buffer) != -1) { }
    }

    @Test
    public void contentLengthStreamFailsWhenItEndsEarly() throws IOException {
        readAll(com.bumptech.glide.t.c.a(new ByteArrayInputStream(new byte[100]), 100));
        try {
            readAll(com.bumptech.glide.t.c.a(new ByteArrayInputStream(new byte[80]), 100));
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().endsWith("expected: 100, but read: 80"));
        }
    }

    @Test
    public void cachedHashCodeFollowsEveryChange() {
        b_2<String, Integer> map = new b_2<>();
        map.put("a", 1);
        map.put("b", 2);
        assertEquals(new HashMap<>(map).hashCode(), map.hashCode());
        map.setValueAt(0, 5);
        assertEquals(new HashMap<>(map).hashCode(), map.hashCode());
        map.removeAt(1);
        assertEquals(new HashMap<>(map).hashCode(), map.hashCode());
        b_2<String, Integer> other = new b_2<>();
        other.put("c", 3);
        map.putAll((androidx.collection.SimpleArrayMap<String, Integer>) other);
        assertEquals(new HashMap<>(map).hashCode(), map.hashCode());
        map.clear();
        assertEquals(0, map.hashCode());
    }

    static class Pooled implements a_2.f {
        final c verifier = c.b();

        @Override public c d() {
            return verifier;
        }
    }

    @Test
    public void poolsCreateWhenEmptyResetOnReleaseAndTrackRecycling() {
        Pools.Pool<List<String>> lists = a_2.b();
        List<String> list = lists.acquire();
        list.add("x");
        assertTrue(lists.release(list));
        assertSame(list, lists.acquire());
        assertTrue(list.isEmpty());

        Pools.Pool<Pooled> pool = a_2.a(1, Pooled::new);
        Pooled item = pool.acquire();
        item.d().a();
        pool.release(item);
        try {
            item.d().a();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Already released", e.getMessage());
        }
        assertSame(item, pool.acquire());
        item.d().a();
        assertFalse(pool.acquire() == item);
    }

    @Test
    public void noTransitionFactoryHandsOutTheSharedTransitionThatDoesNothing() {
        Transition<Object> transition = com.bumptech.glide.r.k.a_2.a().a(DataSource.REMOTE, true);
        assertSame(transition, com.bumptech.glide.r.k.a_2.a().a(DataSource.MEMORY_CACHE, false));
        assertFalse(transition.transition("resource", null));
    }

    @Test
    public void emptySignatureAddsNothingToADigest() throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        com.bumptech.glide.s.c.a().updateDiskCacheKey(digest);
        assertSame(com.bumptech.glide.s.c.a(), com.bumptech.glide.s.c.a());
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(), digest.digest());
    }
}
