/*
 * f_2 calls every listener even after one sets consumed.
 */
package rs.lib.mp.x;

/**
 * An event that a listener may mark as consumed.
 */
public class b_2 {
  public boolean consumed;
}
