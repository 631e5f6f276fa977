/*
 * Implements GLSurfaceView's callbacks on the GL thread. Surface creation runs an init-only pass
 * over the stage tree with no matrix, a size change resizes the root and rebuilds the pixel
 * matrix, and each frame clears to black and renders with that matrix. d() matters because the
 * view draws only on request.
 */
package rs.lib.mp.t.b;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rs.lib.mp.g0.k_2;

/**
 * The Android renderer of one stage: it sizes the stage to the surface and draws the stage tree
 * with an orthographic pixel matrix, y down.
 */
public class a implements GLSurfaceView.Renderer {
  public final k_2 c;
  private final GLSurfaceView myView;
  private final ShaderManager myShaderManager = new ShaderManager();
  private final float[] myMatrix = new float[16];

  public a(GLSurfaceView view) {
    this.myView = view;
    this.c = new k_2(this);
  }

  public GLSurfaceView y() {
    return this.myView;
  }

  public ShaderManager v() {
    return this.myShaderManager;
  }

  /**
   * Asks the view for a frame.
   */
  public void d() {
    this.myView.requestRender();
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    GLES20.glClearColor(0, 0, 0, 1);
    this.c.i().render(this, null);
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    GLES20.glViewport(0, 0, width, height);
    this.c.i().width = width;
    this.c.i().height = height;
    // Top 0 and bottom height flip y: at 400 by 800, pixel (0, 0) maps to (-1, 1) and pixel (400,
    // 800) maps to (1, -1).
    Matrix.orthoM(this.myMatrix, 0, 0, width, height, 0, -1, 1);
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    this.c.i().render(this, this.myMatrix);
  }
}
