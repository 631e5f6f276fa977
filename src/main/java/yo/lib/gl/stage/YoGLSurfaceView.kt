/*
 * Hosts one GLES 2 renderer and its stage, and its init first fills the global screen, locale,
 * debug and Context statics that other code reads. Each touch is wrapped once as q, saved as the
 * current motion and sent to the stage's onMotion. It is then fed to the scale and gesture
 * detectors, whose callbacks emit on the two signals with that same motion.
 */
package yo.lib.gl.stage

import android.content.Context
import android.content.pm.ApplicationInfo
import android.opengl.GLSurfaceView
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import java.util.Locale
import rs.lib.mp.g0.q
import rs.lib.mp.g0.r
import rs.lib.mp.g0.s
import rs.lib.mp.x.f_2

/**
 * The GL view (GLES 2) of a stage. Each touch goes to the stage's onMotion, and through the
 * gesture detectors to onGlScroll and onGlScale.
 */
class YoGLSurfaceView(context: Context) : GLSurfaceView(context) {
    @JvmField val onGlScroll = f_2<s>()
    @JvmField val onGlScale = f_2<r>()
    val renderer = rs.lib.mp.t.b.a(this)
    private var motion: q? = null

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // distanceX and distanceY are the change since the previous scroll callback, old minus
            // new, so a finger moving right gives a negative distanceX.
            onGlScroll.f(s(renderer, checkNotNull(motion), distanceX, distanceY))
            return true
        }
    })

    private val scaleGestureDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.OnScaleGestureListener {
        override fun onScaleBegin(detector: ScaleGestureDetector) = scale(1, detector)
        override fun onScale(detector: ScaleGestureDetector) = scale(0, detector)
        override fun onScaleEnd(detector: ScaleGestureDetector) {
            scale(2, detector)
        }
    })

    init {
        rs.lib.mp.b_2.a = context.applicationContext
        k.a.c_2.o = ViewConfiguration.get(context).scaledTouchSlop
        k.a.c_2.g = resources.displayMetrics.xdpi
        rs.lib.mp.c0.a.f = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
        // Infix and binds tighter than !=, so this tests the masked bit.
        rs.lib.mp.i_2.c = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        // GLSurfaceView requires the client version before setRenderer and the render mode after
        // it.
        setEGLContextClientVersion(2)
        setRenderer(renderer)
        renderMode = RENDERMODE_WHEN_DIRTY
    }

    private fun scale(phase: Int, detector: ScaleGestureDetector): Boolean {
        onGlScale.f(r(renderer, phase, detector.scaleFactor, detector.focusX, detector.focusY))
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val motion = q(event)
        this.motion = motion
        renderer.c.onMotion.f(motion)
        scaleGestureDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        // Returning true keeps the rest of each gesture coming to this view.
        return true
    }
}
