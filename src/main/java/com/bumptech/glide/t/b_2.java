package com.bumptech.glide.t;

/**
 * A custom implementation of {@link a.e.a_2} that caches the
 * last computed hash value until the map is mutated.
 */
public final class b_2<K, V> extends a.e.a_2<K, V> {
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
  public V a(int index, V value) {
    j = 0;
    return super.a(index, value);
  }

  @Override
  public V c(int index) {
    j = 0;
    return super.c(index);
  }

  @Override
  public void a(a.e.g<? extends K, ? extends V> array) {
    j = 0;
    super.a(array);
  }
}
