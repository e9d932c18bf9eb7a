/*
 * Registry of ASN.1 object identifiers under the 1.2.840.113549 arc, grouped into PKCS 1, 3, 5, 7,
 * 9 and 12, encryption and digest algorithm groups, and S/MIME groups. Most entries are made by
 * calling branch on a parent constant, so each of them depends on its parent; the others are built
 * from full dotted literals. As interface fields they are implicitly public static final, and all
 * of them are created when the interface is first initialized, so an exception from any
 * initializer fails the whole interface.
 */
package asn1;

import oid.ObjectIdentifier;

/**
 * Declaration order matters: each branch call reads a parent that has already been set, and Java
 * rejects a simple-name reference to a field declared later.
 */
public interface PkcsObjectIds {
    /**
     * Root of the PKCS 1 group; the fourteen entries below are built from it by branch with arcs
     * "1" to "14".
     */
    ObjectIdentifier OID_PKCS1 = new ObjectIdentifier("1.2.840.113549.1.1");
    ObjectIdentifier OID_PKCS1_1 = OID_PKCS1.branch("1");
    ObjectIdentifier OID_PKCS1_2 = OID_PKCS1.branch("2");
    ObjectIdentifier OID_PKCS1_3 = OID_PKCS1.branch("3");
    ObjectIdentifier OID_PKCS1_4 = OID_PKCS1.branch("4");
    ObjectIdentifier OID_PKCS1_5 = OID_PKCS1.branch("5");
    ObjectIdentifier OID_PKCS1_6 = OID_PKCS1.branch("6");
    ObjectIdentifier OID_PKCS1_7 = OID_PKCS1.branch("7");
    ObjectIdentifier OID_PKCS1_8 = OID_PKCS1.branch("8");
    ObjectIdentifier OID_PKCS1_9 = OID_PKCS1.branch("9");
    ObjectIdentifier OID_PKCS1_10 = OID_PKCS1.branch("10");
    ObjectIdentifier OID_PKCS1_11 = OID_PKCS1.branch("11");
    ObjectIdentifier OID_PKCS1_12 = OID_PKCS1.branch("12");
    ObjectIdentifier OID_PKCS1_13 = OID_PKCS1.branch("13");
    ObjectIdentifier OID_PKCS1_14 = OID_PKCS1.branch("14");

    /**
     * PKCS 3 root with a single child, built from arc "1".
     */
    ObjectIdentifier OID_PKCS3 = new ObjectIdentifier("1.2.840.113549.1.3");
    ObjectIdentifier OID_PKCS3_1 = OID_PKCS3.branch("1");

    /**
     * The children of this root are declared out of numeric order (4 before 3, 13 before 12). That
     * is harmless, since each one depends only on OID_PKCS5.
     */
    ObjectIdentifier OID_PKCS5 = new ObjectIdentifier("1.2.840.113549.1.5");
    ObjectIdentifier OID_PKCS5_1 = OID_PKCS5.branch("1");
    ObjectIdentifier OID_PKCS5_4 = OID_PKCS5.branch("4");
    ObjectIdentifier OID_PKCS5_3 = OID_PKCS5.branch("3");
    ObjectIdentifier OID_PKCS5_6 = OID_PKCS5.branch("6");
    ObjectIdentifier OID_PKCS5_10 = OID_PKCS5.branch("10");
    ObjectIdentifier OID_PKCS5_11 = OID_PKCS5.branch("11");
    ObjectIdentifier OID_PKCS5_13 = OID_PKCS5.branch("13");
    ObjectIdentifier OID_PKCS5_12 = OID_PKCS5.branch("12");


    /**
     * The encryption and digest groups sit under arcs .3 and .2 of the base, not under .1 like the
     * PKCS groups.
     */
    ObjectIdentifier OID_ENCRYPTION_ALGS = new ObjectIdentifier("1.2.840.113549.3");
    ObjectIdentifier OID_ENCRYPTION_ALGS_7 = OID_ENCRYPTION_ALGS.branch("7");
    ObjectIdentifier OID_ENCRYPTION_ALGS_2 = OID_ENCRYPTION_ALGS.branch("2");

