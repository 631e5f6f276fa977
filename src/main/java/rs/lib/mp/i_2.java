/*
 * Set by YoGLSurfaceView's init from the application's debuggable flag.
 */
package rs.lib.mp;

public class i_2 {
  /**
   * True when the app is debuggable.
   */
  public static boolean c;
}
