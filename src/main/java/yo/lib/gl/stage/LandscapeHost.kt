/*
 * Groups what a landscape needs: the stage, a landscape set after construction, and a context
 * whose moment model holds one Moment. That Moment reads the wall clock while live; h(1000) pins
 * d().n() to 1000 until f() makes it live again.
 */
package yo.lib.gl.stage

import rs.lib.mp.g0.k_2
import yo.lib.gl.stage.landscape.Landscape

/**
 * What shows a landscape: the stage, the landscape on it and the context with its moment.
 */
class LandscapeHost(@JvmField val stage: k_2) {
    @JvmField var landscape: Landscape? = null
    @JvmField val context = LandscapeContext()
}

class LandscapeContext {
    @JvmField val momentModel = MomentModel()
}

class MomentModel {
    private val moment = Moment()

    fun l() = moment
}

/**
 * The landscape's moment: live, it is the clock's time; h(ms) fixes it.
 */
class Moment {
    private var isLive = true
    private var time = 0L

    fun d() = MomentTime(if (isLive) System.currentTimeMillis() else time)

    fun h(ms: Long) {
        time = ms
        isLive = false
    }

    fun f() {
        isLive = true
    }
}

class MomentTime(private val ms: Long) {
    fun n() = ms
}
