/*
 * Declares object identifier constants for NIST algorithm families: hash, signature, key wrap,
 * KEM, AES and DSA with SHA-2. Every constant is built from NIST_ALGORITHMS, or from a group
 * constant built from it, by calling f with a dotted suffix string, so each parent must be
 * declared above its children.
 */
package oid3;

import ca.c;

public interface AlgorithmOids {
    c NIST_ALGORITHMS = new c("2.16.840.1.101.3.4");

    c HASH_ALGORITHMS = NIST_ALGORITHMS.f("2.1");
    c SIGNATURE_ALGORITHMS = NIST_ALGORITHMS.f("2.2");
    c KEY_WRAP_ALGORITHMS = NIST_ALGORITHMS.f("2.3");
    c KEM_ALGORITHMS = NIST_ALGORITHMS.f("2.4");

    c AES_ALGORITHMS = NIST_ALGORITHMS.f("1");
    /**
     * AES arcs group by key size: 1..8 for 128-bit, 21..28 for 192-bit, 41..48 for 256-bit, with
     * the same mode order in each group.
     */
    c AES_128_ECB = AES_ALGORITHMS.f("1");
    c AES_128_CBC = AES_ALGORITHMS.f("2");
    c AES_128_OFB = AES_ALGORITHMS.f("3");
    c AES_128_CFB = AES_ALGORITHMS.f("4");
    c AES_128_WRAP = AES_ALGORITHMS.f("5");
    /**
     * Wrap with padding is arc 8 but is declared before GCM's arc 6, and the 192-bit and 256-bit
     * groups repeat this, so declaration order is not arc order.
     */
    c AES_128_WRAP_PAD = AES_ALGORITHMS.f("8");
    c AES_128_GCM = AES_ALGORITHMS.f("6");

    c AES_192_ECB = AES_ALGORITHMS.f("21");
    c AES_192_CBC = AES_ALGORITHMS.f("22");
    c AES_192_OFB = AES_ALGORITHMS.f("23");
    c AES_192_CFB = AES_ALGORITHMS.f("24");
    c AES_192_WRAP = AES_ALGORITHMS.f("25");
    c AES_192_WRAP_PAD = AES_ALGORITHMS.f("28");
    c AES_192_GCM = AES_ALGORITHMS.f("26");

    c AES_256_ECB = AES_ALGORITHMS.f("41");
    c AES_256_CBC = AES_ALGORITHMS.f("42");
    c AES_256_OFB = AES_ALGORITHMS.f("43");
    c AES_256_CFB = AES_ALGORITHMS.f("44");
    c AES_256_WRAP = AES_ALGORITHMS.f("45");
    c AES_256_WRAP_PAD = AES_ALGORITHMS.f("48");
    c AES_256_GCM = AES_ALGORITHMS.f("46");

    /**
     * DSA with SHA-2 uses arc 3, next to AES at arc 1 and the 2.x algorithm groups.
     */
    c DSA_SHA2_ALGORITHMS = NIST_ALGORITHMS.f("3");
    c DSA_WITH_SHA224 = DSA_SHA2_ALGORITHMS.f("1");
    c DSA_WITH_SHA256 = DSA_SHA2_ALGORITHMS.f("2");
    c DSA_WITH_SHA384 = DSA_SHA2_ALGORITHMS.f("3");
    c DSA_WITH_SHA512 = DSA_SHA2_ALGORITHMS.f("4");
}
