// Stand-in for StravaZpot's StravaConfig: the access token and debug switch the API classes use,
// and the HTTP GET they share: BASE_URL + path with "Authorization: Bearer <token>", answered with
// the JSON body. BASE_URL can be pointed elsewhere (a test server); by default it is Strava's.
package com.sweetzpot.stravazpot.common.api;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class StravaConfig {

    public static String BASE_URL = "https://www.strava.com/api/v3/";

    private static final String TAG = "StravaZpot";

    private final String token;
    private final boolean debug;

    private StravaConfig(String token, boolean debug) {
        this.token = token;
        this.debug = debug;
    }

    public static Builder withToken(String token) {
        return new Builder(token);
    }

    /**
     * GETs {@code path} (relative to BASE_URL) and returns the body.
     *
     * @throws RuntimeException when the server can't be reached or answers with a non-2xx status
     */
    public String get(String path) {
        String url = BASE_URL + path;
        HttpURLConnection connection = null;
        try {
            if (debug) Log.d(TAG, "GET " + url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setRequestProperty("Accept", "application/json");
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : readAll(in);
            if (debug) Log.d(TAG, code + " " + body);
            if (code < 200 || code >= 300) {
                throw new RuntimeException("Strava API " + url + " answered " + code + ": " + body);
            }
            return body;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("Strava API " + url + " failed: " + e, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public static final class Builder {

        private final String token;
        private boolean debug;

        private Builder(String token) {
            this.token = token;
        }

        /** Logs each request and answer. */
        public Builder debug() {
            debug = true;
            return this;
        }

        public StravaConfig build() {
            return new StravaConfig(token, debug);
        }
    }
}
