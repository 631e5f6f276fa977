/*
 * Draws a cloud sheet as four stacked horizontal strips that cover width by height, sampling one
 * base texture twice through two scrolling BitmapCloudLayer instances. Setters store size,
 * texture, colors and an optional cover gradient, and most of them call invalidate. invalidate
 * hands the validate runnable to myValidateAction; validate rebuilds the vertex and index buffers
 * only while the sheet is enabled and visible. doRender then binds the texture, turns wall-clock
 * time into a frame count for the layer vectors, sets uniforms and draws with alpha blending. The
 * cover gradient adds a four-float color per vertex, a shader define and a fourth attribute.
 */
package yo.lib.gl.stage.sky.clouds;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import k.a.o.g.c_2;
import k.a.z.b_2;

import rs.lib.mp.g0.o;
import rs.lib.mp.m_2;

public class DoubleBitmapCloudSheet extends b_2 {
  private static final String fsSource = "";
  private static final String vsSource = "";
  /**
   * Two layers that read the same texture; each turns a time value into the vector passed as
   * uLayer0 or uLayer1.
   */
  private final BitmapCloudLayer[] myLayers;
  private final k.a.r.a myTempAlphaColor;
  private int myHeight;
  private int myWidth;
  /**
   * Last frame count given to the layers; doRender reuses it while paused, so the clouds hold
   * still.
   */
  private long myPrevMs;
  private c_2 myBaseTexture;
  private FloatBuffer myVertexBuffer;
  private ShortBuffer myIndexBuffer;
  /**
   * Runs nothing while disabled or hidden; when it runs, the full rebuild comes first and the
   * cover colors are rewritten after it when the flag says they are stale.
   */
  private final m_2 validate = new m_2 () {
    @Override
    public void run () {
      if (myIsEnabled && isVisible()) {
        totalUpdateVertices();
        if (!myCoverGradientVerticesValid) {
          myCoverGradientVerticesValid = true;
          updateCoverGradientInVertices();
        }
      }
    }};


  /**
   * Floats per vertex: 0-2 position (x, y, 1), 3-4 first UV, 5-6 second UV, 7-10 premultiplied
   * cover RGBA; doRender's attribute pointers use the same offsets.
   */
  private static final int VERTEX_LENGTH = 11;
  private static final int N_QUADS = 4;
  private static final int INDEX_COUNT_PER_QUAD = 6;
  /**
   * 11 floats × 4 quads × 4 corners = 176 floats, and 6 indices × 4 quads = 24 indices.
   */
  private final float[] myVertices = new float[VERTEX_LENGTH * N_QUADS * 4];
  private final short[] myIndices = new short[INDEX_COUNT_PER_QUAD * N_QUADS];
  private ArrayList<k.a.r.e.b_2> myCoverGradient;
  private final float[] myBackgroundVector = {0.5f, 0.5f, 0.5f, 0};
  private final float[] myForegroundVector = {0.8f, 0.8f, 0.8f, 0};
  /**
   * Kept apart from myForegroundVector and multiplied only into the alpha of uData.
   */
  private float myForegroundAlpha = 1.0F;
  private boolean myIsPlay = false;
  private boolean myIsEnabled = true;
  /**
   * Cleared by setCoverGradient and invalidateCoverGradient so the next validate run rewrites the
   * cover colors.
   */
  private boolean myCoverGradientVerticesValid = true;
  private rs.lib.mp.j0.a myValidateAction = new rs.lib.mp.j0.a(this.validate, "DoubleBitmapCloudSheet");

  public DoubleBitmapCloudSheet() {
    this.myLayers = new BitmapCloudLayer[2];
    this.myLayers[0] = new BitmapCloudLayer();
    this.myLayers[1] = new BitmapCloudLayer();
    this.myTempAlphaColor = new k.a.r.a();
    // The second layer runs the other way, at -6 times the first layer's x speed and -2 times its
    // y speed.
    this.setLayerPixelPerSecond(0, 7.5F, 0.8870979F);
    this.setLayerPixelPerSecond(1, -45.0F, -1.7741958F);
  }

