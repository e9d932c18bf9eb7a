/*
 * Holds a byte array and returns that same array, not a copy.
 */
package app.edit;

public class ByteHolder {
    private byte[] bytes;

    public ByteHolder(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
