package com.belleria.connect.training.trainingpeaks;

import java.util.EnumMap;

/**
 * Keeps one OAuth client per server, so the tokens MainActivity restores at start are the ones the
 * TrainingPeaks requests use later.
 */
public class OAuthTranningpeaks {

    private static final EnumMap<OAuthServer, OAuthClient> sClients = new EnumMap<>(OAuthServer.class);

    public static synchronized OAuthClient getOAuthClent(OAuthorizationServer server) {
        OAuthClient client = sClients.get(server.getServer());
        if (client == null) {
            client = new OAuthClient();
            sClients.put(server.getServer(), client);
        }
        return client;
    }
}
