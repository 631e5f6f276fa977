/*
 * Turns stage touches and GL scroll and scale gestures into landscape actions. A one-finger drag
 * becomes either a horizontal time shift or a set of vertical swipe events. Multi-finger scroll
 * pans the landscape view and a pinch zooms it. A timer set to the platform double-tap timeout
 * separates quick repeated touches from single ones. start() builds the helper and timer and
 * subscribes every handler, and dispose() unsubscribes them and blocks later events through
 * isDisposed. All handlers share the drag, press and transform flags, and each down event resets
 * most of them for the gesture that follows.
 */
package yo.lib.gl.stage

import android.view.MotionEvent
import android.view.ViewConfiguration

import k.a.h0.a
import k.a.t.c_2

import kotlin.math.abs
import kotlin.math.sqrt

import rs.lib.mp.g0.b_2
import rs.lib.mp.g0.k_2
import rs.lib.mp.g0.o
import rs.lib.mp.g0.q
import rs.lib.mp.g0.r
import rs.lib.mp.g0.s
import rs.lib.mp.h_2
import rs.lib.mp.l_2
import rs.lib.mp.time.i_2
import rs.lib.mp.x.f_2

import yo.lib.gl.stage.landscape.LandscapeInfoCollection
import yo.lib.gl.stage.landscape.LandscapeTransform

/**
 * Controls touch events for landscape (GL).
 */
class LandscapeAreaTouchController(private val landscapeHost: LandscapeHost) {
    /**
     * checkNotNull throws at construction if the host has no stage, and the cast below throws if
     * the renderer's view is not a YoGLSurfaceView.
     */
    val stage: k_2 = checkNotNull(landscapeHost.stage)
    val glView = stage.renderer.y() as YoGLSurfaceView
    @JvmField var onHorizontalSwipeStart = c_2<Any?>()
    @JvmField var onHorizontalSwipeEnd = c_2<Any?>()
    @JvmField var onVerticalSwipeStart = c_2<Any?>()
    @JvmField var onVerticalSwipeProgress = c_2<q>()
    @JvmField var onVerticalSwipeEnd = c_2<Any?>()
    @JvmField var onLandscapeTransformingChange = f_2<Any?>()

    @JvmField var onSingleDetouch = c_2<rs.lib.mp.x.b_2>()
    @JvmField var onDoubleTouch = f_2<rs.lib.mp.x.b_2>()

    /**
     * Set when a down arrives while a double touch is pending or a swipe is active; the next timer
     * event then only clears it, so that sequence never reports a single detouch.
     */
    private var isTooManyTouches = false

    private var isDoubleTouch = false
    private var isPressed = false

    private var isMainStarted = false
    private var isDisposed = false

    private var isOneFingerDragging = false

    /**
     * Pointer id, not index, followed by move events; it is mapped to an index with event.a() on
     * each move.
     */
    private var activePointerId = 0

    private var touchedDob: b_2? = null
    /**
     * Set on down when the touched display object fails the k.a.w.i.a.a.n check; until the next
     * down, up, cancel, pointer, move and horizontal step handling is skipped.
     */
    private var isStageMissed = false

    /**
     * Start of the current one-finger drag; moved to the finger after each horizontal step, so
     * every step carries only the change since the last move.
     */
    var dragTouchPoint: o? = null

    private var isHorizontalDragged = false
    var isVerticalDragged = false

    private lateinit var inertiaScrollHelper: a
    private var isPanning = false
    private var isZooming = false
    /**
     * True while either panning or zooming; kept in step by updateLandscapeTransforming.
     */
    var isLandscapeTransforming = false

    private lateinit var detouchTimer: i_2

