/*
 * Display-tree node: d_2 sets parent and uses these fields to hit-test and place it.
 */
package rs.lib.mp.g0;

/**
 * A display object: its place and size in its parent's coordinates, for hit tests.
 */
public class b_2 {
  public k.a.z.d_2 parent;
  public boolean visible = true;
  public float x;
  public float y;
  public float width;
  public float height;

  public boolean isVisible() {
    return this.visible;
  }
}
