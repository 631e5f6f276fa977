/*
 * Turns a horizontal drag into a fling. A down event resets the speed and stops any running fling,
 * each move keeps the latest x speed in pixels per ms, and f() starts a 16 ms timer whose ticks
 * send decaying steps through d(). j() stops and zeroes everything, and b() also unhooks the timer
 * listener.
 */
package k.a.h0

import kotlin.math.abs
import rs.lib.mp.g0.q
import rs.lib.mp.time.i_2
import rs.lib.mp.x.c_2
import rs.lib.mp.x.f_2

/**
 * Inertia of a horizontal swipe: tracks the finger's x speed and, once flung, sends d() a step each
 * frame, slowing until it stops.
 */
class a {
    /**
     * A step of the fling: a() is its dx.
     */
    class b_2(private val dx: Float) : rs.lib.mp.x.b_2() {
        fun a() = dx
    }

    private val onStep = f_2<b_2>()
    private val timer = i_2(FRAME_MS, 0)
    private val onTick = object : c_2<rs.lib.mp.x.b_2> {
        override fun onEvent(value: rs.lib.mp.x.b_2?) = step()
    }
    private var isTracking = false
    private var lastX = 0f
    private var lastTime = 0L
    private var speed = 0f

    init {
        timer.d.a(onTick)
    }

    fun d() = onStep

    fun i(event: q) {
        g()
        isTracking = true
        speed = 0f
        lastX = event.h(0)
        lastTime = event.event.eventTime
    }

    fun k(event: q) {
        if (!isTracking) return
        val x = event.h(0)
        val time = event.event.eventTime
        // Equal event times keep the old speed rather than divide by zero; x going from 50 to 70
        // over 16 ms gives 1.25 px/ms.
        if (time > lastTime) speed = (x - lastX) / (time - lastTime)
        lastX = x
        lastTime = time
    }

    fun l() {
        isTracking = false
    }

    fun f() {
        if (abs(speed) > MIN_SPEED) timer.m()
    }

    fun g() {
        timer.n()
    }

    fun j() {
        l()
        g()
        speed = 0f
    }

    fun b() {
        j()
        timer.d.n(onTick)
    }

    private fun step() {
        // At 1 px/ms the steps run 16, 14.4, 12.96 px and so on; after 44 ticks the speed is under
        // 0.01, so the timer stops after that last step, about 158 px in all.
        val dx = speed * FRAME_MS
        speed *= FRICTION
        if (abs(speed) <= MIN_SPEED) g()
        onStep.f(b_2(dx))
    }

    private companion object {
        const val FRAME_MS = 16L
        const val FRICTION = 0.9f
        // pixels per ms
        const val MIN_SPEED = 0.01f
    }
}