    private val onStageMotion = object : rs.lib.mp.x.c_2<q> {
        override fun onEvent(value: q?) {
            if (isDisposed) return
            val event = checkNotNull(value)
            // Events a previous handler marked consumed are left alone.
            if (event.consumed) return
            var action = -1
            // If reading the action throws, it is logged and action stays -1, which matches no
            // branch below, so the event is dropped.
            try {
                action = event.b()
            } catch (e: IllegalArgumentException) {
                h_2.c.h("e", event.toString())
                h_2.c.c(e)
            }
            when (action) {
                MotionEvent.ACTION_DOWN -> onActionDown(event)
                MotionEvent.ACTION_UP -> onActionUp()
                MotionEvent.ACTION_CANCEL -> onActionCancel()
                MotionEvent.ACTION_POINTER_DOWN -> onActionPointerDown(event)
                MotionEvent.ACTION_POINTER_UP -> onActionPointerUp(event)
                MotionEvent.ACTION_MOVE -> onActionMove(event)
            }
        }
    }

    private val onInertiaScrollStep = object : rs.lib.mp.x.c_2<a.b_2> {
        override fun onEvent(event: a.b_2?) {
            // Inertia steps go through the same onHorizontalStep as finger drags, so they shift
            // time the same way.
            onHorizontalStep(checkNotNull(event).a())
        }
    }

    private val onGlScroll = object : rs.lib.mp.x.c_2<s> {
        override fun onEvent(value: s?) {
            val scrollEvent = checkNotNull(value)
            // Scroll events from other stages are ignored.
            if (scrollEvent.d().c != stage) return
            if (isDisposed) return
            // More than one pointer starts panning; a single-finger scroll that did not start
            // panning is left to the one-finger drag path.
            if (scrollEvent.c().e() > 1) {
                if (!isPanning) setPanning(true)
            }

            if (!isPanning) return

            if (isVerticalDragged || isHorizontalDragged) return

            if (!isPanning) setPanning(true)

            // Once panning, a pending drag point is dropped so the same motion is not also applied
            // as a time step.
            if (dragTouchPoint != null) {
                cancelDrag()
            }

            glPan(-scrollEvent.a(), -scrollEvent.b())
        }
    }

    private val onGlScale = object : rs.lib.mp.x.c_2<r> {
        override fun onEvent(value: r?) {
            if (isDisposed) return
            val scaleEvent = checkNotNull(value)
            if (scaleEvent.e().c != stage) return
            // Code 1 turns zooming on and 2 turns it off; any other code leaves the flag as it is
            // and still zooms.
            when (scaleEvent.a()) {
                1 -> setZooming(true)
                2 -> setZooming(false)
            }

            if (isVerticalDragged || isHorizontalDragged) return

            if (dragTouchPoint != null) {
                cancelDrag()
            }

            // The raw factor is clamped per event, so one fast pinch step cannot change the zoom
            // by more than 10%.
            val scaleFactor = computeZoomScaleFactor(scaleEvent.d())

            glZoom(scaleFactor, scaleEvent.b(), scaleEvent.c())
        }
    }

    /**
     * Called when the double-tap timeout elapses after a touch down.
     */
    private val onDetouchTime = object : rs.lib.mp.x.c_2<rs.lib.mp.x.b_2> {
        override fun onEvent(event: rs.lib.mp.x.b_2?) {
            if (isTooManyTouches) {
                isTooManyTouches = false
                return
            }
            // A single detouch is reported only if the finger is already up when the timer fires;
            // a held finger yields nothing.
            if (!isPressed) {
                handleSingleDetouch()
            }
        }
    }

    private fun glPan(dx: Float, dy: Float) {
        val landscape = checkNotNull(landscapeHost.landscape)
        val view = landscape.view
        // Without a default transform the view is not panned; glZoom has the same guard.
        if (view.defaultTransform == null) return
        view.shiftPan(dx, dy)
    }

    private fun glZoom(scale: Float, x: Float, y: Float) {
        val landscape = checkNotNull(landscapeHost.landscape)
        val camera = landscape.view
        if (camera.defaultTransform == null) return
        // Zoom is multiplicative: with zoom 2.0 and a clamped factor 1.1 the new zoom is 2.2,
        // passed along with the event point (x, y).
        camera.setZoom(camera.zoom * scale, x, y)
    }

