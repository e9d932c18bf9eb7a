precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D maskOffset;
void main() {
    gl_FragColor = texture2D(maskOffset, textureCoordinate);
}
