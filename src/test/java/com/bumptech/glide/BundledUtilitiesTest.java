/*
 * Exercises the Glide helper classes under Robolectric, one behaviour per test. Each test drives a
 * helper directly and checks the result against a plain JDK equivalent or a fixed expected value.
 * The cache and pool tests subclass or implement Glide types so that eviction and recycling can be
 * observed from outside.
 */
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
import com.bumptech.glide.r.k.NoTransition;
import com.bumptech.glide.s.EmptySignature;
import com.bumptech.glide.t.CachedHashCodeArrayMap;
import com.bumptech.glide.t.ContentLengthInputStream;
import com.bumptech.glide.t.LruCache;
import com.bumptech.glide.t.l.FactoryPools;
import com.bumptech.glide.t.l.StateVerifier;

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

/** The Glide utilities bundled with the app, on the real Glide and androidx types. */
@RunWith(RobolectricTestRunner.class)
public class BundledUtilitiesTest {

    @Test
    public void lruCacheEvictsTheLeastRecentlyUsedAndNeverStoresAnItemAsLargeAsItself() {
        final List<String> evicted = new ArrayList<>();
        // Each item's size is its own value, so a capacity of 10 holds two items of 4 but not
        // three.
        LruCache<String, Integer> cache = new LruCache<String, Integer>(10) {
            @Override protected int getSize(Integer item) {
                return item;
            }

            @Override protected void onItemEvicted(String key, Integer item) {
                evicted.add(key);
            }
        };
        cache.put("a", 4);
        cache.put("b", 4);
        // Reading a makes it the most recent, so adding c (total 12, over the limit of 10) evicts
        // b, the least recently used, and brings the total back to 8.
        cache.get("a");
        cache.put("c", 4);
        assertEquals(Arrays.asList("b"), evicted);
        assertNull(cache.get("b"));
        assertEquals(Integer.valueOf(4), cache.get("a"));

        // An item of size 10 is at least the whole capacity, so put reports it evicted at once,
        // stores nothing and returns null, as it does for a new key.
        assertNull(cache.put("big", 10));
        assertEquals(Arrays.asList("b", "big"), evicted);
        assertNull(cache.get("big"));
    }

    /**
     * Reads to the end of the stream in 16-byte chunks and discards the data, so any check the
     * stream makes at its end runs.
     */
    static void readAll(InputStream in) throws IOException {
        byte[] buffer = new byte[16];
        while (in.read(buffer) != -1) { }
    }

    @Test
    public void contentLengthStreamFailsWhenItEndsEarly() throws IOException {
        readAll(ContentLengthInputStream.obtain(new ByteArrayInputStream(new byte[100]), 100));
        try {
            // Only 80 of the promised 100 bytes exist, so reaching the end of the stream must
            // throw, with both counts in the message.
            readAll(ContentLengthInputStream.obtain(new ByteArrayInputStream(new byte[80]), 100));
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().endsWith("expected: 100, but read: 80"));
        }
    }

    @Test
    public void cachedHashCodeFollowsEveryChange() {
        CachedHashCodeArrayMap<String, Integer> map = new CachedHashCodeArrayMap<>();
        map.put("a", 1);
        map.put("b", 2);
        // After each kind of change, the cached hash must equal a HashMap copy's hash, which
        // proves that each mutator drops the cached value.
        assertEquals(new HashMap<>(map).hashCode(), map.hashCode());
        map.setValueAt(0, 5);
        assertEquals(new HashMap<>(map).hashCode(), map.hashCode());
        map.removeAt(1);
        assertEquals(new HashMap<>(map).hashCode(), map.hashCode());
        CachedHashCodeArrayMap<String, Integer> other = new CachedHashCodeArrayMap<>();
        other.put("c", 3);
        // The cast selects the SimpleArrayMap overload of putAll rather than the Map one.
        map.putAll((androidx.collection.SimpleArrayMap<String, Integer>) other);
        assertEquals(new HashMap<>(map).hashCode(), map.hashCode());
        map.clear();
        // An empty map's hash is 0, as for any empty java.util.Map.
        assertEquals(0, map.hashCode());
    }

    static class Pooled implements FactoryPools.Poolable {
        final StateVerifier verifier = StateVerifier.b();

        @Override public StateVerifier d() {
            return verifier;
        }
    }

    @Test
    public void poolsCreateWhenEmptyResetOnReleaseAndTrackRecycling() {
        // The list pool is expected to make a list when it is empty, hand back the released list
        // on the next acquire, and empty it on release.
        Pools.Pool<List<String>> lists = FactoryPools.b();
        List<String> list = lists.acquire();
        list.add("x");
        assertTrue(lists.release(list));
        assertSame(list, lists.acquire());
        assertTrue(list.isEmpty());

        // The assertions expect the item's verifier to throw Already released between release and
        // reacquire, and to pass again once the item is reacquired. With that item out, the next
        // acquire is expected to give a fresh object.
        Pools.Pool<Pooled> pool = FactoryPools.a(1, Pooled::new);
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
        // One shared transition is expected, whatever the data source or the first-resource flag.
        Transition<Object> transition = NoTransition.getFactory().build(DataSource.REMOTE, true);
        assertSame(transition, NoTransition.getFactory().build(DataSource.MEMORY_CACHE, false));
        // false tells the caller that the transition did not set the resource itself.
        assertFalse(transition.transition("resource", null));
    }

    @Test
    public void emptySignatureAddsNothingToADigest() throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // The result is compared with the digest of no input, so the signature must feed zero
        // bytes to the digest. obtain must also return one shared instance.
        EmptySignature.obtain().updateDiskCacheKey(digest);
        assertSame(EmptySignature.obtain(), EmptySignature.obtain());
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(), digest.digest());
    }
}
