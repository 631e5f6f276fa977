/*
 * Drives the view by hand on the test thread. It calls the renderer's surface callbacks for a 400
 * by 800 portrait surface and builds the landscape from the collection's info for id example with
 * an identity default. It then starts a touch controller, pins the moment, and sends a four-move
 * swipe through dispatchTouchEvent, printing the moment before and after. Last, it draws twice,
 * running the main looper's due tasks in between.
 */
package yo.lib.gl.stage;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.gl.stage.landscape.LandscapeTransform;
import yo.lib.gl.stage.sky.clouds.DoubleBitmapCloudSheet;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, under Robolectric: a GL view with a landscape and a cloud sheet on its stage, a
 * touch controller, a one-inch swipe and a frame. Run by the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlRecorder.class)
public class Example {
  @Test
  public void run() {
    YoGLSurfaceView view = new YoGLSurfaceView(RuntimeEnvironment.getApplication());
    rs.lib.mp.t.b.a renderer = view.getRenderer();
    // The tree is still empty here; objects added later are initialized on the first onDrawFrame,
    // since render inits any GL object that has no renderer yet.
    renderer.onSurfaceCreated(null, null);
    renderer.onSurfaceChanged(null, 400, 800);

    LandscapeHost host = new LandscapeHost(renderer.c);
    Landscape landscape = new Landscape(LandscapeInfoCollection.INSTANCE.get("example"), renderer.c, new LandscapeTransform());
    host.landscape = landscape;
    renderer.c.i().add(landscape.view);
    DoubleBitmapCloudSheet sheet = new DoubleBitmapCloudSheet();
    Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(0xff808080);
    sheet.setTexture(new k.a.o.g.c_2(bitmap));
    sheet.setSize(400, 800);
    landscape.view.add(sheet);
    new LandscapeAreaTouchController(host).start();

    Moment moment = host.context.momentModel.l();
    // Pinning makes d().n() constant, so any change between the two prints comes from h() or f()
    // calls during the swipe.
    moment.h(System.currentTimeMillis());
    System.out.println("moment before the swipe: " + moment.d().n());
    float inch = k.a.c_2.g;
    long time = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 400, 0));
    for (int step = 1; step <= 4; step++) {
      // Each move adds a quarter inch, k.a.c_2.g pixels making one inch, 16 ms apart, and the up
      // event comes at 80 ms.
      view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 16, MotionEvent.ACTION_MOVE, 50 + inch * step / 4, 400, 0));
    }
    view.dispatchTouchEvent(MotionEvent.obtain(time, time + 80, MotionEvent.ACTION_UP, 50 + inch, 400, 0));
    System.out.println("moment after a swipe of one inch (" + inch + " px): " + moment.d().n());

    renderer.onDrawFrame(null);
    shadowOf(android.os.Looper.getMainLooper()).idle();
    renderer.onDrawFrame(null);
    System.out.println("indices drawn: " + GlRecorder.drawnIndices);
  }
}
