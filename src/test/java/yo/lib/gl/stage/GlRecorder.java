/*
 * Robolectric shadow that replaces GLES20 in tests: each overridden call stores its arguments in a
 * static field instead of reaching GL, and tests read those fields afterwards. The state is shared
 * by every test in the process, so callers clear or reset the fields they check.
 */
package yo.lib.gl.stage;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Records what is sent to GLES20: shader sources, vec4 uniforms by name, the vertex buffer, the
 * bound texture and the number of indices drawn.
 */
@Implements(GLES20.class)
public class GlRecorder extends ShadowGLES20 {
  public static final List<String> sources = new ArrayList<>();
  public static final List<String> uniformNames = new ArrayList<>();
  public static final Map<String, float[]> uniforms = new HashMap<>();
  public static FloatBuffer vertices;
  public static int boundTexture;
  public static int drawnIndices;

  @Implementation
  protected static void glShaderSource(int shader, String source) {
    sources.add(source);
  }

  @Implementation
  protected static int glGetUniformLocation(int program, String name) {
    // A location is the name's index in uniformNames. The first new name gets 0, and a repeated
    // name gets its earlier index back, which lets glUniform4fv turn the location back into a
    // name.
    if (!uniformNames.contains(name)) {
      uniformNames.add(name);
    }
    return uniformNames.indexOf(name);
  }

  @Implementation
  protected static void glUniform4fv(int location, int count, float[] value, int offset) {
    // Cloned so later writes to the caller's array cannot change the recorded values.
    uniforms.put(uniformNames.get(location), value.clone());
  }

  @Implementation
  protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer pointer) {
    // Only attribute 0's buffer is kept. Any buffer of another type fails the cast.
    if (index == 0) {
      vertices = (FloatBuffer) pointer;
    }
  }

  @Implementation
  protected static void glBindTexture(int target, int texture) {
    boundTexture = texture;
  }

  @Implementation
  protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
    // Adds up over all draw calls until a caller sets it back to 0.
    drawnIndices += count;
  }
}
