/*
 * Renders DoubleBitmapCloudSheet through a real renderer with GlRecorder standing in for GLES20,
 * then reads back index counts, vertex floats, vec4 uniforms and shader sources. show runs surface
 * creation, surface change and the main looper, so queued rebuilds finish before frame() draws.
 * Each vertex takes 11 floats, so vertex(v, f) reads index v × 11 + f. setUp clears the recorded
 * sources and uniforms and frame() zeroes drawnIndices, while vertices and boundTexture keep
 * whatever was sent last.
 */
package yo.lib.gl.stage.sky.clouds

import android.graphics.Bitmap
import android.os.Looper
import k.a.r.e.b_2
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.lib.gl.stage.GlRecorder
import yo.lib.gl.stage.YoGLSurfaceView

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GlRecorder::class])
class DoubleBitmapCloudSheetTest {
    private val renderer = YoGLSurfaceView(RuntimeEnvironment.getApplication()).renderer
    private val sheet = DoubleBitmapCloudSheet()

    @Before
    fun setUp() {
        // GlRecorder's lists are static and would otherwise carry over from earlier tests.
        GlRecorder.sources.clear()
        GlRecorder.uniforms.clear()
    }

    /** Puts the sheet on a stage of that size, with a 512x512 texture, and builds it. */
    private fun show(width: Int, height: Int) {
        // Texture coordinates below are pixel sizes over this 512: 400/512 = 0.78125, 200/512 =
        // 0.390625 and 800/512 = 1.5625.
        sheet.setTexture(k.a.o.g.c_2(Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)))
        sheet.setSize(width, height)
        renderer.c.i().add(sheet)
        renderer.onSurfaceCreated(null, null)
        renderer.onSurfaceChanged(null, width, height)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun frame(): Int {
        GlRecorder.drawnIndices = 0
        renderer.onDrawFrame(null)
        return GlRecorder.drawnIndices
    }

    /** Float f of vertex v, as the last frame sent it to GL. */
    private fun vertex(v: Int, f: Int) = GlRecorder.vertices.get(v * 11 + f)

    private fun uniform(name: String) = GlRecorder.uniforms.getValue(name)

    @Test
    fun drawsFourBandsMappedForTheOrientation() {
        show(400, 800)
        // 24 indices over four bands is six per band.
        assertEquals(24, frame())
        assertNotEquals(0, GlRecorder.boundTexture)
        assertEquals(400f, vertex(1, 0))
        // Each band is a quarter of the height: 800/4 = 200.
        assertEquals(200f, vertex(2, 1))
        assertEquals(0.78125f, vertex(1, 3))
        assertEquals(0.390625f, vertex(2, 4))
        // the second layer's first corner is the opposite corner of the last band
        assertEquals(1.5625f, vertex(0, 6))
        // Without a cover gradient, no shader source carries the COVER define.
        assertTrue(GlRecorder.sources.none { it.contains("#define COVER") })

        sheet.setSize(800, 400)
        idle()
        frame()
        // In landscape the axes swap: the band is 400/4 = 100 high, 800/512 moves to float 4 and
        // 100/512 = 0.1953125 goes to float 3.
        assertEquals(100f, vertex(2, 1))
        assertEquals(1.5625f, vertex(0, 4))
        assertEquals(0.1953125f, vertex(2, 3))
    }

