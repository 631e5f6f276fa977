/*
 * Built by the renderer with itself, so threadController.d() hands back that renderer.
 */
package rs.lib.mp.g0

import k.a.z.d_2

/**
 * The stage of a renderer: its root container is the size of the GL surface.
 */
class k_2(@JvmField val renderer: rs.lib.mp.t.b.a) {
    @JvmField val onMotion = rs.lib.mp.x.f_2<q>()
    @JvmField val threadController = rs.lib.mp.a(renderer)
    private val root = d_2()

    fun i() = root

    /**
     * A square stage is not portrait.
     */
    fun p() = root.height > root.width
}
