package k.a;

/**
 * Screen values that YoGLSurfaceView sets from its Context.
 */
public class c_2 {
  /**
   * Touch slop in pixels.
   */
  public static int o;
  /**
   * The screen's dots per inch.
   */
  public static float g;
}
