package com.welnolix.perfectme.facedetect;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.censor.BaiduTokenCache;
import app.censor.BaiduTokenClient;
import app.censor.TokenResult;
import kotlin.Unit;

/**
 * Access token of Baidu's AI platform for the online face detection: the cached token while it is
 * valid, else a new one from the token service, kept in the cache. Blocks (called off the main
 * thread); null when no token comes.
 */
class AuthService {

    static String getAuth() {
        // A valid cached token is returned without any network call.
        String token = BaiduTokenCache.INSTANCE.getToken();
        if (token != null) {
            return token;
        }
        // One-element holder, because the callback cannot assign a local variable.
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        new BaiduTokenClient().fetchToken(tokenResult -> {
            if (tokenResult instanceof TokenResult.SucResult) {
                TokenResult.SucResult suc = (TokenResult.SucResult) tokenResult;
                // Only a successful result is cached; any other result leaves result[0] null.
                BaiduTokenCache.INSTANCE.saveCredentials(suc.getToken(), suc.getExpireTime());
                result[0] = suc.getToken();
            }
            // Counts down for every result, so the wait never runs longer than needed.
            done.countDown();
            return Unit.INSTANCE;
        });
        try {
            // Waits 30 seconds at most. After a timeout null is returned, even if the token
            // arrives and is cached later.
            done.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }
}
