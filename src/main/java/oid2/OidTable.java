/*
 * Defines object identifier constants under the 1.2.643.2.2 arc as interface fields, which makes
 * each one implicitly public, static and final and lets implementing classes refer to them by bare
 * name. Each constant is built once from its dotted string when the interface is initialized.
 */
package oid2;

import asn1.ObjectIdentifier2;

public interface OidTable {
    ObjectIdentifier2 oid2_2_9 = new ObjectIdentifier2("1.2.643.2.2.9");
    ObjectIdentifier2 oid2_2_21 = new ObjectIdentifier2("1.2.643.2.2.21");
    ObjectIdentifier2 oid2_2_20 = new ObjectIdentifier2("1.2.643.2.2.20");
    ObjectIdentifier2 oid2_2_19 = new ObjectIdentifier2("1.2.643.2.2.19");
    ObjectIdentifier2 oid2_2_4 = new ObjectIdentifier2("1.2.643.2.2.4");
    ObjectIdentifier2 oid2_2_3 = new ObjectIdentifier2("1.2.643.2.2.3");
    ObjectIdentifier2 oid2_2_30_1 = new ObjectIdentifier2("1.2.643.2.2.30.1");
    ObjectIdentifier2 oid2_2_32_2 = new ObjectIdentifier2("1.2.643.2.2.32.2");
    ObjectIdentifier2 oid2_2_32_3 = new ObjectIdentifier2("1.2.643.2.2.32.3");
    ObjectIdentifier2 oid2_2_32_4 = new ObjectIdentifier2("1.2.643.2.2.32.4");
    ObjectIdentifier2 oid2_2_32_5 = new ObjectIdentifier2("1.2.643.2.2.32.5");
    ObjectIdentifier2 oid2_2_33_1 = new ObjectIdentifier2("1.2.643.2.2.33.1");
    ObjectIdentifier2 oid2_2_33_2 = new ObjectIdentifier2("1.2.643.2.2.33.2");
    ObjectIdentifier2 oid2_2_33_3 = new ObjectIdentifier2("1.2.643.2.2.33.3");
    ObjectIdentifier2 oid2_2_35_1 = new ObjectIdentifier2("1.2.643.2.2.35.1");
    ObjectIdentifier2 oid2_2_35_2 = new ObjectIdentifier2("1.2.643.2.2.35.2");
    ObjectIdentifier2 oid2_2_35_3 = new ObjectIdentifier2("1.2.643.2.2.35.3");
    ObjectIdentifier2 oid2_2_36_0 = new ObjectIdentifier2("1.2.643.2.2.36.0");
    ObjectIdentifier2 oid2_2_36_1 = new ObjectIdentifier2("1.2.643.2.2.36.1");


    /**
     * These two are built from the same dotted strings as oid2_2_36_0 and oid2_2_36_1 above, yet
     * each is a separate ObjectIdentifier2 instance, so comparing them with == gives false.
     */
    ObjectIdentifier2 oid2_2_36_0_alt = new ObjectIdentifier2("1.2.643.2.2.36.0");
    ObjectIdentifier2 oid2_2_36_1_alt = new ObjectIdentifier2("1.2.643.2.2.36.1");


}
