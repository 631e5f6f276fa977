/*
 * Runs work on the main looper through one Handler. g()'s shared instance has no renderer, while
 * each stage's k_2 builds its own instance with its renderer.
 */
package rs.lib.mp;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs blocks on the main thread. A stage's controller also gives its renderer, d(), which asks
 * for frames.
 */
public class a {
  private static a ourMain;
  private final Handler myHandler = new Handler(Looper.getMainLooper());
  private final rs.lib.mp.t.b.a myRenderer;

  public a(rs.lib.mp.t.b.a renderer) {
    this.myRenderer = renderer;
  }

  public static a g() {
    if (ourMain == null) {
      ourMain = new a(null);
    }
    return ourMain;
  }

  public rs.lib.mp.t.b.a d() {
    return this.myRenderer;
  }

  /**
   * Posts the block to the thread.
   */
  public void i(Runnable block) {
    this.myHandler.post(block);
  }

  /**
   * Runs the block now when on the thread, else posts it.
   */
  public void h(Runnable block) {
    // The block runs inline, before the caller continues, only when the caller is already on the
    // main looper; i() always queues it behind current work.
    if (Looper.myLooper() == this.myHandler.getLooper()) {
      block.run();
    } else {
      i(block);
    }
  }
}