  /**
   * The shader variant depends on whether a gradient exists when this runs (from doInit), so a
   * gradient added afterwards does not add the COVER define.
   */
  private void createProgramAndUpload() {
    this.shader = this.renderer.v()
			.b(rs.lib.mp.b_2.a, this.renderer, "shaders/double_bitmap_cloud_sheet.glsl", this.myCoverGradient == null ? Collections.emptySet() : Set.of("COVER"));
    // "COVER" enables the per-vertex cover color at float offset 7
  }

  /**
   * A null color writes opaque black (0, 0, 0, 1); otherwise a_3 is read as packed RGB and b as
   * alpha, and each channel is premultiplied by that alpha.
   */
  private void fillCoverToVertex(k.a.r.a color, float[] vertices, int offset) {
    if (color == null) {
      vertices[offset + 0] = 0.0F;
      vertices[offset + 1] = 0.0F;
      vertices[offset + 2] = 0.0F;
      vertices[offset + 3] = 1.0F;
    } else {
      int rgb = color.a_3;
      float alpha = color.b;
      // Example: rgb 0xFF8000 with alpha 0.5 gives r = 255 × 0.5 / 255 = 0.5, g ≈ 0.251, b = 0.
      float r = (rgb >> 16 & 255) * alpha / 255.0F;
      float g = (rgb >> 8 & 255) * alpha / 255.0F;
      float b = (rgb & 255) * alpha / 255.0F;
      vertices[offset + 0] = r;
      vertices[offset + 1] = g;
      vertices[offset + 2] = b;
      vertices[offset + 3] = alpha;
    }

  }

  private void invalidate() {
    this.myValidateAction.j();
  }

