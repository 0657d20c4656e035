package com.bumptech.glide.r.k;

/**
 * A generic {@link b_2} that performs no transition.
 *
 * @param <R> The type of resource that may be animated.
 */
public class a_2<R> implements b_2<R> {
  static final a_2<?> a = new a_2<>();

  /** Factory class that produces instances of {@link a_2}. */
  public static class a_3<R> implements c<R> {
    @Override
    public b_2<R> a(com.bumptech.glide.load.a_2 dataSource, boolean isFirstResource) {
      // Returns the same shared transition whatever the data source and whether it is the first
      // resource.
      return (b_2<R>) a_2.a;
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
  public boolean a(Object current, b_2.a_2 adapter) {
    // Returning false leaves the target to set the resource itself, since no transition handled
    // it.
    return false; // No task was done
  }
}