    private fun handleDoubleTouch() {
        if (isStageMissed) return
        val event = rs.lib.mp.x.b_2()
        onDoubleTouch.f(event)
        // A listener that marks the event consumed suppresses the default momentModel.l().f()
        // call.
        if (event.consumed) return

        landscapeHost.context.momentModel.l().f()
    }

    private fun handleSingleDetouch() {
        val event = rs.lib.mp.x.b_2()
        onSingleDetouch.f(event)
    }

    fun dispose() {
        // Set first so handlers that check isDisposed drop any event arriving during teardown.
        isDisposed = true
        // Both lateinit fields are built in start(), so calling dispose() or stop() before start()
        // throws UninitializedPropertyAccessException.
        inertiaScrollHelper.d().n(onInertiaScrollStep)
        inertiaScrollHelper.b()
        glView.onGlScroll.n(onGlScroll)
        glView.onGlScale.n(onGlScale)
        stage.onMotion.n(onStageMotion)
        detouchTimer.n()
        rs.lib.mp.a.g().h { mainDispose() }
    }

    fun start() {
        inertiaScrollHelper = a()
        inertiaScrollHelper.d().a(onInertiaScrollStep)
        detouchTimer = i_2(ViewConfiguration.getDoubleTapTimeout().toLong(), 1)
        detouchTimer.d.a(onDetouchTime)
        stage.onMotion.a(onStageMotion)
        glView.onGlScroll.a(onGlScroll)
        glView.onGlScale.a(onGlScale)
        rs.lib.mp.a.g().i { mainStart() }
    }

    private fun mainDispose() {
        if (!isMainStarted) return
    }

    private fun mainStart() {
        // If dispose() ran before this deferred call, isMainStarted stays false.
        if (isDisposed) return
        isMainStarted = true
    }

    /**
     * Stops inertia scrolling.
     */
    fun stop() {
        inertiaScrollHelper.g()
    }

    private fun onActionPointerDown(event: q) {
        if (isStageMissed) return
    }

    private fun onActionDown(event: q) {
        isPressed = true
        isStageMissed = false
        val pointerIndex = event.b()
        val dobX = event.h(pointerIndex)
        val dobY = event.j(pointerIndex)
        activePointerId = event.f(0)
        dragTouchPoint = o(dobX, dobY)

        inertiaScrollHelper.g()

        // A down during a pending double touch or an active swipe is not counted as a new tap;
        // otherwise the timer's h() result decides whether this down is a second touch.
        if (isDoubleTouch || isHorizontalDragged || isVerticalDragged) {
            isDoubleTouch = false
            isTooManyTouches = true
        } else {
            isDoubleTouch = detouchTimer.h()
        }

        inertiaScrollHelper.i(event)

        if (isDoubleTouch) {
            stop()
        }

        // The timer is reset only after the check above, so that check saw the timer as the
        // previous down left it.
        detouchTimer.i()
        detouchTimer.m()

        // Hit test at the down point; a hit that fails the host check marks the stage missed and
        // drops the drag point.
        touchedDob = stage.i().f(dobX, dobY)
        if (touchedDob != null) {
            if (!k.a.w.i.a.a.n(landscapeHost, touchedDob!!)) {
                dragTouchPoint = null
                isStageMissed = true
                return
            }
        }
        dragTouchPoint = o(dobX, dobY)
    }

    private fun onActionUp() {
        if (isStageMissed) return

        inertiaScrollHelper.l()

        if (isPanning) {
            setPanning(false)
        }

        isPressed = false
        dragTouchPoint = null
        // Swipe flags are captured before clearing, so the end events below fire only after all
        // state is reset.
        val h = isHorizontalDragged
        if (h) {
            inertiaScrollHelper.f()
            isHorizontalDragged = false
        }
        val v = isVerticalDragged
        if (v) {
            isVerticalDragged = false
        }
        if (isDoubleTouch) {
            // A double touch is reported only if the timer's h() still holds on release; either
            // way the pending flag is cleared.
            val isConfirmed = detouchTimer.h()
            if (isConfirmed) {
                detouchTimer.n()
                handleDoubleTouch()
            }
            isDoubleTouch = false
        }
        dragTouchPoint = null

        if (h) {
            onHorizontalSwipeEnd.f(null)
        }
        if (v) {
            isVerticalDragged = false
            onVerticalSwipeEnd.f(null)
        }
    }

