package biz.garrivia.sonnet.callbacks;

/**
 * An action taken when a network step succeeds or fails.
 */
public interface SOnNetCallback {
    void call();
}
