/*
 * Unpacks 0xRRGGBB into floats in 0..1; a channel of 0x80 gives about 0.502.
 */
package rs.lib.mp.w.b_2;

public class b {
  /**
   * Writes the color's r, g, b in 0..1 and the alpha into the vector.
   */
  public static void r(float[] vector, int rgb, float alpha) {
    vector[0] = (rgb >> 16 & 255) / 255.0F;
    vector[1] = (rgb >> 8 & 255) / 255.0F;
    vector[2] = (rgb & 255) / 255.0F;
    vector[3] = alpha;
  }
}
