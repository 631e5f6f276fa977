/*
 * Drives LandscapeAreaTouchController through a real YoGLSurfaceView under Robolectric. Synthetic
 * MotionEvents go to dispatchTouchEvent, and idling the main looper runs delayed work such as
 * motion after release and tap timeouts. Results are read from moment.d().n(), from the landscape
 * view's transform and zoom, and from counters attached to the controller's signals. FrameRequests
 * counts render requests in a static counter, which tests zero themselves. setUp gives each test a
 * 400x800 surface, a landscape from the "test" info, a started controller and moment.h(0).
 */
package yo.lib.gl.stage

import android.opengl.GLSurfaceView
import android.view.MotionEvent
import java.util.concurrent.TimeUnit.MILLISECONDS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowGLSurfaceView
import org.robolectric.shadows.ShadowLooper
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapeInfoCollection
import yo.lib.gl.stage.landscape.LandscapeTransform

/** Counts the frames asked of a GL view. */
@Implements(GLSurfaceView::class)
class FrameRequests : ShadowGLSurfaceView() {
    @Implementation
    protected fun requestRender() {
        count++
    }

    companion object {
        /**
         * Static, so it is shared by every view and test and never resets on its own.
         */
        var count = 0
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FrameRequests::class])
class LandscapeAreaTouchControllerTest {
    private val view = YoGLSurfaceView(RuntimeEnvironment.getApplication())
    private val stage = view.renderer.c
    private val host = LandscapeHost(stage)
    private val moment = host.context.momentModel.l()
    private val inch = k.a.c_2.g
    /**
     * 5 × 3,600,000 = 18,000,000. A one-inch horizontal drag is expected to move moment.d().n() by
     * exactly this.
     */
    private val hours5 = 5 * 3600_000L
    private lateinit var controller: LandscapeAreaTouchController
    /**
     * Grows by 16 before each event, so events arrive in order with a steady spacing.
     */
    private var eventTime = 0L

    @Before
    fun setUp() {
        // The pan test's expected GL offsets divide by half of this size: 200 across and 400 down.
        view.renderer.onSurfaceChanged(null, 400, 800)
        val landscape = Landscape(LandscapeInfoCollection.get("test"), stage, LandscapeTransform())
        host.landscape = landscape
        stage.i().add(landscape.view)
        controller = LandscapeAreaTouchController(host)
        controller.start()
        // Starting from 0 lets the tests compare against absolute values such as hours5 and
        // -hours5.
        moment.h(0)
    }