    private fun onActionCancel() {
        if (isStageMissed) return
        inertiaScrollHelper.j()
        setPanning(false)
        // A cancelled touch is no tap, and an open swipe ends as on release.
        detouchTimer.n()
        // Flags are captured before cancelDrag clears them, so listeners of the end events see the
        // flags already false.
        val h = isHorizontalDragged
        val v = isVerticalDragged
        cancelDrag()
        if (h) onHorizontalSwipeEnd.f(null)
        if (v) onVerticalSwipeEnd.f(null)
    }

    private fun onActionPointerUp(event: q) {
        if (isStageMissed) return
        val pointerIndex = event.c()
        if (dragTouchPoint == null) return
        val touchId = event.f(pointerIndex)
        if (activePointerId != touchId) return
        if (event.e() == 0) return

        // The other of the first two indexes takes over: lifting index 0 hands over to 1, lifting
        // any other index hands over to 0. The drag point moves to that finger, so the next step
        // is measured from its position.
        var newPointerIndex = 0
        if (pointerIndex == 0) {
            newPointerIndex = 1
        }

        dragTouchPoint!!.a = event.h(newPointerIndex)
        dragTouchPoint!!.b = event.j(newPointerIndex)
        activePointerId = event.f(newPointerIndex)
    }

    private fun onActionMove(event: q) {
        var dobX: Float
        var dobY: Float

        if (isStageMissed) return
        // Moves are ignored while a double touch is pending.
        if (isDoubleTouch) return

        val touchIndex = event.a(activePointerId)
        // A result of -1 from event.a() means the active id is not in this event.
        if (touchIndex == -1) return

        if (touchIndex >= event.e()) {
            k.a.b_2.t("unexpected pointer index"
                    + ", index=" + touchIndex
                    + ", pointerCount=" + event.e()
                    + ", activePointerId=" + activePointerId)
            return
        }

        try {
            dobX = event.h(touchIndex)
            dobY = event.j(touchIndex)
        } catch (e1: Exception) {
            // Coordinate read failures are rethrown only when rs.lib.mp.i_2.c is true; otherwise
            // the move is dropped.
            if (rs.lib.mp.i_2.c) {
                throw RuntimeException("""
    2, unexpected pointer index, index=$touchIndex, pointerCount=${event.e()}, e2...
    ${l_2.e(e1)}
    """.trimIndent())
            }
            return
        }

        // Only a single pointer whose id at index 0 is 0 drags; other moves are left to the scroll
        // and scale handlers.
        isOneFingerDragging = event.e() == 1 && event.f(0) == 0
        if (isOneFingerDragging) {
            onOneFingerMove(event, dobX, dobY)
            return
        }
    }

    private fun onOneFingerMove(event: q, dobX: Float, dobY: Float) {
        var startedH = false
        var startedV = false
        val touchPoint = dragTouchPoint
        if (touchPoint != null && !isHorizontalDragged && !isVerticalDragged) {
            val dx = (dobX - touchPoint.a)
            val dy = (dobY - touchPoint.b)
            // Direction is chosen once, when the distance from the start first exceeds k.a.c_2.o.
            // Horizontal wins when |dx| > |dy| or dy is negative: dx=3, dy=-10 is horizontal,
            // while dx=3, dy=10 is vertical.
            val dist = sqrt((dx * dx).toDouble() + dy.toDouble() * dy)
            if (dist > k.a.c_2.o) {
                if (abs(dx) > abs(dy) || dy < 0) {
                    startedH = true
                    isHorizontalDragged = true
                } else {
                    startedV = true
                    isVerticalDragged = true
                }
            }

            if (!isHorizontalDragged && !isVerticalDragged) return

            // Once a swipe starts, the timer is reset with n(), as on cancel and on a confirmed
            // double touch.
            detouchTimer.n()
        }

        if (isHorizontalDragged) {
            val dx = dobX - checkNotNull(touchPoint).a
            touchPoint.a = dobX
            onHorizontalStep(dx)
            inertiaScrollHelper.k(event)
        }

        val v = isVerticalDragged
        if (touchPoint == null) return
        // Start events fire after the first horizontal step has been applied.
        if (startedH) {
            onHorizontalSwipeStart.f(null)
        }
        if (startedV) {
            onVerticalSwipeStart.f(null)
        }
        if (v) {
            onVerticalSwipeProgress.f(event)
        }
    }