  /**
   * Fills myVertices and myIndices, then copies both into new direct buffers for doRender. It
   * reads the texture size, so setTexture must come before the first rebuild.
   */
  private void totalUpdateVertices() {
    float width = this.myWidth;
    float height = this.myHeight;
    // Portrait example: 480×800 on a 256×256 texture gives stepY 200, uSize 1.875 and vSize
    // 800/256/4 = 0.78125 per strip.
    float stepY = height / N_QUADS;
    float uSize = width / this.myBaseTexture.getWidth();
    float vSize = height / this.myBaseTexture.getHeight() / N_QUADS;
    // in landscape the texture is mapped rotated, stepping along u instead of v
    if (width >= height) {
      // Landscape example: 800×480 on 256×256 gives uSize 480/256/4 = 0.46875 per strip and vSize
      // 800/256 = 3.125.
      uSize = height / this.myBaseTexture.getWidth() / N_QUADS;
      vSize = width / this.myBaseTexture.getHeight();
    }

    float[] vertices = this.myVertices;
    o uv1 = new o(0.0F, 0.0F);
    o uv2 = new o(0.0F, 0.0F);
    o uv3 = new o(0.0F, 0.0F);
    o uv4 = new o(0.0F, 0.0F);

    ArrayList<k.a.r.e.b_2> coverGradient = this.myCoverGradient;
    if (coverGradient != null) {
      // Top corners of the first strip take the color computed for gradient position 0.
      k.a.r.e.c_2.a(coverGradient, 0.0F, this.myTempAlphaColor);
    }

    float y = 0.0F;
    float v = 0.0F;
    float u = 0.0F;
    int index = 0;

    for(int quad = 0; quad < N_QUADS; ++quad) {
      if (width < height) {
        uv1.a = u;
        uv1.b = v;
        uv2.a = u + uSize;
        uv2.b = v;
        v += vSize;
        uv3.a = uv2.a;
        uv3.b = v;
        uv4.a = u;
        uv4.b = v;
      } else {
        // Here v stays 0, so each strip runs from vSize down to 0 in v while u advances one uSize
        // per strip.
        uv1.a = u;
        uv1.b = vSize;
        uv2.a = u;
        uv2.b = v;
        u += uSize;
        uv3.a = u;
        uv3.b = v;
        uv4.a = u;
        uv4.b = vSize;
      }

      // the second texture coordinates are written to the quads in reverse order
      int reverseIndex = (N_QUADS - quad - 1) * VERTEX_LENGTH * 4;
      vertices[index + 0] = 0.0F;
      vertices[index + 1] = (float)Math.floor(y);
      vertices[index + 2] = 1.0F;
      vertices[index + 3] = uv1.a;
      vertices[index + 4] = uv1.b;
      // The corners of quad q take the corners of quad N_QUADS-1-q in the order uv3, uv4, uv1,
      // uv2, so the second UV set is flipped both along and across the strips.
      vertices[reverseIndex+5] = uv3.a;
      vertices[reverseIndex+6] = uv3.b;

      if (this.myCoverGradient != null) {
        fillCoverToVertex(this.myTempAlphaColor, vertices, index+7);
      }

      index = index + VERTEX_LENGTH;
      reverseIndex = reverseIndex + VERTEX_LENGTH;
      vertices[index + 0] = 0.0F + width;
      vertices[index + 1] = (float)Math.floor(y);
      vertices[index + 2] = 1.0F;
      vertices[index + 3] = uv2.a;
      vertices[index + 4] = uv2.b;
      vertices[reverseIndex+5] = uv4.a;
      vertices[reverseIndex+6] = uv4.b;
      if (this.myCoverGradient != null) {
        fillCoverToVertex(this.myTempAlphaColor, vertices, index+7);
      }

      index = index + VERTEX_LENGTH;
      reverseIndex = reverseIndex + VERTEX_LENGTH;
      y += stepY;
      if (this.myCoverGradient != null) {
        // Bottom positions are 63, 127, 191 and 255. myTempAlphaColor carries over, so the next
        // strip's top corners reuse the previous bottom color and the strips join without a seam.
        float gV = (float)Math.floor(255.0F * (quad + 1) / N_QUADS);
        k.a.r.e.c_2.a(this.myCoverGradient, gV, this.myTempAlphaColor);
      }

      vertices[index + 0] = 0.0F + width;
      vertices[index + 1] = (float)Math.floor(y);
      vertices[index + 2] = 1.0F;
      vertices[index + 3] = uv3.a;
      vertices[index + 4] = uv3.b;
      vertices[reverseIndex+5] = uv1.a;
      vertices[reverseIndex+6] = uv1.b;
      if (this.myCoverGradient != null) {
        fillCoverToVertex(this.myTempAlphaColor, vertices, index+7);
      }

      index = index + VERTEX_LENGTH;
      reverseIndex = reverseIndex + VERTEX_LENGTH;
      vertices[index + 0] = 0.0F;
      vertices[index + 1] = (float)Math.floor(y);
      vertices[index + 2] = 1.0F;
      vertices[index + 3] = uv4.a;
      vertices[index + 4] = uv4.b;
      vertices[reverseIndex+5] = uv2.a;
      vertices[reverseIndex+6] = uv2.b;
      if (this.myCoverGradient != null) {
        fillCoverToVertex(this.myTempAlphaColor, vertices, index+7);
      }

      index = index + VERTEX_LENGTH;
    }

    short[] indices = this.myIndices;
    int quad = 0;
    int indexOffset = 0;

    // Each quad takes two triangles, (0,1,2) and (2,3,0), over its own four corners, so the vertex
    // offset advances by 4.
    for(int vertexOffset = 0; quad < N_QUADS; ++quad) {
      indices[indexOffset + 0] = (short)(vertexOffset + 0);
      indices[indexOffset + 1] = (short)(vertexOffset + 1);
      indices[indexOffset + 2] = (short)(vertexOffset + 2);
      indices[indexOffset + 3] = (short)(vertexOffset + 2);
      indices[indexOffset + 4] = (short)(vertexOffset + 3);
      indices[indexOffset + 5] = (short)(vertexOffset + 0);
      indexOffset += INDEX_COUNT_PER_QUAD;
      vertexOffset += 4;
    }

    // Native-order direct buffers are made fresh on every rebuild, so the last buffers are the
    // ones doRender draws.
    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(this.myIndices.length * 2).order(ByteOrder.nativeOrder());
    this.myIndexBuffer = byteBuffer.asShortBuffer();
    this.myIndexBuffer.put(this.myIndices);
    this.myIndexBuffer.position(0);
    byteBuffer = ByteBuffer.allocateDirect(this.myVertices.length * 4).order(ByteOrder.nativeOrder());
    this.myVertexBuffer = byteBuffer.asFloatBuffer();
    this.myVertexBuffer.put(this.myVertices);
    this.myVertexBuffer.position(0);
  }

