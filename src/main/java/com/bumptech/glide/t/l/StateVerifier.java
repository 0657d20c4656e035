package com.bumptech.glide.t.l;

/**
 * Verifies the recycled state of pooled objects.
 */
public abstract class StateVerifier {
  /**
   * Private constructor, so DefaultStateVerifier is the only subclass.
   */
  private StateVerifier() { }

  public static StateVerifier b() {
    return new DefaultStateVerifier();
  }

  /** Throws if the object has been released. */
  public abstract void a();

  abstract void a(boolean isRecycled);

  private static class DefaultStateVerifier extends StateVerifier {
    /**
     * Volatile, so a flag set by the releasing thread is seen by the thread that checks it.
     */
    private volatile boolean a;

    DefaultStateVerifier() { }

    @Override
    public void a() {
      if (a) {
        throw new IllegalStateException("Already released");
      }
    }

    @Override
    public void a(boolean isRecycled) {
      this.a = isRecycled;
    }
  }
}
