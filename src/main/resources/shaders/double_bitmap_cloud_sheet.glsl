// Two cloud layers sampled from one texture: colour = background + data * cloud density, with the
// cover colour (premultiplied, COVER only) laid over it.
#ifdef VERTEX
uniform mat4 uMVMatrix;
uniform vec4 uLayer0;
uniform vec4 uLayer1;
attribute vec3 aPosition;
attribute vec2 aUv0;
attribute vec2 aUv1;
#ifdef COVER
attribute vec4 aCover;
#endif
#endif

#ifdef FRAGMENT
precision mediump float;
uniform sampler2D uTexture;
uniform vec4 uData;
uniform vec4 uBackground;
#endif

varying vec2 vUv0;
varying vec2 vUv1;
#ifdef COVER
varying vec4 vCover;
#endif

#ifdef VERTEX
void main() {
  gl_Position = uMVMatrix * vec4(aPosition.xy, 0.0, aPosition.z);
  vUv0 = aUv0 + uLayer0.xy;
  vUv1 = aUv1 + uLayer1.xy;
#ifdef COVER
  vCover = aCover;
#endif
}
#endif

#ifdef FRAGMENT
void main() {
  float density0 = texture2D(uTexture, vUv0).r;
  float density1 = texture2D(uTexture, vUv1).r;
  vec4 color = uBackground + uData * (1.0 - (1.0 - density0) * (1.0 - density1));
#ifdef COVER
  color = vec4(color.rgb * (1.0 - vCover.a) + vCover.rgb, color.a + vCover.a * (1.0 - color.a));
#endif
  gl_FragColor = color;
}
#endif