  /**
   * Writes only floats 7-10 of each vertex in myVertices, using the same sequence of gradient
   * positions as totalUpdateVertices: 0 for the first top edge, then floor(255 × (quad+1) / 4).
   */
  private void updateCoverGradientInVertices() {
    k.a.r.e.c_2.a(this.myCoverGradient, 0.0F, this.myTempAlphaColor);
    int offset = 0;

    for(int quad = 0; quad < N_QUADS; quad++) {
      fillCoverToVertex(this.myTempAlphaColor, this.myVertices, offset + 7);
      offset += VERTEX_LENGTH;
      fillCoverToVertex(this.myTempAlphaColor, this.myVertices, offset + 7);
      offset += VERTEX_LENGTH;
      float position = (float)Math.floor(255.0F * (quad + 1) / N_QUADS);
      k.a.r.e.c_2.a(this.myCoverGradient, position, this.myTempAlphaColor);
      fillCoverToVertex(this.myTempAlphaColor, this.myVertices, offset + 7);
      offset += VERTEX_LENGTH;
      fillCoverToVertex(this.myTempAlphaColor, this.myVertices, offset + 7);
      offset += VERTEX_LENGTH;
    }

  }

  /**
   * Returns two stops built from one color: alpha 0 passed with position 128 and alpha 1 passed
   * with 255.
   */
  public ArrayList<k.a.r.e.b_2> createDummyCoverGradient() {
    k.a.r.a transparent = new k.a.r.a(16777215, 0.0F);
    k.a.r.a opaque = new k.a.r.a(16777215, 1.0F);
    ArrayList<k.a.r.e.b_2> gradient = new ArrayList<>();
    gradient.add(new k.a.r.e.b_2(transparent.a_3, 128.0F, transparent.b));
    float min = Math.min(1.0F, opaque.b);
    gradient.add(new k.a.r.e.b_2(opaque.a_3, 255.0F, min));
    return gradient;
  }

  @Override
  protected void doDispose() {
    // Disabling comes first so that validate does nothing during teardown, before the action is
    // shut down and released.
    this.setEnabled(false);
    this.myValidateAction.h();
    this.myValidateAction.i();
    this.myValidateAction = null;
    this.myBaseTexture = null;
    super.doDispose();
  }

  @Override
  public void doInit() {
    this.createProgramAndUpload();
    this.invalidate();
  }

