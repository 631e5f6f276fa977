/*
 * Coalesces many requests into one main-thread run. The pending flag blocks repeat posts until the
 * run starts, h() cancels a queued run, and i() also drops the runnable.
 */
package rs.lib.mp.j0;

import android.os.Handler;
import android.os.Looper;

import rs.lib.mp.m_2;

/**
 * A validation: j() asks for one run of the runnable on the next main-loop turn; calls before that
 * run make no more. The name only tells the validation apart to a reader.
 */
public class a {
  private final Handler myHandler = new Handler(Looper.getMainLooper());
  private m_2 myRunnable;
  private boolean myIsPending;
  private final Runnable myRun = new Runnable() {
    @Override
    public void run() {
      // The flag is cleared before running, so the runnable may call j() to schedule a further
      // run.
      myIsPending = false;
      myRunnable.run();
    }
  };

  public a(m_2 runnable, String name) {
    this.myRunnable = runnable;
  }

  public void j() {
    if (!this.myIsPending) {
      this.myIsPending = true;
      this.myHandler.post(this.myRun);
    }
  }

  public void h() {
    this.myIsPending = false;
    this.myHandler.removeCallbacks(this.myRun);
  }

  public void i() {
    h();
    this.myRunnable = null;
  }
}
