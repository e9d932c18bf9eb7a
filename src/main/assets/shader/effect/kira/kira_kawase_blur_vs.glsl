attribute vec4 aPosition;
attribute vec4 aTexCoord;
varying vec2 textureCoordinate;
void main() {
    gl_Position = aPosition;
    textureCoordinate = aTexCoord.xy;
}