  @Override
  public void doRender(float[] matrix) {
    // Draws nothing until the first rebuild has made both buffers and the texture has loaded.
    if (this.myVertexBuffer != null && this.myIndexBuffer != null) {
      if (!this.myBaseTexture.isLoaded()) {
        return;
      }

      this.myBaseTexture.bind(0);
      // frame time, frozen while not playing
      double ms = System.currentTimeMillis();
      // Milliseconds divided by k.a.b_2.k and truncated give a whole frame count for the layers.
      double msPerFrameDouble = k.a.b_2.k;
      double nowTime = ms / msPerFrameDouble;
      long nowTimeLong = (long) nowTime;
      if (!this.myIsPlay) {
        nowTimeLong = this.myPrevMs;
      }
      this.myPrevMs = nowTimeLong;

      this.myLayers[0].updateConstantVector(nowTimeLong);
      this.myLayers[1].updateConstantVector(nowTimeLong);
      this.shader.a();
      this.shader.o("uMVMatrix", matrix, 1);
      this.shader.r("uLayer0", this.myLayers[0].getConstantVector(), 1);
      this.shader.r("uLayer1", this.myLayers[1].getConstantVector(), 1);
      // set uniform vectors
      // foreground
      float r1 = this.myForegroundVector[0] - this.myBackgroundVector[0];
      float g1 = this.myForegroundVector[1] - this.myBackgroundVector[1];
      float b1 = this.myForegroundVector[2] - this.myBackgroundVector[2];
      // With the default vectors, uData is (0.3, 0.3, 0.3, 0), because both alphas start at 0
      // whatever myForegroundAlpha is.
      float a1 = (this.myForegroundVector[3] - this.myBackgroundVector[3]) * this.myForegroundAlpha;
      this.shader.r("uData", new float[]{r1, g1, b1, a1}, 1);
      this.shader.r("uBackground", this.myBackgroundVector, 1);

      // Set the blending function to use.
      GLES20.glEnable(GLES20.GL_BLEND);
      GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

      // bind the vertex attributes
      GLES20.glEnableVertexAttribArray(0);
      GLES20.glEnableVertexAttribArray(1);
      GLES20.glEnableVertexAttribArray(2);
      // Stride is 44 bytes; the buffer's position sets each attribute's start float: 0, 3, 5, and
      // 7 for the cover color.
      GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, VERTEX_LENGTH * 4, this.myVertexBuffer.position(0));
      GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, VERTEX_LENGTH * 4, this.myVertexBuffer.position(3));
      GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, VERTEX_LENGTH * 4, this.myVertexBuffer.position(5));
      if (this.myCoverGradient != null) {
        GLES20.glEnableVertexAttribArray(3);
        GLES20.glVertexAttribPointer(3, 4, GLES20.GL_FLOAT, false, VERTEX_LENGTH * 4, this.myVertexBuffer.position(7));
      }
      // The capacity is 24, which is six indices for each of the four strips.
      int elementCount = this.myIndexBuffer.capacity();
      GLES20.glDrawElements(GLES20.GL_TRIANGLES, elementCount, GLES20.GL_UNSIGNED_SHORT, this.myIndexBuffer);
      GLES20.glDisableVertexAttribArray(0);
      GLES20.glDisableVertexAttribArray(1);
      GLES20.glDisableVertexAttribArray(2);
      if (this.myCoverGradient != null) {
        GLES20.glDisableVertexAttribArray(3);
      }
    }
  }

  public ArrayList<k.a.r.e.b_2> getCoverGradient() {
    return this.myCoverGradient;
  }

  public boolean getEnabled() {
    return this.myIsEnabled;
  }

  /**
   * Fails unless a gradient is set; otherwise it marks the cover colors stale and requests
   * validation.
   */
  public void invalidateCoverGradient() {
    if (this.myCoverGradient == null) {
      throw new IllegalStateException("Cover gradient missing");
    } else {
      this.myCoverGradientVerticesValid = false;
      this.invalidate();
    }
  }

  public boolean isPlay() {
    return this.myIsPlay;
  }

  public void setBackground(int color) {
    this.setBackground(color, 1.0F);
  }

  /**
   * Stores the list reference and marks the colors stale without calling invalidate, so the new
   * colors apply on the next validate run.
   */
  public void setCoverGradient(ArrayList<k.a.r.e.b_2> coverGradient) {
    this.myCoverGradient = coverGradient;
    this.myCoverGradientVerticesValid = false;
  }

  public void setEnabled(boolean value) {
    if (this.myIsEnabled != value) {
      this.myIsEnabled = value;
      this.invalidate();
    }
  }

  public void setForeground(int color) {
    this.setForeground(color, 1.0F);
  }

  public void setLayerPixelPerSecond(int layer, float speedX, float speedY) {
    this.myLayers[layer].setPixelPerSecond(speedX, speedY);
  }

  public void setPlay(boolean play) {
    if (this.myIsPlay != play) {
      this.myIsPlay = play;
    }
  }

  /**
   * Does nothing for an unchanged size; otherwise both layers get the new size and a rebuild is
   * requested.
   */
  public void setSize(int width, int height) {
    if (this.myWidth != width || this.myHeight != height) {
      this.myWidth = width;
      this.myHeight = height;
      this.myLayers[0].setSize(width, height);
      this.myLayers[1].setSize(width, height);
      this.invalidate();
    }
  }

  /**
   * Passes the texture size to both layers but does not request a rebuild.
   */
  public void setTexture(c_2 texture) {
    this.myBaseTexture = texture;
    int w = texture.getWidth();
    int h = texture.getHeight();
    for (BitmapCloudLayer layer : this.myLayers) {
      layer.setTextureSize(w, h);
    }
  }

  public void setBackground(int color, float alpha) {
    rs.lib.mp.w.b_2.b.r(this.myBackgroundVector, color, alpha);
  }

  /**
   * The vector always gets alpha 1.0; the requested alpha goes to myForegroundAlpha and only
   * scales the alpha of uData.
   */
  public void setForeground(int color, float alpha) {
    rs.lib.mp.w.b_2.b.r(this.myForegroundVector, color, 1.0F);
    this.myForegroundAlpha = alpha;
  }
}
