/*
 * Encodes bytes as standard Base64 text with '=' padding, optionally split into 76-character lines
 * joined by CRLF. encode sizes the output array exactly before writing anything. It turns each
 * full 3-byte group into 4 characters, then writes any 1- or 2-byte tail into the last four slots.
 * encodeToString only wraps that array in a String.
 */
package codec;

import java.util.Arrays;

public abstract class Base642 {
    private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    /**
     * Indexed by character code 0-255: each alphabet symbol maps to its position, '=' maps to 0,
     * and every other code holds -1.
     */
    private static final int[] decodeIndex = new int[256];

    private static final byte[] alphabetBytes = new byte[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'};

    /**
     * Same symbol-to-value mapping for codes 0-127, but '=' stays -1 here.
     */
    private static final byte[] decodeByteTable = new byte[128];

    static {
        Arrays.fill(decodeIndex, -1);
        for (int i = 0, size = alphabet.length; i < size; i++) decodeIndex[alphabet[i]] = i;
        decodeIndex['='] = 0;

        for (int i = 0; i < 128; ++i) {
            decodeByteTable[i] = -1;
        }
        for (int i = 'A'; i <= 'Z'; ++i) {
            decodeByteTable[i] = (byte) (i - 'A');
        }
        for (int i = 'a'; i <= 'z'; ++i) {
            decodeByteTable[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '0'; i <= '9'; ++i) {
            decodeByteTable[i] = (byte) (i - '0' + 52);
        }
        decodeByteTable['+'] = 62;
        decodeByteTable['/'] = 63;
    }

    public static final char[] encode(byte[] input, boolean chunk) {
        int length;
        if (input != null) {
            length = input.length;
        } else {
            length = 0;
        }
        // Both a null and an empty input give an empty array.
        if (length == 0) return new char[0];
        int fullLength = (length / 3) * 3;
        int baseLength = (((length - 1) / 3) + 1) << 2;
        // chunked output gets a CRLF after every 76 characters
        int outLength = baseLength + (chunk ? ((baseLength - 1) / 76) << 1 : 0);
        // Only breaks between lines are counted, never a trailing one: 57 bytes give 76 characters
        // and no CRLF, while 58 bytes give 80 + 2 = 82.
        char[] out = new char[outLength];
        int inPos = 0;
        int outPos = 0;
        int groups = 0;
        while (true) {
            if (inPos < fullLength) {
                int bits = ((input[inPos] & 255) << 16) | ((input[inPos + 1] & 255) << 8) | (input[inPos + 2] & 255);
                char[] table = alphabet;
                out[outPos] = table[(bits >>> 18) & 63];
                out[outPos + 1] = table[(bits >>> 12) & 63];
                out[outPos + 2] = table[(bits >>> 6) & 63];
                out[outPos + 3] = table[bits & 63];
                inPos += 3;
                outPos += 4;
                if (chunk) {
                    groups++;
                    // 19 groups make 76 characters, and the outLength - 2 test keeps a CRLF from
                    // following the final full line.
                    if (groups != 19 || outPos >= outLength - 2) continue;
                    groups = 0;
                    out[outPos] = '\r';
                    out[outPos + 1] = '\n';
                    outPos += 2;
                }
            } else {
                int remaining = length - fullLength;
                if (remaining > 0) {
                    // Example for one byte 'M' (77): bits = 77 << 10 = 78848, bits >> 12 = 19
                    // gives 'T', (bits >>> 6) & 63 = 16 gives 'Q', and both pad slots get '=', so
                    // the result is "TQ==".
                    int bits = ((input[fullLength] & 255) << 10) | (remaining == 2 ? (input[length - 1] & 255) << 2 : 0);
                    out[outLength - 4] = alphabet[bits >> 12];
                    out[outLength - 3] = alphabet[(bits >>> 6) & 63];
                    out[outLength - 2] = remaining == 2 ? alphabet[bits & 63] : '=';
                    out[outLength - 1] = '=';
                }
                return out;
            }
        }
    }

    public static final String encodeToString(byte[] input, boolean chunk) {
        return new String(encode(input, chunk));
    }
}
