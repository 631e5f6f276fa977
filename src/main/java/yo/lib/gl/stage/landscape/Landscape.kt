/*
 * Places a landscape view on a stage and keeps pan and zoom for each orientation. The view works
 * on its own copy of the starting transform, so panning and zooming change neither the saved info
 * nor the default. Saving takes three steps: invalidateAll marks an info, the info's apply hands
 * it over, and the collection's apply writes everything handed over.
 */
package yo.lib.gl.stage.landscape

import android.content.Context
import android.opengl.Matrix
import k.a.z.d_2
import rs.lib.mp.g0.k_2

/**
 * A landscape on a stage: its view starts from its info's transform for the stage's orientation
 * when there is one, else from the default (null: no pan or zoom).
 */
class Landscape(@JvmField val info: LandscapeInfo, stage: k_2, defaultTransform: LandscapeTransform?) {
    /**
     * When p() is true, slot 1 (portrait) is used, else slot 2; a slot with no saved transform
     * falls back to the default.
     */
    @JvmField val view = LandscapeView(defaultTransform, info.getOrientationInfo(if (stage.p()) 1 else 2).transform)

    init {
        // The size is copied only here and does not follow later stage resizes.
        view.width = stage.i().width
        view.height = stage.i().height
    }
}

/**
 * A container whose transform pans and scales what its children draw.
 */
class LandscapeView(@JvmField val defaultTransform: LandscapeTransform?, start: LandscapeTransform?) : d_2() {
    @JvmField val transform = (start ?: defaultTransform)?.let { LandscapeTransform().apply { assign(it) } }

    val zoom get() = transform?.scale ?: 1f

    fun shiftPan(dx: Float, dy: Float) {
        // Without a transform, shiftPan and setZoom throw IllegalStateException from checkNotNull.
        val t = checkNotNull(transform)
        t.x += dx
        t.y += dy
    }

    /**
     * Keeps the point (x, y) where it is on the stage.
     */
    fun setZoom(zoom: Float, x: Float, y: Float) {
        val t = checkNotNull(transform)
        // Starting from (0, 0) at scale 1, setZoom(2, 100, 50) gives x -100 and y -50, and the
        // content point (100, 50) still lands at -100 + 100 × 2 = 100.
        t.x = x - (x - t.x) * zoom / t.scale
        t.y = y - (y - t.y) * zoom / t.scale
        t.scale = zoom
    }

    override fun render(renderer: rs.lib.mp.t.b.a, matrix: FloatArray?) {
        val t = transform
        // A null matrix means the init-only pass, and no transform means identity, so children get
        // the matrix unchanged.
        if (matrix == null || t == null) return super.render(renderer, matrix)
        val transformed = FloatArray(16)
        Matrix.translateM(transformed, 0, matrix, 0, t.x, t.y, 0f)
        Matrix.scaleM(transformed, 0, t.scale, t.scale, 1f)
        super.render(renderer, transformed)
    }
}

class LandscapeTransform(@JvmField var x: Float = 0f, @JvmField var y: Float = 0f, @JvmField var scale: Float = 1f) {
    fun assign(other: LandscapeTransform) {
        x = other.x
        y = other.y
        scale = other.scale
    }
}

class LandscapeInfo(@JvmField val id: String) {
    class OrientationInfo {
        @JvmField var transform: LandscapeTransform? = null
    }

    /**
     * Slot 0 holds orientation 1 and slot 1 holds orientation 2; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private val orientationInfos = arrayOf(OrientationInfo(), OrientationInfo())
    private var isChanged = false

    /**
     * @param orientation 1 portrait, 2 landscape
     */
    fun getOrientationInfo(orientation: Int) = orientationInfos[orientation - 1]

    fun invalidateAll() {
        isChanged = true
    }

    /**
     * Hands a changed info to the collection, which saves it on its apply().
     */
    fun apply() {
        if (!isChanged) return
        isChanged = false
        LandscapeInfoCollection.put(this)
    }
}

/**
 * Keeps the landscape infos in the application's SharedPreferences.
 */
object LandscapeInfoCollection {
    /**
     * Keeps each handed-over info once, in hand-over order; infos compare by identity, so two
     * objects for one id both write the same key, and the later one wins.
     */
    private val changed = LinkedHashSet<LandscapeInfo>()

    private fun preferences() = rs.lib.mp.b_2.a.getSharedPreferences("landscape_infos", Context.MODE_PRIVATE)

    /**
     * The info of a landscape, with what was saved for it.
     */
    fun get(id: String) = LandscapeInfo(id).also { info ->
        for (orientation in 1..2) {
            // The key is id.orientation, such as example.1, and the value is x y scale as apply
            // writes it; a value that doesn't parse throws from toFloat.
            val saved = preferences().getString("$id.$orientation", null) ?: continue
            val values = saved.split(' ').map { it.toFloat() }
            info.getOrientationInfo(orientation).transform = LandscapeTransform(values[0], values[1], values[2])
        }
    }

    fun put(info: LandscapeInfo) {
        changed.add(info)
    }

    /**
     * Saves the infos handed over since the last apply.
     */
    fun apply() {
        val editor = preferences().edit()
        for (info in changed) {
            for (orientation in 1..2) {
                val t = info.getOrientationInfo(orientation).transform ?: continue
                editor.putString("${info.id}.$orientation", "${t.x} ${t.y} ${t.scale}")
            }
        }
        changed.clear()
        editor.apply()
    }
}
