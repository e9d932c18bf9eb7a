attribute vec4 aPosition;
attribute vec4 aTexCoord;
uniform mat4 texMatrix;
varying vec2 textureCoordinate;
void main() {
    gl_Position = aPosition;
    textureCoordinate = (texMatrix * aTexCoord).xy;
}
