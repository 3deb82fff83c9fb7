/*
 * Holds the tokens of one login: token requests fill it, and requests read the access and refresh
 * tokens back.
 */
package com.belleria.connect.training.trainingpeaks;

/**
 * The tokens of one OAuth login (stored in the "PartyDetail" preferences between runs).
 */
public class OAuthClient {

    /**
     * Null until a token request sets it or stored preferences are restored into it; requestApi
     * treats null or empty as not logged in.
     */
    private String mAccessToken;
    private String mRefreshToken;
    /**
     * Kept as the server's raw string, like scope and type; it is not turned into an expiry time.
     */
    private String mExpires_in;
    private String mScope;
    private String mTokenType;

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public void setExpires_in(String expires_in) {
        mExpires_in = expires_in;
    }

    public void setScope(String scope) {
        mScope = scope;
    }

    public void setTokenType(String tokenType) {
        mTokenType = tokenType;
    }
}
