package com.bumptech.glide.t;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An LRU cache.
 *
 * @param <T> The type of the keys.
 * @param <Y> The type of the values.
 */
public class g<T, Y> {

  /**
   * The true access-order flag makes iteration start at the least recently used entry, which
   * a(long) evicts first.
   */
  private final Map<T, Y> a = new LinkedHashMap<>(100, 0.75f, true);
  private long c;
  private long b;

  public g(long size) {
    b = size;
  }

  public synchronized long b() {
    return b;
  }

  private void c() {
    a(b);
  }

  public synchronized Y a(T key) {
    return a.get(key);
  }

  public synchronized Y b_5(T key, Y item) {
    long itemSize = b(item);
    // An item at least as large as the whole cache is never stored. It goes straight to the
    // eviction callback, and null is returned.
    if (itemSize >= b) {
      a(key, item);
      return null;
    }

    if (item != null) {
      c += itemSize;
    }
    Y result = a.put(key, item);
    if (result != null) {
      // The replaced value's size is removed. The callback fires only if the old value differs
      // from the new one.
      c -= b(result);

      if (!result.equals(item)) {
        a(key, result);
      }
    }
    c();

    return result;
  }

  public synchronized Y c_4(T key) {
    Y value = a.remove(key);

    if (value != null) {
      c -= b(value);
    }

    return value;
  }

  public void a() {
    a(0L);
  }

  /**
   * Evicts from the head until the current size is at most the given size. a() passes 0 to empty
   * the cache.
   */
  protected synchronized void a(long size) {
    Map.Entry<T, Y> last;
    Iterator<Map.Entry<T, Y>> cacheIterator;
    while (c > size) {
      cacheIterator = a.entrySet().iterator();
      last = cacheIterator.next();
      final Y toRemove = last.getValue();
      c -= b(toRemove);
      final T key = last.getKey();
      cacheIterator.remove();
      a(key, toRemove);
    }
  }

  /**
   * A default of 1 per item makes the limit a count of entries.
   */
  protected int b(Y item) {
    return 1;
  }

  protected void a(T key, Y item) {
    // optional override
  }
}
