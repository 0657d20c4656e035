package com.bumptech.glide.t.l;

/**
 * Verifies the recycled state of pooled objects.
 */
public abstract class c {
  /**
   * Private constructor, so b_2 is the only subclass.
   */
  private c() { }

  public static c b() {
    return new b_2();
  }

  /** Throws if the object has been released. */
  public abstract void a();

  abstract void a(boolean isRecycled);

  private static class b_2 extends c {
    /**
     * Volatile, so a flag set by the releasing thread is seen by the thread that checks it.
     */
    private volatile boolean a;

    b_2() { }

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
