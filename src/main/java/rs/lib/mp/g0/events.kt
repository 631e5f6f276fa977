/*
 * Carries input from YoGLSurfaceView to stage listeners. q exposes a MotionEvent's pointers by
 * index or by id, and s and r each snapshot one scroll or scale callback together with the
 * renderer.
 */
package rs.lib.mp.g0

import android.view.MotionEvent

/**
 * A touch on the stage, wrapping the view's MotionEvent.
 */
class q(@JvmField val event: MotionEvent) : rs.lib.mp.x.b_2() {
    fun b() = event.actionMasked
    fun c() = event.actionIndex
    fun e() = event.pointerCount
    fun f(index: Int) = event.getPointerId(index)
    /**
     * Returns -1 when the event has no pointer with this id.
     */
    fun a(id: Int) = event.findPointerIndex(id)
    fun h(index: Int) = event.getX(index)
    fun j(index: Int) = event.getY(index)
}

/**
 * A scroll that the view's GestureDetector reported: d() the renderer, c() the current motion, a() and
 * b() the distances x and y.
 */
class s(private val renderer: rs.lib.mp.t.b.a, private val motion: q, private val distanceX: Float, private val distanceY: Float) {
    fun d() = renderer
    fun c() = motion
    fun a() = distanceX
    fun b() = distanceY
}

/**
 * A scale that the view's ScaleGestureDetector reported: a() the phase (1 begin, 2 end, 0 between),
 * d() the factor, b() and c() the focus.
 */
class r(private val renderer: rs.lib.mp.t.b.a, private val phase: Int, private val factor: Float, private val focusX: Float, private val focusY: Float) {
    fun e() = renderer
    fun a() = phase
    /**
     * Relative to the previous scale callback, since the view's listener reports each one as
     * handled; a factor of 1.1 followed by 1.1 means 1.21 overall.
     */
    fun d() = factor
    fun b() = focusX
    fun c() = focusY
}
