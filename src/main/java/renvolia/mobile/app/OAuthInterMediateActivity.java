/*
 * Receives the OAuth authorization redirect, checks that it carries a code, then finishes sign-in
 * by one of two routes chosen by an intent extra. In the server route, the token-exchange
 * parameters go as a string array to the CU_GET_SINGLESIGNON_APS_2 call. In the local route,
 * AppAuth exchanges the code using a client secret, a worker thread fetches the profile with the
 * access token, and the profile plus its email go to the CU_GET_SINGLESIGNON_APS call. Extras from
 * the redirect intent fill the layout, event, profile URL and secret fields, which the later steps
 * read. Failures show a toast, hide the app's progress and finish the activity.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import com.aan.aanconf.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.ClientSecretPost;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class OAuthInterMediateActivity extends Activity {
    /**
     * Extra written onto an intent once it has been processed, so that later start, resume or
     * new-intent checks of the same intent skip it.
     */
    private static final String USED_INTENT = "USED_INTENT";

    /**
     * These fields are filled from the redirect intent's extras in handleAuthorizationResponse and
     * keep these defaults until then. The server calls and the profile request read them
     * afterwards.
     */
    private int layoutId = -1;
    private int eventId = -1;
    private String oAuthProfileUrl = "";
    private String clientSecret = "";
    private boolean tokenExchangeInServer = true;

    /**
     * Called when the activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oauth);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        // Checks the delivered intent directly, because getIntent() still returns the intent that
        // started the activity.
        checkIntent(newIntent);
    }

    /**
     * Acts only on the authorization-response action, only once per intent and only while the app
     * object exists. A logout value of 1 just closes the activity, and any exception from handling
     * shows a toast and finishes.
     */
    private void checkIntent(Intent intent) {
        if (null != intent) {
            String action = intent.getAction();
            if (null != action)
                switch (action) {
                    case "com.aan.aanconf.HANDLE_AUTHORIZATION_RESPONSE":
                        if (!intent.hasExtra(USED_INTENT) && ((null != ADDApp.getTheApp()))) {
                            try {
                                int logoutValue = intent.getIntExtra(ConstantString.OAUTH_INTENT_PARAM_LOGOUT, 0);
                                if (1 == logoutValue) {
                                    finish();
                                } else {
                                    handleAuthorizationResponse(intent);
                                }
                            } catch (Exception e) {
                                Toast.makeText(this, "Login failed", Toast.LENGTH_LONG).show();
                                finish();
                                e.printStackTrace();
                            }
                            // The intent is marked even after a failure, so start or resume
                            // running again does not retry it.
                            intent.putExtra(USED_INTENT, true);
                        }
                        break;
                    default:
                        // Do nothing.
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStart normally handles this intent first, and the USED_INTENT marker then makes this
        // second check a no-op.
        checkIntent(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkIntent(getIntent());
    }

    /**
     * True only when AppAuth reported no error and the last authorization response holds a code.
     */
    private boolean hasValidCode(AuthState authState) {
        return (null == authState.getAuthorizationException() && null != authState.getLastAuthorizationResponse().authorizationCode);
    }

    /**
     * Builds an AuthState from the response and any exception in the intent. Extras are read only
     * after the code is confirmed, so a rejected login leaves the fields at their defaults.
     */
    public void handleAuthorizationResponse(Intent intent) {
        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
        AuthorizationException ex = AuthorizationException.fromIntent( intent );
        if (null != response) {
            // init the authState object
            final AuthState authState = new AuthState(response, ex);
            if (!hasValidCode(authState)) {
                loginFailed("Login authorization failed");
                return;
            }
            // get other parameters from the intent to help complete the process
            layoutId = intent.getIntExtra("layOutId", -1);
            eventId = intent.getIntExtra("eventId", -1);
            oAuthProfileUrl = intent.getStringExtra("profileUrl");
            clientSecret = intent.getStringExtra("clientSecret");
            // The string "1" selects the server route, and any other string selects the local
            // exchange with the client secret.
            tokenExchangeInServer = intent.getStringExtra("tokenExchangeInServer").equals("1");

            Log.i("", String.format("Handled Authorization Response %s ", authState.toString()) );
            if (tokenExchangeInServer) {
                TokenRequest tReq = response.createTokenExchangeRequest();
                // Values are sent by position in this order: grant type, client id, an empty
                // client-secret slot, redirect URI, code and PKCE verifier.
                Vector<String> list = new Vector<String>();
                list.add(tReq.grantType);
                list.add(tReq.clientId);
                list.add(""); // placeholder for client_secret
                list.add(tReq.redirectUri.toString());
                list.add(tReq.authorizationCode);
                list.add(tReq.codeVerifier);

                String[] params = new String[list.size()];
                list.toArray(params);
                completeSingleSignOnWithTokenExchange(params);
            }
            else {
                // Exchanges the code locally, sending the client secret in the POST body. The
                // callback then either fails the login or starts the profile fetch.
                AuthorizationService service = new AuthorizationService(OAuthInterMediateActivity.this);
                service.performTokenRequest(
                        response.createTokenExchangeRequest(),
                        new ClientSecretPost(clientSecret),
                        new AuthorizationService.TokenResponseCallback() {
                            @Override
                            public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException ex) {
                                if (null != ex) {
                                    Log.w("", "Token Exchange failed", ex);
                                    loginFailed("Login failed");
                                } else {
                                    if (null != tokenResponse) {
                                        authState.update(tokenResponse, ex);
                                        // The profile request is blocking network I/O, so it runs
                                        // off the main thread. A failure is reported back through
                                        // runOnUiThread because loginFailed shows a toast and
                                        // finishes the activity.
                                        new Thread(new Runnable() {
                                            public void run() {
                                                try {
                                                    String profileData = getOauthProfileData(tokenResponse.accessToken);
                                                    handleLogin(profileData);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            loginFailed("Login failed");
                                                        }
                                                    });
                                                }

                                            }
                                        }).start();
                                        // Logged as soon as the worker starts, before the profile
                                        // has arrived.
                                        Log.i( "", "Token Response received" );
                                    }
                                }
                            }
                        });
            }
        } else {
            // an error redirect carries only the exception
            loginFailed("Login authorization failed");
        }
    }

    /** Tells the user, takes down the sign-in screen's progress and ends this activity. */
    private void loginFailed(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        ADDApp.getTheApp().hideProgress();
        finish();
    }

    /**
     * Sends the token as an access_token query parameter to the stored profile URL and joins the
     * response lines without separators. Any status other than 200 yields an empty string, but the
     * token is still stored in Application. The cast to HttpsURLConnection requires an https URL.
     */
    public String getOauthProfileData(String accessToken) throws Exception {
        String requestUrl = oAuthProfileUrl + "?access_token=" + accessToken;
        URL url = new URL(requestUrl);
        HttpsURLConnection c = (HttpsURLConnection) url.openConnection();
        String response;
        if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {

            InputStream inputStream = c.getInputStream();
            InputStreamReader isr = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(isr);

            StringBuilder stringBuilder = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }

            response = stringBuilder.toString();
        }
        else {
            response = "";
        }
        Log.i("", String.format("AttendeeProfile %s ", response));
        Application.setOAuthToken(accessToken);
        return response;
    }

    /**
     * Passes the positional parameter array to the server, with the layout id and "app" as
     * context, and reports through the app's login notify object when the app exists. The activity
     * finishes right after the call is issued, whether or not it threw.
     */
    private void completeSingleSignOnWithTokenExchange(String[] params) {
        INotify n = null;
        if ((null != ADDApp.getTheApp())) {
            n = ADDApp.getTheApp().getLoginNotify();
        }
        DAOInstanceData inData = new DAOInstanceData();
        Cookie cookie = new Cookie("CU_GET_SINGLESIGNON_APS_2", null, inData, eventId);
        try {
            CommMgr.execute(true, cookie, "CU_GET_SINGLESIGNON_APS_2", n, new Object[]{params, Integer.valueOf(layoutId), "app"});
        } catch (Exception e) {
            RenvoliaException.InnerException(e);
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Called on the worker thread. The profile JSON is passed whole as a parameter, while inData
     * carries the extracted email and the event id.
     */
    public void handleLogin(String profileData) {
        // Make call to server to complete the login process
        INotify n = null;
        if ((null != ADDApp.getTheApp())) {
            n = ADDApp.getTheApp().getLoginNotify();
        }
        DAOInstanceData inData = new DAOInstanceData();
        setEmail(inData, profileData);
        Cookie cookie = new Cookie("CU_GET_SINGLESIGNON_APS", null, inData, eventId);
        try {
            CommMgr.execute(true, cookie, "CU_GET_SINGLESIGNON_APS", n, new Object[]{profileData,Integer.valueOf(layoutId), "app"});
        } catch (Exception e) {
            RenvoliaException.InnerException(e);
            e.printStackTrace();
        }

        finish();
    }

    /**
     * Replaces DataList with two entries: property 2300305 holds the email and 2300304 holds the
     * event id as text. The email is read from custom_attributes.email, so
     * {"custom_attributes":{"email":X}} yields X. If parsing fails or no such key exists, the
     * email stays empty.
     */
    public void setEmail(DAOInstanceData inData, String profileData) {
        inData.DataList = new Vector();
        String attendeeEmail="";
        try {
            JSONObject profileJSON = new JSONObject(profileData);
            JSONObject customAttributes = (JSONObject)profileJSON.get("custom_attributes");
            // The single custom_attributes object is wrapped in a one-element array, so the loop
            // body runs at most once.
            JSONArray customAttrArr = new JSONArray();
            if(customAttributes != null){
                customAttrArr.put(customAttributes);
            }
            for(int i = 0; i < customAttrArr.length();i++){
                {
                    JSONObject attr = customAttrArr.getJSONObject(i);
                    if (attr.has("email")) {
                        attendeeEmail = attr.getString("email");
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        inData.DataList.add(new DAOPropertyData(2300305,"",attendeeEmail));
        inData.DataList.add(new DAOPropertyData(2300304,"",Integer.toString(eventId)));
    }
}
