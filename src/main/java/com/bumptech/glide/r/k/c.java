package com.bumptech.glide.r.k;

/**
 * Interface for producing a {@link b_2} with a resource of type {@code R}.
 *
 * @param <R> The type of the resource that will be transitioned in.
 */
public interface c<R> {
  /**
   * Returns a {@link b_2} for the given source.
   */
  b_2<R> a(com.bumptech.glide.load.a_2 dataSource, boolean isFirstResource);
}
