/*
 * Set by YoGLSurfaceView's init; LandscapeInfoCollection opens preferences through it.
 */
package rs.lib.mp;

import android.content.Context;

public class b_2 {
  /**
   * The application Context.
   */
  public static Context a;
}
