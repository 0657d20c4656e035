package com.bumptech.glide.t.l;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/** Provides factory methods for creating commonly used instances of {@link Pools.Pool}. */
public final class FactoryPools {
  /**
   * Default resetter, used when pooled objects need no clearing on release.
   */
  private static final Resetter<Object> a =
      new Resetter<Object>() {
        @Override
        public void a(Object object) {
          // Do nothing.
        }
      };

  /** A factory that generates a new instance of {@code T}. */
  public interface Factory<T> {
    T a();
  }

  /** Interface that allows resetting an object when it is released to the pool. */
  public interface Resetter<T> {
    void a(T object);
  }

  /** Interface for pooled objects whose recycled state is tracked. */
  public interface Poolable {
    StateVerifier d();
  }

  /**
   * Returns a pool of size 20 that generates {@link List}s of type {@code T}.
   */
  public static <T> Pools.Pool<List<T>> b() {
    // Pools at most 20 lists; extra released lists are left to the pool's own return value.
    return a(20);
  }

  /** Returns a pool of the given maxSize that generates {@link List}s of type {@code T}. */
  public static <T> Pools.Pool<List<T>> a(int maxSize) {
    return
        a(
            new Pools.SynchronizedPool<List<T>>(maxSize),
            new Factory<List<T>>() {
              @Override
              public List<T> a() {
                return new ArrayList<>();
              }
            },
            new Resetter<List<T>>() {
              @Override
              public void a(List<T> object) {
                // Emptied on release, so a reused list never carries old elements.
                object.clear();
              }
            });
  }

  /**
   * Returns a pool of the given maxSize that calls the given factory to create new
   * instances.
   */
  public static <T extends Poolable> Pools.Pool<T> a(
      int maxSize, Factory<T> factory) {
    return a(new Pools.SynchronizedPool<T>(maxSize), factory);
  }

  private static <T extends Poolable> Pools.Pool<T> a(
      Pools.Pool<T> pool, Factory<T> factory) {
    return a(pool, factory, FactoryPools.<T>a());
  }

  private static <T> Pools.Pool<T> a(
      Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
    return new FactoryPool<>(pool, factory, resetter);
  }

  private static <T> Resetter<T> a() {
    return (Resetter<T>) a;
  }

  private static final class FactoryPool<T> implements Pools.Pool<T> {
    private final Factory<T> a;
    private final Pools.Pool<T> c;
    private final Resetter<T> b;

    FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
      this.c = pool;
      this.a = factory;
      this.b = resetter;
    }

    @Override
    public T acquire() {
      // An empty pool falls back to the factory, so acquiring always yields an instance.
      T result = c.acquire();
      if (result == null) {
        result = a.a();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      // Marks the object live again, so StateVerifier.a() stops throwing after reuse.
      if (result instanceof Poolable) {
        ((Poolable) result).d().a(false /*isRecycled*/);
      }
      return result;
    }

    @Override
    public boolean release(T instance) {
      // Marked recycled and reset before being offered to the pool. The pool's answer is returned;
      // when it is false, the instance is not kept.
      if (instance instanceof Poolable) {
        ((Poolable) instance).d().a(true /*isRecycled*/);
      }
      b.a(instance);
      return c.release(instance);
    }
  }
}
