/*
 * Loads one GLSL file per program from the class path by resource path, decodes it as UTF-8, and
 * prepends the stage define and the caller's defines in the set's iteration order. A missing file
 * throws IllegalArgumentException, and a read failure throws IllegalStateException.
 */
package rs.lib.mp.t.b;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;

/**
 * Builds shaders from GLSL files on the class path that hold both stages: each stage is compiled
 * with "#define VERTEX" or "#define FRAGMENT", and each of the given defines, in front.
 */
public class ShaderManager {
  public Shader b(Context context, a renderer, String path, Set<String> defines) {
    String source;
    try (InputStream in = context.getClassLoader().getResourceAsStream(path)) {
      if (in == null) {
        throw new IllegalArgumentException("Shader not found: " + path);
      }
      source = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new IllegalStateException("Shader not read: " + path, e);
    }
    StringBuilder header = new StringBuilder();
    for (String define : defines) {
      header.append("#define ").append(define).append('\n');
    }
    // With defines {FOG}, the vertex text starts with #define VERTEX, then #define FOG, then the
    // file.
    return new Shader("#define VERTEX\n" + header + source, "#define FRAGMENT\n" + header + source);
  }
}
