/*
 * Schedules ticks on the main looper by re-posting one Runnable. m() and n() start and stop it,
 * and the tick count survives a stop, so only i() resets it.
 */
package rs.lib.mp.time;

import android.os.Handler;
import android.os.Looper;

import rs.lib.mp.x.b_2;
import rs.lib.mp.x.f_2;

/**
 * A timer on the main thread: d fires every delay ms once started, until stopped or, when
 * repeatCount is not 0, after repeatCount ticks.
 */
public class i_2 {
  public final f_2<b_2> d = new f_2<>();
  private final Handler myHandler = new Handler(Looper.getMainLooper());
  private final long myDelay;
  private final int myRepeatCount;
  private int myCount;
  private boolean myIsRunning;
  private final Runnable myTick = new Runnable() {
    @Override
    public void run() {
      myCount++;
      if (myRepeatCount != 0 && myCount >= myRepeatCount) {
        myIsRunning = false;
      } else {
        // Re-posting before firing lets a listener's n() cancel the next tick. With repeatCount 3,
        // a timer that stopped at 3 and is restarted without i() reaches 4 on its first tick,
        // fires once more and stops.
        myHandler.postDelayed(this, myDelay);
      }
      d.f(new b_2());
    }
  };

  public i_2(long delay, int repeatCount) {
    this.myDelay = delay;
    this.myRepeatCount = repeatCount;
  }

  public void m() {
    if (!this.myIsRunning) {
      this.myIsRunning = true;
      this.myHandler.postDelayed(this.myTick, this.myDelay);
    }
  }

  public void n() {
    this.myIsRunning = false;
    this.myHandler.removeCallbacks(this.myTick);
  }

  /**
   * Stops the timer and sets its tick count back to 0.
   */
  public void i() {
    n();
    this.myCount = 0;
  }

  public boolean h() {
    return this.myIsRunning;
  }
}
