package com.belleria.connect.training.trainingpeaks;

/**
 * The authorization server a client logs in to. MainActivity sets it up for TrainingPeaks before
 * restoring the stored tokens into that server's client.
 */
public class OAuthorizationServer {

    private final OAuthServer mServer;

    private OAuthorizationServer(OAuthServer server) {
        mServer = server;
    }

    public static OAuthorizationServer setServer(OAuthServer server) {
        return new OAuthorizationServer(server);
    }

    public OAuthServer getServer() {
        return mServer;
    }

    /** Where a person logs in and grants access; answers with a redirect carrying "code". */
    public String getAuthorizeUrl() {
        return "https://oauth.trainingpeaks.com/OAuth/Authorize";
    }

    /** Exchanges an authorization code or a refresh token for tokens. */
    public String getTokenUrl() {
        return "https://oauth.trainingpeaks.com/oauth/token";
    }

    /** Base of the API the access token opens, e.g. getApiUrl() + "/v1/courses". */
    public String getApiUrl() {
        return "https://api.trainingpeaks.com";
    }
}
