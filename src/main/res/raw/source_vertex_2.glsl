precision highp float;
attribute vec4 position;
attribute vec2 aTextureCoord;
varying vec2 textureCoordinate;
uniform mat4 vertexMatrix;
uniform mat4 textureMatrix;
void main()
{
    gl_Position = vertexMatrix * position;
    textureCoordinate = (textureMatrix * vec4(aTextureCoord, 0.0, 1.0)).xy;
}