    @Test
    fun coverGradientColoursTheBandEdges() {
        val gradient = sheet.createDummyCoverGradient()
        sheet.setCoverGradient(gradient)
        show(400, 800)
        frame()
        assertTrue(GlRecorder.sources.all { it.contains("#define COVER") })
        // positions 0 and 127 lie before the first stop (128), 191 between the stops, 255 on the last
        assertEquals(0f, vertex(0, 10))
        assertEquals(0f, vertex(6, 10))
        // 191 lies (191 − 128)/(255 − 128) = 63/127 of the way between the stops.
        assertEquals(63 / 127f, vertex(10, 10), 1e-6f)
        assertEquals(63 / 127f, vertex(10, 7), 1e-6f)
        assertEquals(1f, vertex(15, 10))

        // The last stop becomes opaque red. The vertex's floats 7 to 10 then read (1, 0, 0, 1)
        // once the invalidation is idled through.
        gradient[1] = b_2(0xff0000, 255f, 1f)
        sheet.invalidateCoverGradient()
        idle()
        frame()
        assertArrayEquals(floatArrayOf(1f, 0f, 0f, 1f), FloatArray(4) { vertex(15, 7 + it) }, 0f)

        val bare = DoubleBitmapCloudSheet()
        // A sheet that never had a gradient throws IllegalStateException when its gradient is
        // invalidated.
        assertTrue(runCatching { bare.invalidateCoverGradient() }.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun layersMoveAgainstEachOtherWhilePlaying() {
        show(400, 800)
        sheet.setPlay(true)
        fun offsets(): List<Float> {
            frame()
            return listOf(uniform("uLayer0")[0], uniform("uLayer1")[0])
        }
        // the change of an offset taken into (-0.5, 0.5), across the wrap
        fun moved(from: Float, to: Float) = (to - from + 1.5f) % 1f - 0.5f
        val start = offsets()
        // Offsets follow wall-clock time rather than the looper clock, hence the real sleep.
        Thread.sleep(60)
        val played = offsets()
        assertTrue(moved(start[0], played[0]) > 0)
        assertTrue(moved(start[1], played[1]) < 0)

        sheet.setPlay(false)
        val paused = offsets()
        Thread.sleep(60)
        assertEquals(paused, offsets())
    }

    @Test
    fun coloursReachTheShader() {
        show(400, 800)
        frame()
        assertArrayEquals(floatArrayOf(0.3f, 0.3f, 0.3f, 0f), uniform("uData"), 1e-6f)
        assertArrayEquals(floatArrayOf(0.5f, 0.5f, 0.5f, 0f), uniform("uBackground"), 0f)

        sheet.setForeground(0xff0000, 0.5f)
        sheet.setBackground(0x0000ff, 0f)
        frame()
        // The rgb equals the foreground minus the background, (1, 0, 0) − (0, 0, 1) = (1, 0, −1),
        // and the fourth value is the foreground's 0.5.
        assertArrayEquals(floatArrayOf(1f, 0f, -1f, 0.5f), uniform("uData"), 0f)
        assertArrayEquals(floatArrayOf(0f, 0f, 1f, 0f), uniform("uBackground"), 0f)
    }

    @Test
    fun rebuildsOnlyWhileEnabledAndNeverAfterDispose() {
        show(400, 800)
        // While the sheet is disabled, the new size is not applied and vertex 1 stays at 400.
        // Enabling it again and idling applies 200.
        sheet.setEnabled(false)
        sheet.setSize(200, 800)
        idle()
        frame()
        assertEquals(400f, vertex(1, 0))

        sheet.setEnabled(true)
        idle()
        frame()
        assertEquals(200f, vertex(1, 0))

        sheet.setSize(100, 800)
        // Disposed before the queued rebuild runs, so nothing is drawn.
        sheet.dispose()
        idle()
        assertEquals(0, frame())
    }

    @Test
    fun gradientIsLinearBetweenStopsAndFlatBeyondThem() {
        val stops = listOf(b_2(0x000000, 0f, 0f), b_2(0xff0080, 100f, 1f))
        val colour = k.a.r.a()
        k.a.r.e.c_2.a(stops, 50f, colour)
        // At 50, halfway between 0 and 100, each channel halves: 0xff gives 0x80, since 127.5 is
        // rounded up, and 0x80 gives 0x40. Positions outside the stops take the nearest end
        // colour.
        assertEquals(0x800040, colour.a_3)
        assertEquals(0.5f, colour.b)
        k.a.r.e.c_2.a(stops, -10f, colour)
        assertEquals(0x000000, colour.a_3)
        k.a.r.e.c_2.a(stops, 200f, colour)
        assertEquals(0xff0080, colour.a_3)
        assertEquals(1f, colour.b)
    }

    @Test
    fun layerOffsetWrapsAndSwapsAxesInLandscape() {
        val layer = BitmapCloudLayer()
        layer.setTextureSize(100, 200)
        layer.setPixelPerSecond(30f, -50f)
        layer.setSize(400, 800)
        layer.updateConstantVector(5000)
        // Over 5000 taken as 5 s: 30 × 5 / 100 = 1.5 wraps to 0.5, and −50 × 5 / 200 = −1.25 wraps
        // to 0.75. The landscape size gives the same vector.
        assertArrayEquals(floatArrayOf(0.5f, 0.75f, 0f, 0f), layer.constantVector, 1e-6f)
        layer.setSize(800, 400)
        layer.updateConstantVector(5000)
        assertArrayEquals(floatArrayOf(0.5f, 0.75f, 0f, 0f), layer.constantVector, 1e-6f)
    }
}
