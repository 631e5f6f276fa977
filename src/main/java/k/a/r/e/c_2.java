/*
 * Samples a gradient by blending each 8-bit channel and the alpha.
 */
package k.a.r.e;

import java.util.List;

public class c_2 {
  /**
   * Writes into out the gradient's color at the position: linear between the two stops around
   * it, the end stop's color beyond the ends. The stops are in order of position.
   */
  public static void a(List<b_2> stops, float position, k.a.r.a out) {
    b_2 before = stops.get(0);
    b_2 after = before;
    for (b_2 stop : stops) {
      after = stop;
      if (stop.position >= position) {
        break;
      }
      before = stop;
    }
    // Blue 0x0000FF with alpha 1 at 0 and red 0xFF0000 with alpha 0 at 1, sampled at 0.25: t =
    // 0.25, red rounds to 64, blue to 191, alpha 0.75. Past either end, before and after are the
    // same stop, so t is 0.
    float t = after == before ? 0 : (position - before.position) / (after.position - before.position);
    int rgb = 0;
    for (int shift = 16; shift >= 0; shift -= 8) {
      int from = before.color >> shift & 255;
      int to = after.color >> shift & 255;
      rgb |= Math.round(from + (to - from) * t) << shift;
    }
    out.a_3 = rgb;
    out.b = before.alpha + (after.alpha - before.alpha) * t;
  }
}
