/*
 * Mutable color value; the no-arg form is black and fully opaque.
 */
package k.a.r;

/**
 * A color: a_3 the rgb, b the alpha.
 */
public class a {
  public int a_3;
  public float b = 1.0F;

  public a() {}

  public a(int rgb, float alpha) {
    this.a_3 = rgb;
    this.b = alpha;
  }
}
