attribute vec4 aPosition;
attribute vec4 aTexCoord;
attribute vec4 inputTextureCoordinate2;
uniform mat4 textureMatrix;
varying vec2 textureCoordinate;
void main() {
    gl_Position = aPosition;
    textureCoordinate = (textureMatrix * aTexCoord).xy;
}
