/*
 * Delegates every hostname check for HTTPS connections to the platform's default verifier, so
 * matching follows HttpsURLConnection's standard rules.
 */
package com.welnolix.perfectme.NetWork;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HostnameVerifierImpl implements HostnameVerifier {
    @Override
    public boolean verify (String hostname, SSLSession session){
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
