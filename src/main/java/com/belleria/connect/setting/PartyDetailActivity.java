/*
 * Manages the connection to one outside account. onCreate binds the views and sets the WebView to
 * catch the redirect. init then works out the account kind from the party's name, and that kind
 * drives every later choice: logo, log type, token key, login path, and which preference keys are
 * written or cleared. Logging in runs on an AsyncTask (TokenTask after a WebView redirect,
 * PasswordLoginTask from the form), whose onPostExecute calls onLoggedIn or onLoginFailed. Both
 * end in updateView, which derives the shown state from the row's login flag together with the
 * stored token, and logout removes this kind's keys, clears the flag and redraws.
 */
package com.belleria.connect.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belleria.connect.R;
import com.belleria.connect.common.Constant;
import com.belleria.connect.common.Loog;
import com.belleria.connect.common.Utils;
import com.belleria.connect.data.PartyData;
import com.belleria.connect.data.PartyData_Detail;
import com.belleria.connect.db.DataBaseParameter;
import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.setting.PartyHolder.LogDetailHolder;
import com.belleria.connect.setting.PartyHolder.PartyDetailHolder;
import com.belleria.connect.training.trainingpeaks.OAuthClient;
import com.belleria.connect.training.trainingpeaks.OAuthServer;
import com.belleria.connect.training.trainingpeaks.OAuthTranningpeaks;
import com.belleria.connect.training.trainingpeaks.OAuthorizationServer;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * One third-party account (extra "party_data", a PartyData): log in and out, the route/course
 * fetching switch, and the last sync logs. Strava, TrainingPeaks and Xingzhe log in with OAuth in
 * the WebView (the redirect carries the code, which is exchanged for the tokens); the vendor sites
 * log in with account and password. Tokens go to the "PartyDetail" preferences under the
 * Constant keys the route and training screens read, the login state to the party's row.
 */
