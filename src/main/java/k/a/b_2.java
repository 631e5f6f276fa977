/*
 * Holds the cloud clock's unit and a warning-level log helper.
 */
package k.a;

import android.util.Log;

public class b_2 {
  /**
   * Milliseconds per unit of the cloud clock.
   */
  public static final long k = 1;

  public static void t(String message) {
    Log.w("yo", message);
  }
}
