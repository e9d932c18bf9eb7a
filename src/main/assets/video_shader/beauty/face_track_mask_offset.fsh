precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D srcTexture;
void main() {
    gl_FragColor = texture2D(srcTexture, textureCoordinate);
}
