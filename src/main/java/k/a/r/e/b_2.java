/*
 * Immutable gradient stop read by c_2.a; color is 0xRRGGBB, and alpha is interpolated separately.
 */
package k.a.r.e;

/**
 * A gradient stop: a color at a position.
 */
public class b_2 {
  public final int color;
  public final float position;
  public final float alpha;

  public b_2(int color, float position, float alpha) {
    this.color = color;
    this.position = position;
    this.alpha = alpha;
  }
}
