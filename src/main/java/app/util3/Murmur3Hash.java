/*
 * Computes the 32-bit x86 MurmurHash3 of a byte range with a seed. It mixes whole 4-byte
 * little-endian blocks, then the 1 to 3 leftover bytes, then applies a final avalanche step.
 */
package app.util3;

public abstract class Murmur3Hash {

  private static final int C1 = 0xcc9e2d51;
  private static final int C2 = 0x1b873593;

  /** Returns the MurmurHash3_x86_32 hash. */
  @SuppressWarnings("fallthrough") // missing breaks in the switch statement are deliberate
  public static int hash32(byte[] data, int offset, int length, int seed) {
    int h1 = seed;
    // Clearing the low two bits rounds length down to a multiple of 4; for length 11 the loop
    // hashes 8 bytes and the tail switch takes case 3.
    int roundedEnd = offset + (length & 0xfffffffc);  // round down to 4 byte block

    for (int i = offset; i < roundedEnd; i+=4) {
      // The top byte needs no mask, since shifting left by 24 pushes its sign-extension bits out.
      int k1 = (data[i] & 0xff) | ((data[i+1] & 0xff) << 8) | ((data[i+2] & 0xff) << 16) | (data[i+3] << 24);
      k1 *= C1;
      k1 = rotateLeft(k1, 15);
      k1 *= C2;

      h1 ^= k1;
      h1 = rotateLeft(h1, 13);
      h1 = h1*5+0xe6546b64;
    }

    // tail
    int k1 = 0;

    switch(length & 0x03) {
      case 3:
        k1 = (data[roundedEnd + 2] & 0xff) << 16;
        // fallthrough
      case 2:
        k1 |= (data[roundedEnd + 1] & 0xff) << 8;
        // fallthrough
      case 1:
        k1 |= (data[roundedEnd] & 0xff);
        k1 *= C1;
        k1 = rotateLeft(k1, 15);
        k1 *= C2;
        h1 ^= k1;
    }

    // finalization
    h1 ^= length;

    // fmix
    h1 ^= h1 >>> 16;
    h1 *= 0x85ebca6b;
    h1 ^= h1 >>> 13;
    h1 *= 0xc2b2ae35;
    h1 ^= h1 >>> 16;

    return h1;
  }

  private static int rotateLeft(int i, int distance) {
    // Java keeps only the low five bits of an int shift count, so >>> -15 shifts by 17.
    return (i << distance) | (i >>> -distance);
  }
}