    private fun onHorizontalStep(dx: Float) {
        if (isStageMissed) return
        // The sign flips when rs.lib.mp.c0.a.f is true, reversing the direction of the time shift.
        val sign = if(rs.lib.mp.c0.a.f) -1f else 1f
        val delta = dx * sign
        stepTime(delta)
        stage.threadController.d().d()
    }

    // Converts a horizontal drag distance into a shift of the moment time
    private fun stepTime(dx: Float) {
        val moment = landscapeHost.context.momentModel.l()
        // dx / k.a.c_2.g scales 18,000,000 (5 × 3,600,000): a drag of half k.a.c_2.g adds
        // 9,000,000, and the product is truncated toward zero.
        val deltaMs = (dx / k.a.c_2.g * (5f * 3600000L).toLong()).toLong()
        moment.h(moment.d().n() + deltaMs)
    }

    /**
     * Clears drag and press state without firing swipe end events; only onActionCancel fires
     * those, from flags it read beforehand.
     */
    private fun cancelDrag() {
        dragTouchPoint = null
        isPressed = false
        isVerticalDragged = false
        isHorizontalDragged = false
    }

    private fun setPanning(isPanning: Boolean) {
        // No-op when unchanged, so onLandscapeTransformingChange fires only on real transitions.
        if (this.isPanning == isPanning) return
        this.isPanning = isPanning
        updateLandscapeTransforming()
    }

    private fun setZooming(isZooming: Boolean) {
        if (this.isZooming == isZooming) return
        this.isZooming = isZooming
        updateLandscapeTransforming()
    }

    private fun updateLandscapeTransforming() {
        val isTransforming = isPanning || isZooming
        if (isLandscapeTransforming == isTransforming) return
        isLandscapeTransforming = isTransforming
        // When transforming ends, the camera transform is saved into the landscape info for the
        // current orientation (1 if stage.p(), else 2), creating that entry's transform if absent.
        // The invalidate and apply calls run later through rs.lib.mp.a.g().i.
        if (!isTransforming) {
            val orientation = if(stage.p()) 1 else 2
            val landscape = checkNotNull(landscapeHost.landscape)
            val camera = landscape.view
            if (camera.defaultTransform == null) {
                // Listeners are notified even when there is no default transform, though nothing
                // is saved.
                onLandscapeTransformingChange.f(null)
                return
            }
            val info = checkNotNull(landscape.info)
            val orientationInfo = info.getOrientationInfo(orientation)
            var transform = orientationInfo.transform
            if (transform == null) {
                transform = LandscapeTransform()
                orientationInfo.transform = transform
            }
            val t = camera.transform
            if (t != null) {
                transform.assign(t)
            }
            rs.lib.mp.a.g().i {
                info.invalidateAll()
                info.apply()
                LandscapeInfoCollection.apply()
            }
        }
        onLandscapeTransformingChange.f(null)
    }


    /**
     * Clamps to [0.9, 1.1]: 0.5 becomes 0.9, 1.3 becomes 1.1, and 1.05 passes through unchanged.
     */
    private fun computeZoomScaleFactor(rawScale: Float): Float {
        var scale = rawScale
        if (scale < 0.9F) {
            scale = 0.9F
        } else if (scale > 1.1F) {
            scale = 1.1F
        }
        return scale
    }

}
