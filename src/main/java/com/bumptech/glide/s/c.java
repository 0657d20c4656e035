package com.bumptech.glide.s;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * An empty signature that does nothing for use in cases where no signature is required.
 */
public final class c implements Key {
  private c() { }

  /**
   * Single shared instance; the private constructor stops other copies.
   */
  private static final c b = new c();

  public static c a() {
    return b;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    // Do nothing.
  }

  @Override
  public String toString() {
    return "EmptySignature";
  }
}
