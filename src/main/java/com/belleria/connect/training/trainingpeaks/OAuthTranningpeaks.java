package com.belleria.connect.training.trainingpeaks;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.belleria.connect.R;
import com.belleria.connect.common.Constant;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;

/**
 * Keeps one OAuth client per server, so the tokens MainActivity restores at start are the ones the
 * TrainingPeaks requests use later. The login (code for tokens), the token refresh and the API
 * requests of FitService's course download go through here; tokens are stored in the
 * "PartyDetail" preferences under the keys MainActivity reads.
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

    /**
     * The page where a person logs in; after the grant the server redirects to the app's redirect
     * URI with "code", which {@link #requestAccessToken} exchanges.
     */
    public static String getAuthorizationUrl(Context context, OAuthorizationServer server) {
        return Uri.parse(server.getAuthorizeUrl()).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", context.getString(R.string.trainingpeaks_client_id))
                .appendQueryParameter("redirect_uri", context.getString(R.string.trainingpeaks_redirect_uri))
                .appendQueryParameter("scope", "athlete:profile workouts:read")
                .build().toString();
    }

    /**
     * Exchanges the authorization code of a login for tokens, keeps them in the server's client
     * and stores them. Blocks on the network.
     */
    public static OAuthClient requestAccessToken(Context context, OAuthorizationServer server, String code)
            throws IOException, JSONException {
        String form = "grant_type=authorization_code"
                + "&code=" + Uri.encode(code)
                + "&redirect_uri=" + Uri.encode(context.getString(R.string.trainingpeaks_redirect_uri));
        return requestToken(context, server, form);
    }

    /**
     * Trades the stored refresh token for new tokens. Blocks on the network.
     *
     * @return false when there is no refresh token or the server refuses it
     */
    public static boolean refreshAccessToken(Context context, OAuthorizationServer server) {
        String refreshToken = getOAuthClent(server).getRefreshToken();
        if (refreshToken == null || refreshToken.isEmpty()) {
            return false;
        }
        try {
            requestToken(context, server, "grant_type=refresh_token&refresh_token=" + Uri.encode(refreshToken));
            return true;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * GETs an API path (e.g. "/v1/courses") with the access token; an answer of 401 (token
     * expired) is retried once after a token refresh. Blocks on the network.
     *
     * @return the answer body
     * @throws IOException without an access token, or when the server answers with an error
     */
    public static String requestApi(Context context, OAuthorizationServer server, String path) throws IOException {
        OAuthClient client = getOAuthClent(server);
        if (client.getAccessToken() == null || client.getAccessToken().isEmpty()) {
            throw new IOException("not logged in to " + server.getServer());
        }
        HttpURLConnection connection = openApi(server, path, client.getAccessToken());
        if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED
                && refreshAccessToken(context, server)) {
            connection.disconnect();
            connection = openApi(server, path, client.getAccessToken());
        }
        return readAnswer(connection);
    }

    private static HttpURLConnection openApi(OAuthorizationServer server, String path, String accessToken) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getApiUrl() + path).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + accessToken);
        return connection;
    }

    private static OAuthClient requestToken(Context context, OAuthorizationServer server, String form)
            throws IOException, JSONException {
        form += "&client_id=" + Uri.encode(context.getString(R.string.trainingpeaks_client_id))
                + "&client_secret=" + Uri.encode(context.getString(R.string.trainingpeaks_client_secret));
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getTokenUrl()).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes(StandardCharsets.UTF_8));
        out.close();
        JSONObject answer = new JSONObject(readAnswer(connection));

        OAuthClient client = getOAuthClent(server);
        client.setAccessToken(answer.getString("access_token"));
        client.setRefreshToken(answer.optString("refresh_token", client.getRefreshToken()));
        client.setExpires_in(answer.optString("expires_in"));
        client.setScope(answer.optString("scope"));
        client.setTokenType(answer.optString("token_type"));

        SharedPreferences.Editor editor = context.getSharedPreferences(Constant.SharedPreferences_PartyDetail, Context.MODE_PRIVATE).edit();
        editor.putString(Constant.TrainingPeaks_access_token, client.getAccessToken());
        editor.putString(Constant.TrainingPeaks_refresh_token, client.getRefreshToken());
        editor.putString(Constant.TrainingPeaks_expires_in, answer.optString("expires_in"));
        editor.putString(Constant.TrainingPeaks_scope, answer.optString("scope"));
        editor.putString(Constant.TrainingPeaks_token_type, answer.optString("token_type"));
        editor.apply();
        return client;
    }

    private static String readAnswer(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        if (status / 100 != 2) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " from " + connection.getURL());
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
