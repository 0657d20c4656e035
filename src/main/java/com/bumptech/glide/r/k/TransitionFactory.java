package com.bumptech.glide.r.k;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;

/**
 * Interface for producing a {@link Transition} with a resource of type {@code R}.
 *
 * @param <R> The type of the resource that will be transitioned in.
 */
public interface TransitionFactory<R> {
  /**
   * Returns a {@link Transition} for the given source.
   */
  Transition<R> build(DataSource dataSource, boolean isFirstResource);
}
