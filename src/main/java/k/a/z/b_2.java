/*
 * The renderer field doubles as the initialized flag: render sets it and runs doInit while it is
 * null, and the base doDispose clears it along with the shader.
 */
package k.a.z;

/**
 * A display object drawn with GL. doInit() runs once the GL surface exists, with the renderer set;
 * doRender(matrix) runs every frame while visible; doDispose() once on dispose().
 */
public abstract class b_2 extends rs.lib.mp.g0.b_2 {
  protected rs.lib.mp.t.b.a renderer;
  protected rs.lib.mp.t.b.Shader shader;
  private boolean myIsDisposed;

  public abstract void doInit();

  public abstract void doRender(float[] matrix);

  protected void doDispose() {
    if (this.shader != null) {
      this.shader.dispose();
      this.shader = null;
    }
    this.renderer = null;
  }

  /**
   * Inits on the first call; draws when a matrix is given (its container gives none while this is
   * hidden).
   */
  public void render(rs.lib.mp.t.b.a renderer, float[] matrix) {
    // Without this check, the renderer that doDispose set to null would make doInit run again.
    if (this.myIsDisposed) {
      return;
    }
    // Runs even with a null matrix, so hidden objects get their GL resources before they are first
    // drawn.
    if (this.renderer == null) {
      this.renderer = renderer;
      doInit();
    }
    if (matrix != null) {
      doRender(matrix);
    }
  }

  public void dispose() {
    if (this.myIsDisposed) {
      return;
    }
    this.myIsDisposed = true;
    if (this.parent != null) {
      this.parent.remove(this);
    }
    doDispose();
  }
}