    /**
     * Digest children cover arcs 2, 4, 5 and 7 to 11; there is no constant for 3 or 6.
     */
    ObjectIdentifier OID_DIGEST_ALGS = new ObjectIdentifier("1.2.840.113549.2");
    ObjectIdentifier OID_DIGEST_ALGS_2 = OID_DIGEST_ALGS.branch("2");
    ObjectIdentifier OID_DIGEST_ALGS_4 = OID_DIGEST_ALGS.branch("4");
    ObjectIdentifier OID_DIGEST_ALGS_5 = OID_DIGEST_ALGS.branch("5");
    ObjectIdentifier OID_DIGEST_ALGS_7 = OID_DIGEST_ALGS.branch("7");
    ObjectIdentifier OID_DIGEST_ALGS_8 = OID_DIGEST_ALGS.branch("8");
    ObjectIdentifier OID_DIGEST_ALGS_9 = OID_DIGEST_ALGS.branch("9");
    ObjectIdentifier OID_DIGEST_ALGS_10 = OID_DIGEST_ALGS.branch("10");
    ObjectIdentifier OID_DIGEST_ALGS_11 = OID_DIGEST_ALGS.branch("11");


    /**
     * PKCS 7 entries are full literals, not branches of a shared parent, so changing their prefix
     * means editing all six.
     */
    ObjectIdentifier OID_PKCS7_1 = new ObjectIdentifier("1.2.840.113549.1.7.1");
    ObjectIdentifier OID_PKCS7_2 = new ObjectIdentifier("1.2.840.113549.1.7.2");
    ObjectIdentifier OID_PKCS7_3 = new ObjectIdentifier("1.2.840.113549.1.7.3");
    ObjectIdentifier OID_PKCS7_4 = new ObjectIdentifier("1.2.840.113549.1.7.4");
    ObjectIdentifier OID_PKCS7_5 = new ObjectIdentifier("1.2.840.113549.1.7.5");
    ObjectIdentifier OID_PKCS7_6 = new ObjectIdentifier("1.2.840.113549.1.7.6");

    /* PKCS 9 */
    ObjectIdentifier OID_PKCS9 = new ObjectIdentifier("1.2.840.113549.1.9");
    /**
     * PKCS 9 children; arcs 10 to 12 and 16 to 19 have no single-arc constant.
     */
    ObjectIdentifier OID_PKCS9_1 = OID_PKCS9.branch("1");
    ObjectIdentifier OID_PKCS9_2 = OID_PKCS9.branch("2");
    ObjectIdentifier OID_PKCS9_3 = OID_PKCS9.branch("3");
    ObjectIdentifier OID_PKCS9_4 = OID_PKCS9.branch("4");
    ObjectIdentifier OID_PKCS9_5 = OID_PKCS9.branch("5");
    ObjectIdentifier OID_PKCS9_6 = OID_PKCS9.branch("6");
    ObjectIdentifier OID_PKCS9_7 = OID_PKCS9.branch("7");
    ObjectIdentifier OID_PKCS9_8 = OID_PKCS9.branch("8");
    ObjectIdentifier OID_PKCS9_9 = OID_PKCS9.branch("9");
    ObjectIdentifier OID_PKCS9_13 = OID_PKCS9.branch("13");
    ObjectIdentifier OID_PKCS9_14 = OID_PKCS9.branch("14");
    ObjectIdentifier OID_PKCS9_15 = OID_PKCS9.branch("15");
    ObjectIdentifier OID_PKCS9_20 = OID_PKCS9.branch("20");
    ObjectIdentifier OID_PKCS9_21 = OID_PKCS9.branch("21");
    /**
     * This entry passes "22.1" in one call, while OID_PKCS9_22_ARC_1 below applies "22" and then
     * "1". Only fields assigned from one another are certainly the same object, so compare such
     * pairs by value.
     */
    ObjectIdentifier OID_PKCS9_22_1 = OID_PKCS9.branch("22.1");
    ObjectIdentifier OID_PKCS9_22 = OID_PKCS9.branch("22");
    ObjectIdentifier OID_PKCS9_22_ARC_1 = OID_PKCS9_22.branch("1");
    ObjectIdentifier OID_PKCS9_22_ARC_2 = OID_PKCS9_22.branch("2");
    ObjectIdentifier OID_PKCS9_23 = OID_PKCS9.branch("23");
    ObjectIdentifier OID_PKCS9_23_1 = OID_PKCS9_23.branch("1");

