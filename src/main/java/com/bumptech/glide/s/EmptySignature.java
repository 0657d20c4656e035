package com.bumptech.glide.s;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * An empty signature that does nothing for use in cases where no signature is required.
 */
public final class EmptySignature implements Key {
  private EmptySignature() { }

  /**
   * Single shared instance; the private constructor stops other copies.
   */
  private static final EmptySignature EMPTY_KEY = new EmptySignature();

  public static EmptySignature obtain() {
    return EMPTY_KEY;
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
