package crypto.ec;

import java.math.BigInteger;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

import na.ECDomainParams;
import oa.ECCurve;
import oa.ECPointFp;

public abstract class EcCurveUtil
{
    public static ECCurve toCurve(EllipticCurve curve)
    {
        ECField f = curve.getField();
        BigInteger p;
        BigInteger a;
        BigInteger b;

        a = curve.getA();
        b = curve.getB();
        if (f instanceof ECFieldFp){
            p = ((ECFieldFp)f).getP();
            return new ECCurve.ECCurveFp(p, a, b);
        }else{
            ECFieldF2m fieldF2m=  (ECFieldF2m)f;
            int m = fieldF2m.getM();
            // Binary fields pass their middle reduction exponents through sortTerms, so ks is
            // ascending. Any ECField that is neither ECFieldFp nor ECFieldF2m fails the cast with
            // a ClassCastException.
            int[] ks = ReductionTermSorter.sortTerms(fieldF2m.getMidTermsOfReductionPolynomial());
            return new ECCurve.ECCurveF2m(m, ks[0], ks[1], ks[2], a, b);
        }
    }

    public static ECPointFp toPoint(ECCurve curve, ECPoint generator, boolean withCompression)
    {
        return curve.createPoint(generator.getAffineX(), generator.getAffineY(), withCompression);
    }


    public static ECDomainParams toDomainParams(ECParameterSpec spec, boolean withCompression){
        ECCurve curve = toCurve(spec.getCurve());
        ECPointFp point = toPoint(curve,spec.getGenerator(),withCompression);
        return new ECDomainParams(curve,point, spec.getOrder() , BigInteger.valueOf(spec.getCofactor()),spec.getCurve().getSeed());
    }
}