    /**
     * A multi-arc branch into the 16 region, which the S/MIME literals below spell out in full.
     */
    ObjectIdentifier OID_PKCS9_16_3_9 = OID_PKCS9.branch("16.3.9");

    /**
     * These entries branch from OID_PKCS9 with two arcs at once instead of branching from
     * OID_PKCS9_15.
     */
    ObjectIdentifier OID_PKCS9_15_1 = OID_PKCS9.branch("15.1");
    ObjectIdentifier OID_PKCS9_15_2 = OID_PKCS9.branch("15.2");
    ObjectIdentifier OID_PKCS9_15_3 = OID_PKCS9.branch("15.3");

    /**
     * The S/MIME groups repeat the PKCS 9 prefix as literals instead of branching from OID_PKCS9,
     * so they do not follow any change to that constant.
     */
    ObjectIdentifier OID_SMIME = new ObjectIdentifier("1.2.840.113549.1.9.16.1");
    ObjectIdentifier OID_SMIME_2 = OID_SMIME.branch("2");
    ObjectIdentifier OID_SMIME_4 = OID_SMIME.branch("4");
    ObjectIdentifier OID_SMIME_9 = OID_SMIME.branch("9");
    ObjectIdentifier OID_SMIME_23 = OID_SMIME.branch("23");
    ObjectIdentifier OID_SMIME_31 = OID_SMIME.branch("31");

    ObjectIdentifier OID_SMIME_6 = new ObjectIdentifier("1.2.840.113549.1.9.16.6");
    ObjectIdentifier OID_SMIME_6_1 = OID_SMIME_6.branch("1");
    ObjectIdentifier OID_SMIME_6_2 = OID_SMIME_6.branch("2");
    ObjectIdentifier OID_SMIME_6_3 = OID_SMIME_6.branch("3");
    ObjectIdentifier OID_SMIME_6_4 = OID_SMIME_6.branch("4");
    ObjectIdentifier OID_SMIME_6_5 = OID_SMIME_6.branch("5");
    ObjectIdentifier OID_SMIME_6_6 = OID_SMIME_6.branch("6");

    /**
     * An algorithm group with 22 children whose arcs are sparse: 1, 4, 5, 7, 10 to 12, 14 to 27
     * and 47.
     */
    ObjectIdentifier OID_SMIME_2_ALGS = new ObjectIdentifier("1.2.840.113549.1.9.16.2");
    ObjectIdentifier OID_SMIME_2_1 = OID_SMIME_2_ALGS.branch("1");
    ObjectIdentifier OID_SMIME_2_4 = OID_SMIME_2_ALGS.branch("4");
    ObjectIdentifier OID_SMIME_2_5 = OID_SMIME_2_ALGS.branch("5");
    ObjectIdentifier OID_SMIME_2_10 = OID_SMIME_2_ALGS.branch("10");
    ObjectIdentifier OID_SMIME_2_11 = OID_SMIME_2_ALGS.branch("11");
    ObjectIdentifier OID_SMIME_2_12 = OID_SMIME_2_ALGS.branch("12");
    ObjectIdentifier OID_SMIME_2_47 = OID_SMIME_2_ALGS.branch("47");
    ObjectIdentifier OID_SMIME_2_7 = OID_SMIME_2_ALGS.branch("7");
    ObjectIdentifier OID_SMIME_2_14 = OID_SMIME_2_ALGS.branch("14");
    ObjectIdentifier OID_SMIME_2_15 = OID_SMIME_2_ALGS.branch("15");
    ObjectIdentifier OID_SMIME_2_16 = OID_SMIME_2_ALGS.branch("16");
    ObjectIdentifier OID_SMIME_2_17 = OID_SMIME_2_ALGS.branch("17");
    ObjectIdentifier OID_SMIME_2_18 = OID_SMIME_2_ALGS.branch("18");
    ObjectIdentifier OID_SMIME_2_19 = OID_SMIME_2_ALGS.branch("19");
    ObjectIdentifier OID_SMIME_2_20 = OID_SMIME_2_ALGS.branch("20");
    ObjectIdentifier OID_SMIME_2_21 = OID_SMIME_2_ALGS.branch("21");
    ObjectIdentifier OID_SMIME_2_22 = OID_SMIME_2_ALGS.branch("22");
    ObjectIdentifier OID_SMIME_2_23 = OID_SMIME_2_ALGS.branch("23");
    ObjectIdentifier OID_SMIME_2_24 = OID_SMIME_2_ALGS.branch("24");
    ObjectIdentifier OID_SMIME_2_25 = OID_SMIME_2_ALGS.branch("25");
    ObjectIdentifier OID_SMIME_2_26 = OID_SMIME_2_ALGS.branch("26");
    ObjectIdentifier OID_SMIME_2_27 = OID_SMIME_2_ALGS.branch("27");

