package com.bumptech.glide.r.k;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;

/**
 * A generic {@link Transition} that performs no transition.
 *
 * @param <R> The type of resource that may be animated.
 */
public class NoTransition<R> implements Transition<R> {
  static final NoTransition<?> NO_ANIMATION = new NoTransition<>();

  /** Factory class that produces instances of {@link NoTransition}. */
  public static class NoAnimationFactory<R> implements TransitionFactory<R> {
    @Override
    public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
      // Returns the same shared transition whatever the data source and whether it is the first
      // resource.
      return (Transition<R>) NoTransition.NO_ANIMATION;
    }
  }

  private static final TransitionFactory<?> NO_ANIMATION_FACTORY =
      new NoAnimationFactory<Object>();

  /**
   * One shared factory serves every R. The unchecked cast holds because the factory and the
   * transition it returns never touch a resource.
   */
  @SuppressWarnings("unchecked")
  public static <R> TransitionFactory<R> getFactory() {
    return (TransitionFactory<R>) NO_ANIMATION_FACTORY;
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
