/*
 * Computes the SHA-1 digest of an installed package's signing certificate, read from the package
 * info fetched with GET_SIGNATURES.
 */
package app.util3;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import wrappers.PackageWrappers;

public abstract class PackageSignatures {
    public static byte[] getPackageSha1(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo pi = PackageWrappers.packageManager(context).getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        byte[] sha1 = null;
        // A digest is made only when exactly one signature is present. No signature or several
        // give null, as does an unavailable SHA1 algorithm.
        if (pi.signatures != null && pi.signatures.length == 1) {
            MessageDigest digest = getDigest("SHA1");
            if (digest != null) {
                sha1 = digest.digest(pi.signatures[0].toByteArray());
            }
        }
        return sha1;
    }

    public static MessageDigest getDigest(String algorithm) {
        // Asks for the algorithm up to twice and returns null instead of throwing if neither
        // attempt yields one.
        for (int i = 0; i < 2; i++) {
            try {
                MessageDigest md = MessageDigest.getInstance(algorithm);
                if (md != null) {
                    return md;
                }
            } catch (NoSuchAlgorithmException ignored) {}
        }
        return null;
    }
}
