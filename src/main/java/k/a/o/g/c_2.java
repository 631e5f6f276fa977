/*
 * Wraps a Bitmap as a GL texture. bind() must run on the GL thread with a current context; its
 * first call creates the texture object and uploads the bitmap, and later calls only rebind it on
 * the chosen unit.
 */
package k.a.o.g;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A GL texture of a Bitmap, uploaded on its first bind, repeating in both directions.
 */
public class c_2 {
  private final Bitmap myBitmap;
  private int myId;

  public c_2(Bitmap bitmap) {
    this.myBitmap = bitmap;
  }

  public int getWidth() {
    return this.myBitmap.getWidth();
  }

  public int getHeight() {
    return this.myBitmap.getHeight();
  }

  public boolean isLoaded() {
    return !this.myBitmap.isRecycled();
  }

  public void bind(int unit) {
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
    // An id of 0 means no texture has been made yet, since glGenTextures never hands out 0.
    if (this.myId != 0) {
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.myId);
      return;
    }
    int[] ids = new int[1];
    GLES20.glGenTextures(1, ids, 0);
    this.myId = ids[0];
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.myId);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
    // Linear min filtering needs no mipmaps, which matches the single level 0 uploaded below.
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, this.myBitmap, 0);
  }
}
