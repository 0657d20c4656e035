package com.bumptech.glide.t;

/**
 * A custom implementation of {@link androidx.collection.ArrayMap} that caches the
 * last computed hash value until the map is mutated.
 */
public final class CachedHashCodeArrayMap<K, V> extends androidx.collection.ArrayMap<K, V> {
  /**
   * Cached hash; 0 means "not computed yet". A map whose real hash is 0 is recomputed on every
   * call.
   */
  private int j;

  @Override
  public void clear() {
    j = 0;
    super.clear();
  }

  @Override
  public int hashCode() {
    if (j == 0) {
      j = super.hashCode();
    }
    return j;
  }

  @Override
  public V put(K key, V value) {
    // Every mutating override clears the cached hash before delegating, so hashCode never returns
    // a stale value.
    j = 0;
    return super.put(key, value);
  }

  @Override
  public V setValueAt(int index, V value) {
    j = 0;
    return super.setValueAt(index, value);
  }

  @Override
  public V removeAt(int index) {
    j = 0;
    return super.removeAt(index);
  }

  @Override
  public void putAll(androidx.collection.SimpleArrayMap<? extends K, ? extends V> array) {
    j = 0;
    super.putAll(array);
  }
}
