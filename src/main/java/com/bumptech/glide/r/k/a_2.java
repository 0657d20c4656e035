package com.bumptech.glide.r.k;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;

/**
 * A generic {@link Transition} that performs no transition.
 *
 * @param <R> The type of resource that may be animated.
 */
public class a_2<R> implements Transition<R> {
  static final a_2<?> a = new a_2<>();

  /** Factory class that produces instances of {@link a_2}. */
  public static class a_3<R> implements c<R> {
    @Override
    public Transition<R> a(DataSource dataSource, boolean isFirstResource) {
      // Returns the same shared transition whatever the data source and whether it is the first
      // resource.
      return (Transition<R>) a_2.a;
    }
  }

  private static final c<?> b =
      new a_3<Object>();

  /**
   * One shared factory serves every R. The unchecked cast holds because the factory and the
   * transition it returns never touch a resource.
   */
  @SuppressWarnings("unchecked")
  public static <R> c<R> a() {
    return (c<R>) b;
  }

  /**
   * Does nothing.
   *
   * @return {@code false} since nothing changes after this method returns.
   */
  @Override
  public boolean transition(Object current, Transition.ViewAdapter adapter) {
    // Returning false leaves the target to set the resource itself, since no transition handled
    // it.
    return false; // No task was done
  }
}
