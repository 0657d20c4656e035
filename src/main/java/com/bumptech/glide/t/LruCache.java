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
public class LruCache<T, Y> {

  /**
   * The true access-order flag makes iteration start at the least recently used entry, which
   * trimToSize(long) evicts first.
   */
  private final Map<T, Y> cache = new LinkedHashMap<>(100, 0.75f, true);
  private long currentSize;
  private long maxSize;

  public LruCache(long size) {
    maxSize = size;
  }

  public synchronized long getMaxSize() {
    return maxSize;
  }

  private void evict() {
    trimToSize(maxSize);
  }

  public synchronized Y get(T key) {
    return cache.get(key);
  }

  public synchronized Y put(T key, Y item) {
    long itemSize = getSize(item);
    // An item at least as large as the whole cache is never stored. It goes straight to the
    // eviction callback, and null is returned.
    if (itemSize >= maxSize) {
      onItemEvicted(key, item);
      return null;
    }

    if (item != null) {
      currentSize += itemSize;
    }
    Y result = cache.put(key, item);
    if (result != null) {
      // The replaced value's size is removed. The callback fires only if the old value differs
      // from the new one.
      currentSize -= getSize(result);

      if (!result.equals(item)) {
        onItemEvicted(key, result);
      }
    }
    evict();

    return result;
  }

  public synchronized Y remove(T key) {
    Y value = cache.remove(key);

    if (value != null) {
      currentSize -= getSize(value);
    }

    return value;
  }

  public void clearMemory() {
    trimToSize(0L);
  }

  /**
   * Evicts from the head until the current size is at most the given size. clearMemory() passes 0
   * to empty the cache.
   */
  protected synchronized void trimToSize(long size) {
    Map.Entry<T, Y> last;
    Iterator<Map.Entry<T, Y>> cacheIterator;
    while (currentSize > size) {
      cacheIterator = cache.entrySet().iterator();
      last = cacheIterator.next();
      final Y toRemove = last.getValue();
      currentSize -= getSize(toRemove);
      final T key = last.getKey();
      cacheIterator.remove();
      onItemEvicted(key, toRemove);
    }
  }

  /**
   * A default of 1 per item makes the limit a count of entries.
   */
  protected int getSize(Y item) {
    return 1;
  }

  protected void onItemEvicted(T key, Y item) {
    // optional override
  }
}
