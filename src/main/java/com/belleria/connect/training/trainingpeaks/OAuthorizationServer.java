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
}
