/*
 * Turns elapsed time into a wrapped texture offset for a cloud layer. The setters store speed,
 * view size and texture size, and updateConstantVector rewrites the first two entries of the one
 * array that getConstantVector returns.
 */
package yo.lib.gl.stage.sky.clouds;

/**
 * One cloud layer's drift: its constant vector holds the texture offset (u, v) that the layer has
 * moved by a time, wrapped into [0, 1). In landscape the sheet maps the texture rotated, so the x
 * speed moves v and the y speed moves u.
 */
public class BitmapCloudLayer {
  private final float[] myConstantVector = new float[4];
  private float mySpeedX;
  private float mySpeedY;
  private int myWidth;
  private int myHeight;
  private int myTextureWidth = 1;
  /**
   * Starting at 1 keeps the offsets finite before setTextureSize is called.
   */
  private int myTextureHeight = 1;

  public void setPixelPerSecond(float x, float y) {
    this.mySpeedX = x;
    this.mySpeedY = y;
  }

  public void setSize(int width, int height) {
    this.myWidth = width;
    this.myHeight = height;
  }

  public void setTextureSize(int width, int height) {
    this.myTextureWidth = width;
    this.myTextureHeight = height;
  }

  /**
   * @param time in units of k.a.b_2.k milliseconds
   */
  public void updateConstantVector(long time) {
    double seconds = time * (double) k.a.b_2.k / 1000.0;
    boolean landscape = this.myWidth >= this.myHeight;
    // With 32 px/s, a 256-pixel texture, a portrait 400 by 800 view and time 10000 at k = 1: 10 s
    // gives 1.25 in u, wrapped to 0.25. A square view counts as landscape.
    this.myConstantVector[0] = wrap((landscape ? this.mySpeedY : this.mySpeedX) * seconds / this.myTextureWidth);
    this.myConstantVector[1] = wrap((landscape ? this.mySpeedX : this.mySpeedY) * seconds / this.myTextureHeight);
  }

  private static float wrap(double value) {
    return (float) (value - Math.floor(value));
  }

  public float[] getConstantVector() {
    return this.myConstantVector;
  }
}