public class PartyDetailActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Used as the log tag in onLoginFailed.
     */
    public static final String TAG = PartyDetailActivity.class.getSimpleName();

    /**
     * Where the services send the browser back after the login page; never loaded, the WebView
     * catches it.
     */
    public static final String REDIRECT_URI = "http://localhost/connect/oauth";

    /**
     * The authorize URLs are opened in the WebView by showLoginPage; TokenTask posts the returned
     * code to the matching token URL.
     */
    public static final String STRAVA_AUTHORIZE_URL = "https://www.strava.com/oauth/mobile/authorize";
    public static final String STRAVA_TOKEN_URL = "https://www.strava.com/oauth/token";
    public static final String TRAININGPEAKS_AUTHORIZE_URL = "https://oauth.trainingpeaks.com/OAuth/Authorize";
    public static final String TRAININGPEAKS_TOKEN_URL = "https://oauth.trainingpeaks.com/oauth/token";
    public static final String XINGZHE_AUTHORIZE_URL = "https://www.imxingzhe.com/oauth2/authorize";
    public static final String XINGZHE_TOKEN_URL = "https://www.imxingzhe.com/oauth2/access_token";

    /**
     * Set once in init from the party's name. Every later branch switches on it, and the final
     * else or default branch always stands for Xingzhe.
     */
    private enum Party {Strava, Belleria, BelleriaCN, TrainingPeaks, Xingzhe}

    /**
     * Replaced in init by the stored row when one exists; the switches and the login flag are
     * written back through it with updateParty.
     */
    private PartyData mParty;
    private Party mKind;
    /**
     * One file shared by all kinds, with separate keys per kind, so logout must remove only this
     * kind's keys.
     */
    private SharedPreferences mPrefs;

    private ImageView mimgLogo;
    private TextView mtvStatus;
    private LinearLayout mlayoutAccount;
    private EditText metAccount;
    private EditText metPassword;
    private Button mbtnLogin;
    private Switch mswitchGetRoute;
    private Switch mswitchGetCourse;
    private WebView mwebView;
    private ViewGroup mlayoutLog;

    /**
     * Holds whichever login task was started last, TokenTask or PasswordLoginTask, so onDestroy
     * can cancel it.
     */
    private AsyncTask<String, Void, String> mLoginTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partydetail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // init needs the views from findContentView, and the redirect catcher is set before any
        // login page can be loaded.
        findContentView();
        setViewListener();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once cancelled, the task's onPostExecute is not called, so a late result no longer
        // touches the views. The request in doInBackground may still finish and commit the tokens.
        if (mLoginTask != null) {
            mLoginTask.cancel(true);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(title);
    }

    private void findContentView() {
        mimgLogo = (ImageView) findViewById(R.id.imgLogo);
        mtvStatus = (TextView) findViewById(R.id.tvStatus);
        mlayoutAccount = (LinearLayout) findViewById(R.id.layoutAccount);
        metAccount = (EditText) findViewById(R.id.etAccount);
        metPassword = (EditText) findViewById(R.id.etPassword);
        mbtnLogin = (Button) findViewById(R.id.btnLogin);
        mswitchGetRoute = (Switch) findViewById(R.id.switchGetRoute);
        mswitchGetCourse = (Switch) findViewById(R.id.switchGetCourse);
        mwebView = (WebView) findViewById(R.id.webView);
        mlayoutLog = (ViewGroup) findViewById(R.id.layoutLog);
    }

    private void setViewListener() {
        mbtnLogin.setOnClickListener(this);
        mwebView.getSettings().setJavaScriptEnabled(true);
        mwebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matched by prefix because the service appends ?code=… or ?error=… to the
                // redirect. Returning true stops the WebView from loading that address; every
                // other URL loads normally.
                if (url.startsWith(REDIRECT_URI)) {
                    onRedirect(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });
    }

    private void init() {
        mPrefs = getSharedPreferences(Constant.SharedPreferences_PartyDetail, Context.MODE_PRIVATE);
        mParty = (PartyData) getIntent().getSerializableExtra("party_data");
        // The row is read again by name: a party that ThirdPartyActivity has just appended has no
        // id yet, and the row holds the current state.
        PartyData stored = DataBaseUtils.queryParty_name(this, mParty.getPartyName());
        // When no row matches the name, the object from the intent is kept as it is.
        if (stored != null) {
            mParty = stored;
        }

        String name = mParty.getPartyName();
        // Names are compared with the localized string resources. Any name that matches none of
        // the four becomes Xingzhe, and its title is replaced by the Xingzhe resource string.
        if (name.equals(getString(R.string.thirdparty_Strava))) {
            mKind = Party.Strava;
            mimgLogo.setImageResource(R.drawable.img_strava_logo_s);
        } else if (name.equals(getString(R.string.thirdparty_TrainingPeaks))) {
            mKind = Party.TrainingPeaks;
            mimgLogo.setImageResource(R.drawable.img_tp_logo);
        } else if (name.equals(getString(R.string.thirdparty_BelleriaCN))) {
            mKind = Party.BelleriaCN;
            mimgLogo.setImageResource(R.drawable.img_connect_logo_s);
        } else if (name.equals(getString(R.string.thirdparty_Belleria))) {
            mKind = Party.Belleria;
            mimgLogo.setImageResource(R.drawable.img_connect_logo_s);
        } else {
            mKind = Party.Xingzhe;
            mimgLogo.setImageResource(R.drawable.noimg);
            name = getString(R.string.thirdparty_Xingzhe);
        }
        setTitle(name);

        // Routes come from Strava and the vendor sites (AllRouteFragment), courses from
        // TrainingPeaks (PlanFragment).
        mswitchGetRoute.setVisibility(mKind == Party.TrainingPeaks || mKind == Party.Xingzhe ? View.GONE : View.VISIBLE);
        mswitchGetCourse.setVisibility(mKind == Party.TrainingPeaks ? View.VISIBLE : View.GONE);
        // The switches get their stored state before the listener is attached, so loading them
        // doesn't write the row back.
        mswitchGetRoute.setChecked(mParty.isGetRoute());
        mswitchGetCourse.setChecked(mParty.isGetCourse());
        mswitchGetRoute.setOnCheckedChangeListener(this);
        mswitchGetCourse.setOnCheckedChangeListener(this);

        // The group title uses the name as possibly replaced in the else branch above.
        showSyncLog(name);
        updateView();
    }

    /**
     * The last ten sync logs of this party as a tree: one group, one row per log.
     */
    private void showSyncLog(String name) {
        // Fetches up to ten logs for this kind's log type (the limit is passed as the string "10")
        // and numbers them from 1 in the order the query returns them.
        List<PartyData_Detail> logs = DataBaseUtils.queryNumLogDetail(this, getLogType(), "10");
        TreeNode root = TreeNode.root();
        TreeNode group = new TreeNode(new PartyDetailHolder.WeekViewHolder(name, null))
                .setViewHolder(new PartyDetailHolder(this));
        for (int i = 0; i < logs.size(); i++) {
            PartyData_Detail log = logs.get(i);
            HashMap<String, String> map = new HashMap<>();
            // Example: the third log in the list gets numbering "3".
            map.put("numbering", String.valueOf(i + 1));
            map.put("title", Utils.getDateTime("yyyy/MM/dd HH:mm", log.getSyncTime()));
            map.put("detail", log.getMsg());
            group.addChild(new TreeNode(new PartyDetailHolder.WeekViewHolder(null, map))
                    .setViewHolder(new LogDetailHolder(this)));
        }
        root.addChild(group);
        AndroidTreeView tView = new AndroidTreeView(this, root);
        tView.setDefaultAnimation(false);
        // The tree is appended to layoutLog on each call; init is the only caller, so it is added
        // once.
        mlayoutLog.addView(tView.getView());
        // Expanded at once, with animation off, so the log rows are visible without tapping the
        // group.
        tView.expandAll();
    }

    /**
     * Maps the kind to the type under which its sync logs are stored.
     */
    private String getLogType() {
        switch (mKind) {
            case Strava:
                return DataBaseParameter.TYPE_Strava;
            case Belleria:
                return DataBaseParameter.TYPE_Belleria;
            case BelleriaCN:
                return DataBaseParameter.TYPE_BelleriaCN;
            case TrainingPeaks:
                return DataBaseParameter.TYPE_TrainingPeaks;
            default:
                return DataBaseParameter.TYPE_Xingzhe;
        }
    }

    /**
     * The key whose presence isLoggedIn checks; for TrainingPeaks and Xingzhe this is the access
     * token key.
     */
    private String getTokenKey() {
        switch (mKind) {
            case Strava:
                return Constant.Strava_Token;
            case Belleria:
                return Constant.Belleria_Token;
            case BelleriaCN:
                return Constant.BelleriaCN_Token;
            case TrainingPeaks:
                return Constant.TrainingPeaks_access_token;
            default:
                return Constant.Xingzhe_access_token;
        }
    }

    private boolean isLoggedIn() {
        // Both must hold. Example: a row flagged as logged in whose token key was removed counts
        // as logged out, so the button offers login again.
        return mParty.isLoginStatus() && mPrefs.getString(getTokenKey(), null) != null;
    }

    private void updateView() {
        boolean loggedIn = isLoggedIn();
        if (loggedIn) {
            String account;
            // First and last name are joined by a space. With both missing this gives " ", which
            // trim() below turns into an empty string.
            if (mKind == Party.Strava) {
                account = mPrefs.getString(Constant.Strava_FirstName, "") + " " + mPrefs.getString(Constant.Strava_LastName, "");
            } else if (mKind == Party.Belleria) {
                account = mPrefs.getString(Constant.Belleria_NickName, "");
            } else if (mKind == Party.BelleriaCN) {
                account = mPrefs.getString(Constant.BelleriaCN_NickName, "");
            } else {
                // TrainingPeaks and Xingzhe store no account name, so the status shows the toolbar
                // title, which is the party name set in init.
                account = getTitleText();
            }
            mtvStatus.setText(getString(R.string.party_logged_in, account.trim()));
            mbtnLogin.setText(R.string.party_logout);
        } else {
            mtvStatus.setText(R.string.party_not_logged_in);
            mbtnLogin.setText(R.string.party_login);
        }
        boolean byPassword = mKind == Party.Belleria || mKind == Party.BelleriaCN;
        // The account form shows only for the two password kinds and only while logged out.
        mlayoutAccount.setVisibility(byPassword && !loggedIn ? View.VISIBLE : View.GONE);
        // Re-enables the button that onClick or showLoginPage disabled. Each finished login,
        // successful or failed, ends here through onLoggedIn or onLoginFailed.
        mbtnLogin.setEnabled(true);
    }

    private String getTitleText() {
        return ((TextView) findViewById(R.id.tvToolbarTitle)).getText().toString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin) {
            // The button toggles: when logged in it logs out; otherwise it checks the network
            // first, then the kind picks the password task or the login page.
            if (isLoggedIn()) {
                logout();
            } else if (!Utils.hasNetwork(this)) {
                Toast.makeText(this, R.string.no_network, Toast.LENGTH_LONG).show();
            } else if (mKind == Party.Belleria || mKind == Party.BelleriaCN) {
                // Disabled so another tap can't start a second task while this one runs.
                mbtnLogin.setEnabled(false);
                mLoginTask = new PasswordLoginTask();
                // Account first, then password, which PasswordLoginTask reads as account[0] and
                // account[1].
                mLoginTask.execute(metAccount.getText().toString(), metPassword.getText().toString());
            } else {
                showLoginPage();
            }
        }
    }

    /**
     * Opens the service's login page in the WebView; it comes back through REDIRECT_URI.
     */
    private void showLoginPage() {
        Uri.Builder builder;
        // Each service gets its own client id; Strava and TrainingPeaks also get a scope, and
        // Xingzhe gets none.
        if (mKind == Party.Strava) {
            builder = Uri.parse(STRAVA_AUTHORIZE_URL).buildUpon()
                    .appendQueryParameter("client_id", getString(R.string.strava_client_id))
                    .appendQueryParameter("approval_prompt", "auto")
                    .appendQueryParameter("scope", "read_all,activity:write");
        } else if (mKind == Party.TrainingPeaks) {
            builder = Uri.parse(TRAININGPEAKS_AUTHORIZE_URL).buildUpon()
                    .appendQueryParameter("client_id", getString(R.string.trainingpeaks_client_id))
                    .appendQueryParameter("scope", "athlete:profile workouts:read");
        } else {
            builder = Uri.parse(XINGZHE_AUTHORIZE_URL).buildUpon()
                    .appendQueryParameter("client_id", getString(R.string.xingzhe_client_id));
        }
        // Common to all three: the authorization-code flow and the redirect the WebView catches.
        // Example: for Strava the URL carries client_id, approval_prompt, scope,
        // response_type=code and redirect_uri, each encoded by Uri.Builder.
        String url = builder.appendQueryParameter("response_type", "code")
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .build().toString();
        mbtnLogin.setEnabled(false);
        // The WebView is visible only while the login page is up; onRedirect hides it again.
        mwebView.setVisibility(View.VISIBLE);
        mwebView.loadUrl(url);
    }

    /**
     * The login page sent the browser back: with a code when the person allowed the access, with
     * an error when not.
     */
    private void onRedirect(Uri uri) {
        mwebView.setVisibility(View.GONE);
        // An empty code is handled the same way as a missing one.
        String code = uri.getQueryParameter("code");
        if (code == null || code.isEmpty()) {
            String error = uri.getQueryParameter("error");
            // A missing error parameter gives an empty message in the toast.
            onLoginFailed(error == null ? "" : error);
            return;
        }
        // The exchange runs off the main thread; its result reaches onLoggedIn or onLoginFailed.
        mLoginTask = new TokenTask();
        mLoginTask.execute(code);
    }

    private void onLoginFailed(String message) {
        Loog.d(TAG, "login failed: " + message);
        Toast.makeText(this, getString(R.string.party_login_failed, message), Toast.LENGTH_LONG).show();
        updateView();
    }

    private void onLoggedIn() {
        // The tokens were already committed by the task, so once this flag is saved isLoggedIn is
        // true when updateView runs.
        mParty.setLoginStatus(true);
        DataBaseUtils.updateParty(this, mParty);
        updateView();
    }

    private void logout() {
        // Only this kind's keys are removed; the other accounts in the shared file stay.
        SharedPreferences.Editor editor = mPrefs.edit();
        switch (mKind) {
            case Strava:
                editor.remove(Constant.Strava_Token).remove(Constant.Strava_RefreshToken)
                        .remove(Constant.Strava_Code).remove(Constant.Strava_Expires_at)
                        .remove(Constant.Strava_Expires_in).remove(Constant.Strava_AthleteId)
                        .remove(Constant.Strava_Id).remove(Constant.Strava_FirstName)
                        .remove(Constant.Strava_LastName).remove(Constant.Strava_Email);
                break;
            case Belleria:
                editor.remove(Constant.Belleria_Token).remove(Constant.Belleria_UserId)
                        .remove(Constant.Belleria_Account).remove(Constant.Belleria_NickName);
                break;
            case BelleriaCN:
                editor.remove(Constant.BelleriaCN_Token).remove(Constant.BelleriaCN_UserId)
                        .remove(Constant.BelleriaCN_Account).remove(Constant.BelleriaCN_NickName);
                break;
            case TrainingPeaks:
                editor.remove(Constant.TrainingPeaks_access_token).remove(Constant.TrainingPeaks_refresh_token)
                        .remove(Constant.TrainingPeaks_token_type).remove(Constant.TrainingPeaks_expires_in)
                        .remove(Constant.TrainingPeaks_scope).remove(Constant.TrainingPeaks_code);
                // TrainingPeaks also keeps its tokens in the OAuth client, so the client's fields
                // are set to null as well.
                setTrainingpeaksClient(null, null, null, null, null);
                break;
            default:
                editor.remove(Constant.Xingzhe_access_token).remove(Constant.Xingzhe_token_type)
                        .remove(Constant.Xingzhe_expires_in).remove(Constant.Xingzhe_scope)
                        .remove(Constant.Xingzhe_code).remove(Constant.Xingzhe_refresh_token);
                break;
        }
        // apply writes to disk later but updates the in-memory values at once, so updateView
        // already sees the token gone.
        editor.apply();
        mParty.setLoginStatus(false);
        DataBaseUtils.updateParty(this, mParty);
        updateView();
    }

    /**
     * The same client MainActivity fills from the preferences at start.
     */
    private void setTrainingpeaksClient(String accessToken, String refreshToken, String expiresIn,
                                        String scope, String tokenType) {
        // getOAuthClent is given the TrainingPeaks server and the fields are set on the client it
        // returns; passing all nulls clears them, as logout does.
        OAuthClient client = OAuthTranningpeaks.getOAuthClent(OAuthorizationServer.setServer(OAuthServer.trainingpeaks));
        client.setAccessToken(accessToken);
        client.setRefreshToken(refreshToken);
        client.setExpires_in(expiresIn);
        client.setScope(scope);
        client.setTokenType(tokenType);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch change is written to the row at once.
        if (buttonView.getId() == R.id.switchGetRoute) {
            mParty.setGetRoute(isChecked);
        } else if (buttonView.getId() == R.id.switchGetCourse) {
            mParty.setGetCourse(isChecked);
        }
        DataBaseUtils.updateParty(this, mParty);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Exchanges the code for the tokens and stores them; null when they are stored, otherwise
     * the server's message.
     */
    class TokenTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... code) {
            String url;
            String clientId;
            String clientSecret;
            // Only the OAuth kinds reach this task, so the else branch is Xingzhe.
            if (mKind == Party.Strava) {
                url = STRAVA_TOKEN_URL;
                clientId = getString(R.string.strava_client_id);
                clientSecret = getString(R.string.strava_client_secret);
            } else if (mKind == Party.TrainingPeaks) {
                url = TRAININGPEAKS_TOKEN_URL;
                clientId = getString(R.string.trainingpeaks_client_id);
                clientSecret = getString(R.string.trainingpeaks_client_secret);
            } else {
                url = XINGZHE_TOKEN_URL;
                clientId = getString(R.string.xingzhe_client_id);
                clientSecret = getString(R.string.xingzhe_client_secret);
            }
            // A form POST for the authorization-code grant; redirect_uri repeats the value sent to
            // the login page.
            Request<String> tempRequest = NoHttp.createStringRequest(url, RequestMethod.POST);
            tempRequest.add("client_id", clientId);
            tempRequest.add("client_secret", clientSecret);
            tempRequest.add("code", code[0]);
            tempRequest.add("grant_type", "authorization_code");
            tempRequest.add("redirect_uri", REDIRECT_URI);
            // A blocking call, which is allowed here because doInBackground runs off the main
            // thread.
            Response<String> response = NoHttp.startRequestSync(tempRequest);
            // No response or no body is reported as no network.
            if (response == null || response.get() == null) {
                return getString(R.string.no_network);
            }
            try {
                JSONObject json = new JSONObject(response.get());
                // A body without access_token counts as a failure even with a success status. The
                // message falls back from "message" to "error" to the raw body; for example
                // {"error":"invalid_grant"} gives "invalid_grant".
                if (!response.isSucceed() || !json.has("access_token")) {
                    return json.optString("message", json.optString("error", response.get()));
                }
                SharedPreferences.Editor editor = mPrefs.edit();
                if (mKind == Party.Strava) {
                    // getJSONObject throws when the athlete object is absent, so such a reply ends
                    // in the catch and returns the raw body.
                    JSONObject athlete = json.getJSONObject("athlete");
                    editor.putString(Constant.Strava_Code, code[0])
                            .putString(Constant.Strava_Token, json.getString("access_token"))
                            .putString(Constant.Strava_RefreshToken, json.getString("refresh_token"))
                            .putLong(Constant.Strava_Expires_at, json.getLong("expires_at"))
                            .putLong(Constant.Strava_Expires_in, json.getLong("expires_in"))
                            .putLong(Constant.Strava_AthleteId, athlete.getLong("id"))
                            .putString(Constant.Strava_Id, athlete.getString("id"))
                            .putString(Constant.Strava_FirstName, athlete.optString("firstname"))
                            .putString(Constant.Strava_LastName, athlete.optString("lastname"))
                            .putString(Constant.Strava_Email, athlete.optString("email"));
                } else if (mKind == Party.TrainingPeaks) {
                    // Strings, as MainActivity reads them back into the OAuth client.
                    editor.putString(Constant.TrainingPeaks_code, code[0])
                            .putString(Constant.TrainingPeaks_access_token, json.getString("access_token"))
                            .putString(Constant.TrainingPeaks_refresh_token, json.getString("refresh_token"))
                            .putString(Constant.TrainingPeaks_expires_in, json.getString("expires_in"))
                            .putString(Constant.TrainingPeaks_scope, json.optString("scope"))
                            .putString(Constant.TrainingPeaks_token_type, json.optString("token_type"));
                    // The OAuth client gets the same values that were just written to the
                    // preferences.
                    setTrainingpeaksClient(json.getString("access_token"), json.getString("refresh_token"),
                            json.getString("expires_in"), json.optString("scope"), json.optString("token_type"));
                } else {
                    // For Xingzhe only access_token is required; the other fields are stored as
                    // empty strings when missing.
                    editor.putString(Constant.Xingzhe_code, code[0])
                            .putString(Constant.Xingzhe_access_token, json.getString("access_token"))
                            .putString(Constant.Xingzhe_refresh_token, json.optString("refresh_token"))
                            .putString(Constant.Xingzhe_expires_in, json.optString("expires_in"))
                            .putString(Constant.Xingzhe_scope, json.optString("scope"))
                            .putString(Constant.Xingzhe_token_type, json.optString("token_type"));
                }
                // commit writes synchronously on this background thread, so the tokens are saved
                // before onPostExecute runs isLoggedIn.
                editor.commit();
                return null;
            } catch (JSONException ex) {
                ex.printStackTrace();
                // Malformed JSON, or a required field that is missing, returns the raw body as the
                // error message.
                return response.get();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            // null means the tokens were stored.
            if (error == null) {
                onLoggedIn();
            } else {
                onLoginFailed(error);
            }
        }
    }

    /**
     * Logs in to a vendor site (Constant.login_url or login_url_cn) with account and password;
     * null when the token is stored, otherwise the server's description.
     */
    class PasswordLoginTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... account) {
            // The CN kind uses the CN login URL and the CN preference keys; the other password
            // kind uses the plain ones.
            boolean cn = mKind == Party.BelleriaCN;
            Request<String> tempRequest = NoHttp.createStringRequest(cn ? Constant.login_url_cn : Constant.login_url, RequestMethod.POST);
            tempRequest.add("account", account[0]);
            tempRequest.add("password", account[1]);
            Response<String> response = NoHttp.startRequestSync(tempRequest);
            if (response == null || response.get() == null) {
                return getString(R.string.no_network);
            }
            try {
                JSONObject json = new JSONObject(response.get());
                // error_code must be exactly 0, and a missing code counts as -1. Example:
                // {"error_code":3,"description":"x"} returns "x"; without a description the raw
                // body is returned.
                if (!response.isSucceed() || json.optInt("error_code", -1) != 0) {
                    return json.optString("description", response.get());
                }
                // accessToken is required, and its absence throws into the catch. The other fields
                // are stored as empty strings when missing.
                JSONObject result = json.getJSONObject("result");
                mPrefs.edit()
                        .putString(cn ? Constant.BelleriaCN_Token : Constant.Belleria_Token, result.getString("accessToken"))
                        .putString(cn ? Constant.BelleriaCN_UserId : Constant.Belleria_UserId, result.optString("userId"))
                        .putString(cn ? Constant.BelleriaCN_Account : Constant.Belleria_Account, result.optString("account"))
                        .putString(cn ? Constant.BelleriaCN_NickName : Constant.Belleria_NickName, result.optString("nickName"))
                        .commit();
                return null;
            } catch (JSONException ex) {
                ex.printStackTrace();
                return response.get();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            if (error == null) {
                onLoggedIn();
            } else {
                onLoginFailed(error);
            }
        }
    }
}
