package app.network;

/**
 * The auth token of one request and the type it is encoded with (see encodeByType).
 */
public class TokenParams {
    /**
     * Null until set.
     */
    private String token;
    /**
     * 0 until set.
     */
    private int tokenType;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getTokenType() {
        return tokenType;
    }

    public void setTokenType(int tokenType) {
        this.tokenType = tokenType;
    }
}
