/*
 * Set once by YoGLSurfaceView's init from the default locale.
 */
package rs.lib.mp.c0;

public class a {
  /**
   * True for a right-to-left locale.
   */
  public static boolean f;
}