    /** Sends the view an event with a pointer at each (x, y), ids from 0. */
    private fun touch(action: Int, vararg xy: Float) {
        // Coordinates come in (x, y) pairs. Integer division drops an odd trailing value.
        val count = xy.size / 2
        // Ids equal pointer indexes, so pointer 1 is always the second pair.
        val properties = Array(count) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(count) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }
        eventTime += 16
        // Every event shares downTime 0. Precision is 1 and meta, button, device, edge, source and
        // flags are all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, eventTime, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    /**
     * Two moves, halfway and then the full distance, so the controller sees the drag in steps
     * before the release.
     */
    private fun swipe(x: Float, y: Float, dx: Float, dy: Float) {
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2)
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy)
        touch(MotionEvent.ACTION_UP, x + dx, y + dy)
    }

    /**
     * Advances Robolectric's main-looper clock by ms and runs tasks that fall due. Delayed work
     * fires without any real waiting.
     */
    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, MILLISECONDS)

    /**
     * The one-element array lets the lambda handed to a add one on each call while the caller
     * reads the total later. The cast is needed because the star-projected type cannot take a
     * listener.
     */
    private fun count(signal: rs.lib.mp.x.f_2<*>): IntArray {
        val counter = IntArray(1)
        @Suppress("UNCHECKED_CAST")
        (signal as rs.lib.mp.x.f_2<Any?>).a { counter[0]++ }
        return counter
    }

    @Test
    fun horizontalSwipeMovesTimeFiveHoursAnInchWithInertia() {
        val starts = count(controller.onHorizontalSwipeStart)
        val ends = count(controller.onHorizontalSwipeEnd)
        FrameRequests.count = 0
        touch(MotionEvent.ACTION_DOWN, 50f, 400f)
        touch(MotionEvent.ACTION_MOVE, 50 + inch / 2, 400f)
        touch(MotionEvent.ACTION_MOVE, 50 + inch, 400f)
        // With the finger still down, two moves totalling one inch give exactly hours5 and one
        // frame request per move.
        assertEquals(hours5, moment.d().n())
        assertEquals(2, FrameRequests.count)
        touch(MotionEvent.ACTION_UP, 50 + inch, 400f)
        assertEquals(1, starts[0])
        assertEquals(1, ends[0])

        // After release the value keeps rising: past hours5 at 100 ms, still higher 5000 ms later,
        // then unchanged over the last 1000 ms.
        idle(100)
        val flung = moment.d().n()
        assertTrue(flung > hours5)
        idle(5000)
        val stopped = moment.d().n()
        assertTrue(stopped > flung)
        idle(1000)
        assertEquals(stopped, moment.d().n())

        // Calling stop() right after the release freezes the value at hours5 even while the looper
        // idles.
        moment.h(0)
        swipe(50f, 400f, inch, 0f)
        controller.stop()
        idle(1000)
        assertEquals(hours5, moment.d().n())
    }

    @Test
    fun leftwardSwipeMovesBackUnlessRightToLeft() {
        swipe(300f, 400f, -inch, 0f)
        controller.stop()
        assertEquals(-hours5, moment.d().n())
        // Not reset between swipes, so with this flag set the same leftward swipe moves +hours5,
        // taking the value from -hours5 back to 0. The finally clears the flag again even when the
        // swipe throws.
        rs.lib.mp.c0.a.f = true
        try {
            swipe(300f, 400f, -inch, 0f)
        } finally {
            rs.lib.mp.c0.a.f = false
        }
        assertEquals(0L, moment.d().n())
    }

    @Test
    fun verticalSwipeReportsStartProgressAndEnd() {
        val starts = count(controller.onVerticalSwipeStart)
        val progress = count(controller.onVerticalSwipeProgress)
        val ends = count(controller.onVerticalSwipeEnd)
        // A drag of 10 right and 100 down fires progress once per move (two moves), and leaves the
        // value untouched.
        swipe(200f, 100f, 10f, 100f)
        assertEquals(1, starts[0])
        assertEquals(2, progress[0])
        assertEquals(1, ends[0])
        assertEquals(0L, moment.d().n())
    }

    @Test
    fun cancelledSwipeEndsAndTheNextTouchStartsAfresh() {
        val ends = count(controller.onHorizontalSwipeEnd)
        val verticalStarts = count(controller.onVerticalSwipeStart)
        touch(MotionEvent.ACTION_DOWN, 50f, 400f)
        touch(MotionEvent.ACTION_MOVE, 50 + inch, 400f)
        // The cancel alone ends the horizontal swipe. The next drag then starts as a vertical
        // swipe, with nothing carried over.
        touch(MotionEvent.ACTION_CANCEL, 50 + inch, 400f)
        assertEquals(1, ends[0])
        moment.h(0)
        swipe(200f, 100f, 10f, 100f)
        assertEquals(1, verticalStarts[0])
        assertEquals(0L, moment.d().n())
    }

    private fun tap() {
        touch(MotionEvent.ACTION_DOWN, 200f, 400f)
        touch(MotionEvent.ACTION_UP, 200f, 400f)
    }

    @Test
    fun doubleTapMakesTheMomentLiveUnlessConsumed() {
        // While this listener marks the event consumed, a double tap leaves the value at 0.
        val consume = rs.lib.mp.x.c_2<rs.lib.mp.x.b_2> { it.consumed = true }
        controller.onDoubleTouch.a(consume)
        tap()
        tap()
        assertEquals(0L, moment.d().n())

        controller.onDoubleTouch.n(consume)
        val doubles = count(controller.onDoubleTouch)
        // Waits long enough that the next taps are not paired with the earlier ones. The counted
        // double tap then brings the value within 1000 of System.currentTimeMillis().
        idle(1000)
        tap()
        tap()
        assertEquals(1, doubles[0])
        assertTrue(System.currentTimeMillis() - moment.d().n() < 1000)
    }

    @Test
    fun singleTapIsReportedOnceTheDoubleTapTimeoutPasses() {
        val taps = count(controller.onSingleDetouch)
        tap()
        // The single tap is held back until 300 ms: nothing at 299, one report at 300.
        idle(299)
        assertEquals(0, taps[0])
        idle(1)
        assertEquals(1, taps[0])

        // A touch held for 1000 ms before release is never reported as a single tap.
        touch(MotionEvent.ACTION_DOWN, 200f, 400f)
        idle(1000)
        touch(MotionEvent.ACTION_UP, 200f, 400f)
        idle(1000)
        assertEquals(1, taps[0])
    }

    @Test
    fun aThirdTouchDuringADoubleTapCountsAsNoTap() {
        val doubles = count(controller.onDoubleTouch)
        val taps = count(controller.onSingleDetouch)
        tap()
        // A third touch cancelled between two taps yields neither a double nor a single tap.
        touch(MotionEvent.ACTION_DOWN, 200f, 400f)
        touch(MotionEvent.ACTION_CANCEL, 200f, 400f)
        tap()
        idle(1000)
        assertEquals(0, doubles[0])
        assertEquals(0, taps[0])
    }

    @Test
    fun twoFingerDragPansTheViewAndSavesItsTransform() {
        val changes = count(controller.onLandscapeTransformingChange)
        val drawn = FloatArray(16)
        // This child copies each matrix it is rendered with into drawn, so the test can read the
        // final translation.
        host.landscape!!.view.add(object : k.a.z.b_2() {
            override fun doInit() = Unit
            override fun doRender(matrix: FloatArray) = matrix.copyInto(drawn).let {}
        })
        touch(MotionEvent.ACTION_DOWN, 100f, 400f)
        // The pointer index 1 is shifted into the action, so the second pair (300, 400) becomes
        // the new pointer.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f, 400f, 300f, 400f)
        // Both pointers move by (25, 15). The first movement alone raises the first change signal.
        touch(MotionEvent.ACTION_MOVE, 125f, 415f, 325f, 415f)
        assertEquals(1, changes[0])
        touch(MotionEvent.ACTION_MOVE, 150f, 430f, 350f, 430f)
        touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150f, 430f, 350f, 430f)
        touch(MotionEvent.ACTION_UP, 150f, 430f)
        assertEquals(2, changes[0])
        idle(0)
        // what the view holds is drawn 50 px right and 30 px down, in GL's coordinates
        view.renderer.onDrawFrame(null)
        // In this column-major 4x4 matrix, entries 12 and 13 are the x and y translation. A 50 px
        // shift on the 400-wide surface gives 50/200 − 1 = −0.75, and 30 px on the 800-high
        // surface gives 1 − 30/400 = 0.925.
        assertEquals(50 / 200f - 1, drawn[12], 1e-6f)
        assertEquals(1 - 30 / 400f, drawn[13], 1e-6f)

        // The pan is saved into orientation 1 of the "test" info. A new Landscape built from that
        // info starts at (50, 30).
        val saved = LandscapeInfoCollection.get("test").getOrientationInfo(1).transform!!
        assertEquals(listOf(50f, 30f, 1f), listOf(saved.x, saved.y, saved.scale))
        val again = Landscape(LandscapeInfoCollection.get("test"), stage, LandscapeTransform()).view.transform!!
        assertEquals(listOf(50f, 30f), listOf(again.x, again.y))
        assertEquals(0L, moment.d().n())
    }

    @Test
    fun panWithoutADefaultTransformStillTellsItsEnd() {
        // Built with a null default transform, yet the pan still raises both its change signals,
        // start and end.
        val fixed = Landscape(LandscapeInfoCollection.get("fixed"), stage, null)
        host.landscape = fixed
        stage.i().add(fixed.view)
        val changes = count(controller.onLandscapeTransformingChange)
        touch(MotionEvent.ACTION_DOWN, 100f, 400f)
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f, 400f, 300f, 400f)
        touch(MotionEvent.ACTION_MOVE, 125f, 415f, 325f, 415f)
        touch(MotionEvent.ACTION_UP, 125f, 415f)
        assertEquals(2, changes[0])
    }

    @Test
    fun pinchZoomsAroundTheFocusClampedPerEvent() {
        val view = host.landscape!!.view
        touch(MotionEvent.ACTION_DOWN, 100f, 400f)
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f, 400f, 300f, 400f)
        // The pointers spread from 200 apart to 240, then to 480, around the focus (200, 400).
        touch(MotionEvent.ACTION_MOVE, 80f, 400f, 320f, 400f)
        touch(MotionEvent.ACTION_MOVE, -40f, 400f, 440f, 400f)
        // The zoom reaches 1.1 and no further. The offset matches the focus times (1 − zoom): 200
        // × −0.1 = −20 and 400 × −0.1 = −40.
        assertEquals(1.1f, view.zoom, 1e-6f)
        assertEquals(-20f, view.transform!!.x, 1e-4f)
        assertEquals(-40f, view.transform!!.y, 1e-4f)
        touch(MotionEvent.ACTION_MOVE, 80f, 400f, 320f, 400f)
        // Closing back to 240 apart gives 1.1 × 0.9 = 0.99, not 1.1 × 0.5.
        assertEquals(0.99f, view.zoom, 1e-6f)
    }

    @Test
    fun touchOnAnObjectOutsideTheLandscapeIsIgnoredUntilTheNextTouch() {
        // A 400 by 100 object on top of the landscape catches the first swipe at y 50, which
        // changes nothing. A swipe at y 400 afterwards moves the value again.
        stage.i().add(rs.lib.mp.g0.b_2().apply { width = 400f; height = 100f })
        swipe(50f, 50f, inch, 0f)
        assertEquals(0L, moment.d().n())
        idle(1000)
        swipe(50f, 400f, inch, 0f)
        controller.stop()
        assertEquals(hours5, moment.d().n())
    }

    @Test
    fun disposedControllerIgnoresTouches() {
        // After dispose, neither touches nor idling change the value.
        controller.dispose()
        swipe(50f, 400f, inch, 0f)
        idle(1000)
        assertEquals(0L, moment.d().n())
    }
}
