/*
 * Keeps an ordered child list used both for hit tests and for drawing. f searches from the last
 * child back, and render draws in add order so later children cover earlier ones; each visible
 * child gets the parent matrix moved by its x and y.
 */
package k.a.z;

import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.g0.b_2;

/**
 * A container of display objects; the last child added is on top.
 */
public class d_2 extends b_2 {
  private final List<b_2> myChildren = new ArrayList<>();

  public void add(b_2 child) {
    child.parent = this;
    this.myChildren.add(child);
  }

  public void remove(b_2 child) {
    if (this.myChildren.remove(child)) {
      child.parent = null;
    }
  }

  /**
   * The topmost visible display object under (px, py), given in this container's coordinates.
   */
  public b_2 f(float px, float py) {
    for (int i = this.myChildren.size() - 1; i >= 0; i--) {
      b_2 child = this.myChildren.get(i);
      if (!child.isVisible()) {
        continue;
      }
      float lx = px - child.x;
      float ly = py - child.y;
      b_2 hit = child instanceof d_2 ? ((d_2) child).f(lx, ly) : null;
      if (hit != null) {
        return hit;
      }
      // A child at (10, 20) sized 100 by 50 takes the point (60, 30) as (50, 10), which is inside.
      if (lx >= 0 && ly >= 0 && lx < child.width && ly < child.height) {
        return child;
      }
    }
    return null;
  }

  /**
   * Inits the GL objects below that are not yet, and with a matrix draws the visible ones.
   */
  public void render(rs.lib.mp.t.b.a renderer, float[] matrix) {
    // Iterates a copy, so a child removed during the pass, for example by its dispose(), can't
    // break the loop.
    for (b_2 child : new ArrayList<>(this.myChildren)) {
      float[] childMatrix = null;
      if (matrix != null && child.isVisible()) {
        childMatrix = new float[16];
        Matrix.translateM(childMatrix, 0, matrix, 0, child.x, child.y, 0);
      }
      if (child instanceof d_2) {
        ((d_2) child).render(renderer, childMatrix);
      } else if (child instanceof k.a.z.b_2) {
        ((k.a.z.b_2) child).render(renderer, childMatrix);
      }
    }
  }
}
