/*
 * Walks dob's parent chain by identity; when no landscape is set, the answer is false.
 */
package k.a.w.i.a

import rs.lib.mp.g0.b_2
import yo.lib.gl.stage.LandscapeHost

object a {
    /**
     * True when dob is the host's landscape view or inside it.
     */
    fun n(host: LandscapeHost, dob: b_2) = generateSequence(dob) { it.parent }.any { it === host.landscape?.view }
}
