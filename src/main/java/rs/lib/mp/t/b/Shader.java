/*
 * Compiles a vertex stage and a fragment stage, binds each attribute named in the vertex source to
 * its place in declaration order, then links. The stage objects are deleted right after the link,
 * which GL defers while they stay attached. A stage that fails to compile throws with the GL info
 * log, and uniforms are looked up by name on every set.
 */
package rs.lib.mp.t.b;

import android.opengl.GLES20;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A GL program. Attributes get locations in the order the source declares them, from 0.
 */
public class Shader {
  private static final Pattern ATTRIBUTE = Pattern.compile("attribute\\s+\\w+\\s+(\\w+)\\s*;");
  private final int myProgram;

  public Shader(String vertexSource, String fragmentSource) {
    this.myProgram = GLES20.glCreateProgram();
    int vertexShader = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
    int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
    GLES20.glAttachShader(this.myProgram, vertexShader);
    GLES20.glAttachShader(this.myProgram, fragmentShader);
    Matcher matcher = ATTRIBUTE.matcher(vertexSource);
    // The regex scans raw text, so a declaration inside a comment or an inactive #if block also
    // takes a location; attribute vec2 aPos; followed by attribute vec2 aUv; gives aPos 0 and aUv
    // 1.
    for (int location = 0; matcher.find(); location++) {
      GLES20.glBindAttribLocation(this.myProgram, location, matcher.group(1));
    }
    // The bindings must come before this call, since they only take effect when the program links.
    GLES20.glLinkProgram(this.myProgram);
    GLES20.glDeleteShader(vertexShader);
    GLES20.glDeleteShader(fragmentShader);
  }

  private static int compile(int type, String source) {
    int shader = GLES20.glCreateShader(type);
    GLES20.glShaderSource(shader, source);
    GLES20.glCompileShader(shader);
    int[] status = new int[1];
    GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
    if (status[0] == 0) {
      throw new IllegalStateException(GLES20.glGetShaderInfoLog(shader));
    }
    return shader;
  }

  /**
   * Uses the program.
   */
  public void a() {
    GLES20.glUseProgram(this.myProgram);
  }

  /**
   * Sets a mat4 uniform.
   */
  public void o(String name, float[] matrix, int count) {
    GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(this.myProgram, name), count, false, matrix, 0);
  }

  /**
   * Sets a vec4 uniform.
   */
  public void r(String name, float[] vector, int count) {
    GLES20.glUniform4fv(GLES20.glGetUniformLocation(this.myProgram, name), count, vector, 0);
  }

  public void dispose() {
    GLES20.glDeleteProgram(this.myProgram);
  }
}
