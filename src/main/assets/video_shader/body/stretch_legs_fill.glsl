attribute vec4 position;
attribute vec4 texCoord;
varying vec2 textureCoordinate;
void main() {
    gl_Position = position;
    textureCoordinate = texCoord.xy;
}
