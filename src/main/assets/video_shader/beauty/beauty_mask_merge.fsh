precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D maskTexture1;
void main() {
    gl_FragColor = texture2D(maskTexture1, textureCoordinate);
}
