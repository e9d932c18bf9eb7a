attribute vec4 aPosition;
attribute vec4 brightness;
attribute vec4 aTexCoord;
attribute vec4 position;
attribute vec4 inputTextureCoordinate;
attribute vec4 inputTextureCoordinate2;
varying vec2 textureCoordinate;
void main() {
    gl_Position = aPosition;
    textureCoordinate = aTexCoord.xy;
}
