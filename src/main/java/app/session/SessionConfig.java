/*
 * AdRequest subclass built by its own Builder; the constructor ignores the tag argument and hands
 * only the builder to AdRequest.
 */
package app.session;

import com.google.android.gms.ads.AdRequest;

public final class SessionConfig extends AdRequest {

    public static final class Builder extends AdRequest.Builder {
        @Override
        public SessionConfig build() {
            return new SessionConfig(this,null);
        }
    }

    SessionConfig(Builder b,Object tag) {
        super(b);
    }
}
