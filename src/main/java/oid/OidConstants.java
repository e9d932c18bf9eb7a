/*
 * Declares a tree of ObjectIdentifier2 constants, each built from its parent's getId() text plus a
 * dotted suffix. Interface fields are initialized in textual order, so every parent must be
 * declared above the constants built from it. Otherwise the concatenation would meet a null
 * reference.
 */
package oid;

import asn1.ObjectIdentifier2;

public interface OidConstants {

    ObjectIdentifier2 rootOid = new ObjectIdentifier2("1.3.6.1.4.1.22554");
    ObjectIdentifier2 algorithmArc = new ObjectIdentifier2(rootOid.getId() + ".1");
    ObjectIdentifier2 signatureArc = new ObjectIdentifier2(algorithmArc.getId() + ".1");

    /**
     * The type constants branch under algorithmArc with .2.n, while signatureArc is algorithmArc
     * plus .1.
     */
    ObjectIdentifier2 typeOidA = new ObjectIdentifier2(algorithmArc.getId() + ".2.1");
    ObjectIdentifier2 typeOidB = new ObjectIdentifier2(algorithmArc.getId() + ".2.2");
    ObjectIdentifier2 typeOidC = new ObjectIdentifier2(algorithmArc.getId() + ".2.3");
    ObjectIdentifier2 typeOidD = new ObjectIdentifier2(algorithmArc.getId() + ".2.4");

    ObjectIdentifier2 hashOidA = new ObjectIdentifier2(signatureArc.getId() + ".1");
    ObjectIdentifier2 hashOidB = new ObjectIdentifier2(signatureArc.getId() + ".2");

    ObjectIdentifier2 sigOidA = new ObjectIdentifier2(typeOidA.getId() + ".1");
    ObjectIdentifier2 sigOidB = new ObjectIdentifier2(typeOidA.getId() + ".2");

    /**
     * These three extend hashOidB with .1.2, .1.22 and .1.42, and curveOidD to curveOidF repeat
     * the same suffixes under sigOidB.
     */
    ObjectIdentifier2 curveOidA = new ObjectIdentifier2(hashOidB.getId() + ".1.2");
    ObjectIdentifier2 curveOidB = new ObjectIdentifier2(hashOidB.getId() + ".1.22");
    ObjectIdentifier2 curveOidC = new ObjectIdentifier2(hashOidB.getId() + ".1.42");

    ObjectIdentifier2 curveOidD = new ObjectIdentifier2(sigOidB.getId() + ".1.2");
    ObjectIdentifier2 curveOidE = new ObjectIdentifier2(sigOidB.getId() + ".1.22");
    ObjectIdentifier2 curveOidF = new ObjectIdentifier2(sigOidB.getId() + ".1.42");


}