    // aliases of identifiers declared above
    ObjectIdentifier OID_SMIME_ALIAS_15 = OID_SMIME_2_15;
    /**
     * These are plain assignments, so each alias and its source hold the very same object and are
     * equal even by reference.
     */
    ObjectIdentifier OID_SMIME_ALIAS_16 = OID_SMIME_2_16;
    ObjectIdentifier OID_SMIME_ALIAS_17 = OID_SMIME_2_17;
    ObjectIdentifier OID_SMIME_ALIAS_19 = OID_SMIME_2_19;

    /**
     * Standalone literals with no parent constant for their prefix.
     */
    ObjectIdentifier OID_SMIME_5_1 = new ObjectIdentifier("1.2.840.113549.1.9.16.5.1");
    ObjectIdentifier OID_SMIME_5_2 = new ObjectIdentifier("1.2.840.113549.1.9.16.5.2");


    /* PKCS 12 */

    ObjectIdentifier OID_PKCS12 = new ObjectIdentifier("1.2.840.113549.1.12");
    /**
     * Two-level derivation: this entry branches two arcs from the PKCS 12 root, and the six
     * entries below it branch one more arc from it.
     */
    ObjectIdentifier OID_PKCS12_10_1 = OID_PKCS12.branch("10.1");
    ObjectIdentifier OID_PKCS12_10_1_1 = OID_PKCS12_10_1.branch("1");
    ObjectIdentifier OID_PKCS12_10_1_2 = OID_PKCS12_10_1.branch("2");
    ObjectIdentifier OID_PKCS12_10_1_3 = OID_PKCS12_10_1.branch("3");
    ObjectIdentifier OID_PKCS12_10_1_4 = OID_PKCS12_10_1.branch("4");
    ObjectIdentifier OID_PKCS12_10_1_5 = OID_PKCS12_10_1.branch("5");
    ObjectIdentifier OID_PKCS12_10_1_6 = OID_PKCS12_10_1.branch("6");

    /**
     * A parallel group under arc 1 of the PKCS 12 root, with children 1 to 6.
     */
    ObjectIdentifier OID_PKCS12_1 = OID_PKCS12.branch("1");
    ObjectIdentifier OID_PKCS12_1_1 = OID_PKCS12_1.branch("1");
    ObjectIdentifier OID_PKCS12_1_2 = OID_PKCS12_1.branch("2");
    ObjectIdentifier OID_PKCS12_1_3 = OID_PKCS12_1.branch("3");
    ObjectIdentifier OID_PKCS12_1_4 = OID_PKCS12_1.branch("4");
    ObjectIdentifier OID_PKCS12_1_5 = OID_PKCS12_1.branch("5");
    ObjectIdentifier OID_PKCS12_1_6 = OID_PKCS12_1.branch("6");


    /**
     * Standalone literals in the same 16.3 region that OID_PKCS9_16_3_9 reaches by branch.
     */
    ObjectIdentifier OID_SMIME_3_6 = new ObjectIdentifier("1.2.840.113549.1.9.16.3.6");
    ObjectIdentifier OID_SMIME_3_7 = new ObjectIdentifier("1.2.840.113549.1.9.16.3.7");



}
