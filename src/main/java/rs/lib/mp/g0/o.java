/*
 * Mutable pair of floats with no behavior of its own.
 */
package rs.lib.mp.g0;

/**
 * A point: a is x, b is y.
 */
public class o {
  public float a;
  public float b;

  public o(float a, float b) {
    this.a = a;
    this.b = b;
  }
}
