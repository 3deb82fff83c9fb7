package com.belleria.connect.training.trainingpeaks;

/**
 * The OAuth services an authorization server can be set up for.
 */
public enum OAuthServer {
    trainingpeaks
}
