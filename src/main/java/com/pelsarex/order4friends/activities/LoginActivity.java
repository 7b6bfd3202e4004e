/*
 * Runs the sign-in screen. On creation it may first copy drinks from an O4FdbTransfer source into
 * O4FDatabase, then it sets up Google Sign-In, Facebook login and a no-connection button. Each
 * successful path builds a small JSON profile with name, id and source and hands it to updateUI.
 * updateUI stores the id in MyApplication, sends a registration request on a background AsyncTask,
 * starts Syncing and opens MainActivity with the profile before finishing. onStart restores a
 * Google account or a still-valid Facebook token that the SDKs already hold. The int status codes
 * are shared with MyApplication's login mode and with the "loginStatus" extra that MainActivity
 * sends on logout.
 */
package com.pelsarex.order4friends.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pelsarex.order4friends.R;
import com.pelsarex.order4friends.objects.Drink;
import com.pelsarex.order4friends.objects.MyApplication;
import com.pelsarex.order4friends.utils.O4FDatabase;
import com.pelsarex.order4friends.utils.O4FdbTransfer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    static final String TAG = "O4F";
    /**
     * The codes play three roles. RC_SIGN_IN is the request code of the Google sign-in activity
     * and also the default of the "loginStatus" extra. The LOGGED_* values are kept in
     * mLoginStatus and as MyApplication's login mode. The SIGN_IN_* values only pick a branch in
     * signIn. All seven differ, so no comparison can match a code from another role.
     */
    static int RC_SIGN_IN =100,  LOGGED_IN_WITH_FB = 110,
            LOGGED_IN_WITH_GL = 120, LOGGED_OUT = 130, LOGGED_NO_CONN = 140,
            SIGN_IN_NO_CONN =150, SIGN_IN_WITH_GOOGLE = 160;
    GoogleSignInClient mGoogleSignInClient;
    Button signOutButton, revokeSignInButton;
    TextView status_text;
    CallbackManager callbackManager;
    AccessTokenTracker accessTokenTracker;
    Button FacebookSignInButton;
    SignInButton GoogleSignInButton;
    Button loginLocalBtn;
    /**
     * Read once per instance and compared with JELLY_BEAN before an activity transition bundle is
     * built.
     */
    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    /**
     * Set to LOGGED_OUT in onCreate. onClick starts Google sign-in only while it is still
     * LOGGED_OUT, so once onStart has found a Google account or Facebook token, the Google button
     * does nothing.
     */
    private int mLoginStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Check previous database and initalize the actual db
        MyApplication myApp= (MyApplication)getApplication();
        // The copy runs only when checkO4Fdb returns false. Each cursor row becomes one new Drink
        // owned by the login id "local".
        if(!myApp.checkO4Fdb()) {
            O4FdbTransfer oldDB = new O4FdbTransfer(this);
            if (oldDB.openConnection()) {
                // oldDB openned
                Cursor cursor = oldDB.getDrinksInOlderDb();
                // A null cursor means there is nothing to copy, but the transfer connection is
                // still closed further down.
                if (cursor != null) {
                    // old db exists
                    O4FDatabase O4FDb = new O4FDatabase(this);
                    O4FDb.openConnection();
                    Drink newDrink;
                    String strSource = "";
                    String strCategory = "";
                    String strLanguage = Locale.getDefault().getLanguage();
                    // moveToFirst is false on an empty cursor, so no drink is inserted, yet the
                    // target database is still opened and closed.
                    if (cursor.moveToFirst()) {
                        do {
                            // Column 2 holds the label, which is upper-cased before storage.
                            // Column 3 holds a numeric category code.
                            String strLabel = cursor.getString(2).toUpperCase();
                            // Codes 1 to 6 map to category names and any other code gives an empty
                            // category. Example: the row ("cola", 1) becomes label "COLA" in
                            // category "soft".
                            switch (cursor.getInt(3)) {
                                case (1):
                                    strCategory = "soft";
                                    break;
                                case (2):
                                    strCategory = "beer";
                                    break;
                                case (3):
                                    strCategory = "wine";
                                    break;
                                case (4):
                                    strCategory = "alcohol";
                                    break;
                                case (5):
                                    strCategory = "hot";
                                    break;
                                case (6):
                                    strCategory = "cocktail";
                                    break;
                                default:
                                    strCategory = "";
                            }
                            // All four localized names start empty, so only the one for the device
                            // language carries the label.
                            newDrink = new Drink();
                            newDrink.setNomFr("");
                            newDrink.setNomEn("");
                            newDrink.setNomEs("");
                            newDrink.setNomNl("");

                            // Languages without their own field, such as "de", fall back to
                            // English. Example: on a French device "COLA" goes to nomFr and nomEn
                            // stays "".
                            switch (strLanguage) {
                                case ("en"):
                                    newDrink.setNomEn(strLabel);
                                    break;
                                case ("fr"):
                                    newDrink.setNomFr(strLabel);
                                    break;
                                case ("nl"):
                                    newDrink.setNomNl(strLabel);
                                    break;
                                case ("es"):
                                    newDrink.setNomEs(strLabel);
                                    break;
                                default:
                                    newDrink.setNomEn(strLabel);
                            }
                            // The generic name always gets the label, whatever the language.
                            newDrink.setNom(strLabel);
                            newDrink.setCategoryName(strCategory);
                            newDrink.setSource(strSource);
                            newDrink.setLoginId("local");
                            O4FDb.insertDrink(newDrink);

                        } while (cursor.moveToNext());
                    }
                    // The target connection is closed first. The cursor comes from the transfer
                    // connection, which is closed only after the cursor.
                    O4FDb.closeConnection();
                    cursor.close();
                }
                oldDB.closeConnection();
            }
        }
        // Facebook setting
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        mLoginStatus = LOGGED_OUT;
        setContentView(R.layout.activity_login);
        status_text = findViewById(R.id.status_text);
        // Google Sign in
        GoogleSignInButton = findViewById(R.id.sign_in_button);
        GoogleSignInButton.setSize(SignInButton.SIZE_STANDARD);
        GoogleSignInButton.setColorScheme(SignInButton.COLOR_DARK);
        GoogleSignInButton.setOnClickListener(this);
        // Local depending signin
        loginLocalBtn = findViewById(R.id.loginNoConBtn);
        loginLocalBtn.setOnClickListener(this);


        // The button label is replaced by the app's own string resource through
        // setGooglePlusButtonText.
        setGooglePlusButtonText(GoogleSignInButton, getResources().getText(R.string.google_sign_in).toString());

        // Asks for email and profile plus the PROFILE and PLUS_ME scopes. The client built here
        // serves signIn, signOut and revokeAccess.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile()
                .requestScopes(new Scope(Scopes.PROFILE), new Scope(Scopes.PLUS_ME)).build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // Facebook Sign in
        FacebookSignInButton = findViewById(R.id.login_button);
        FacebookSignInButton.setOnClickListener(this);

        // Receives the Facebook login results that onActivityResult forwards to it.
        callbackManager = CallbackManager.Factory.create();

        // Reacts only when the token becomes null, for example after signOut clears it: it shows a
        // message and re-enables the Google button. A new token does nothing here. Tracking stops
        // in onDestroy.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if (currentAccessToken == null) {
                    status_text.setText("FB logged out");
                    GoogleSignInButton.setEnabled(true);
                }
            }
        };
        Intent intent=getIntent();
        // The default is RC_SIGN_IN, so a plain launch never logs out. Only the LOGGED_OUT extra
        // from MainActivity.logout clears both sessions. This runs after the views are found
        // because signOut's completion listener writes to them.
        int loginStatus=intent.getIntExtra("loginStatus", RC_SIGN_IN);
        if (loginStatus==LOGGED_OUT){
            LoginManager.getInstance().logOut();
            signOut();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // If Google still holds an account, the user moves on without pressing a button, and
        // updateUI finishes this activity.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            mLoginStatus = LOGGED_IN_WITH_GL;
            status_text.setText("Hi " + account.getDisplayName()+"\nGoogle"+ account.getId());
            ((MyApplication)this.getApplication()).setLoginId(account.getId());
            ((MyApplication)this.getApplication()).setLoginMode(LOGGED_IN_WITH_GL);
            JSONObject userProfile = new JSONObject();
            try {
                userProfile.put("name", account.getDisplayName());
                userProfile.put("id", account.getId());
                userProfile.put("source", "google");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println(userProfile);
            updateUI(userProfile);
            // Both sign-in buttons are disabled so no other provider can be started while this
            // screen is still visible.
            FacebookSignInButton.setEnabled(false);
            GoogleSignInButton.setEnabled(false);
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // An expired token counts as not logged in.
        boolean isFBloggedIn = accessToken != null && !accessToken.isExpired();
        if (isFBloggedIn) {
            mLoginStatus = LOGGED_IN_WITH_FB;
            ((MyApplication)this.getApplication()).setLoginMode(LOGGED_IN_WITH_FB);
            // The profile is fetched asynchronously. The callback later hands the result to
            // setProfileToView, which ends in updateUI.
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {
                            FacebookSignInButton.setEnabled(true);
                            GoogleSignInButton.setEnabled(false);
                            setProfileToView(object);
                        }
                    });
            Bundle parameters = new Bundle();
            // Only name and id are read from the reply, in setProfileToView.
            parameters.putString("fields", "id,name,email,gender, birthday");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the tracker so it no longer calls back into this activity's views.
        accessTokenTracker.stopTracking();
        super.onDestroy();
    }

    /**
     * Walks the button's direct children and sets the text of the first TextView found, then
     * returns. If there is no TextView child, the label stays as it is.
     */
    protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }

    /**
     * In presence or not of a network connection, let the user be identified
     * either by Google Profile or anonymously
     *
     * @param mLoginStatus int : code showing the status of connection
     */
    public void signIn(int mLoginStatus) {
        // The Google branch only launches the account chooser; its result comes back to
        // onActivityResult with RC_SIGN_IN. The no-connection branch builds a profile with empty
        // name and id and source "no_conn". Any other code does nothing.
        if (mLoginStatus == SIGN_IN_WITH_GOOGLE) {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else if
        (mLoginStatus == SIGN_IN_NO_CONN) {
            this.mLoginStatus = mLoginStatus;
            JSONObject userProfile = new JSONObject();
            try {
                userProfile.put("name", "");
                userProfile.put("id", "");
                userProfile.put("source", "no_conn");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((MyApplication)this.getApplication()).setLoginId("");
            // With an empty id, updateUI still registers and syncs, using "" as the login id.
            updateUI(userProfile);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent requestData) {
        // Every result is forwarded to the Facebook callback manager first. Without this, the
        // FacebookCallback registered in onClick would never fire.
        callbackManager.onActivityResult(requestCode, resultCode, requestData);
        super.onActivityResult(requestCode, resultCode, requestData);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(requestData);
            handleSignInResult(task);
        }
    }

    /**
     * getResult throws ApiException when sign-in fails or is cancelled. The status code is then
     * logged and updateUI(null) leaves the screen unchanged.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                mLoginStatus = LOGGED_IN_WITH_GL;
                JSONObject userProfile = new JSONObject();
                try {
                    userProfile.put("name", account.getDisplayName());
                    userProfile.put("id", account.getId());
                    userProfile.put("source", "Google");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((MyApplication)this.getApplication()).setLoginId(account.getId());
                ((MyApplication)this.getApplication()).setLoginMode(LOGGED_IN_WITH_GL);
                System.out.println(userProfile);
                updateUI(userProfile);
                FacebookSignInButton.setEnabled(false);
                GoogleSignInButton.setEnabled(false);
            }
        } catch (ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            updateUI(null);
        }
    }

    /**
     * For Google, the id and mode in MyApplication are reset at once, below, while the status text
     * and buttons change only when the asynchronous sign-out completes. For Facebook, clearing the
     * current token is what the tracker built in onCreate reacts to. Any other mode only resets
     * the stored values.
     */
    public void signOut() {
        int loginMode= ((MyApplication)this.getApplication()).getLoginMode();
        if (loginMode==LOGGED_IN_WITH_GL) {
            mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    status_text.setText("logged out");
                    mLoginStatus = LOGGED_OUT;
                    FacebookSignInButton.setEnabled(true);
                    GoogleSignInButton.setEnabled(true);
                    ((MyApplication)getApplication()).setLoginMode(LOGGED_OUT);
                }
            });
        } else if(loginMode==LOGGED_IN_WITH_FB) {
            AccessToken.setCurrentAccessToken(null);
        }
        ((MyApplication)this.getApplication()).setLoginId("");
        ((MyApplication)this.getApplication()).setLoginMode(LOGGED_OUT);
    }

    /**
     * Revokes the Google grant asynchronously. On completion it resets the status and buttons and
     * sets the login id to null, where signOut uses "".
     */
    private void revokeAccess() {
        mGoogleSignInClient.revokeAccess().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                status_text.setText("revoked access");
                mLoginStatus = LOGGED_OUT;
                ((MyApplication)getApplication()).setLoginMode(LOGGED_OUT);
                FacebookSignInButton.setEnabled(true);
                GoogleSignInButton.setEnabled(true);
                ((MyApplication)getApplication()).setLoginId(null);
            }
        });
    }

    private void setProfileToView(JSONObject jsonObject) {
        // A failed profile request gives no object: the screen stays as it is.
        if (jsonObject == null) return;
        try {
            // getString throws JSONException when name or id is missing, and the outer catch then
            // skips updateUI.
            String name = jsonObject.getString("name");
            status_text.setText(name + "\nFB-" + jsonObject.getString("id"));
            ((MyApplication)this.getApplication()).setLoginId(jsonObject.getString("id"));
            ((MyApplication)this.getApplication()).setLoginMode(LOGGED_IN_WITH_FB);
            JSONObject userProfile = new JSONObject();
            try {
                userProfile.put("name", name);
                userProfile.put("id", jsonObject.getString("id"));
                userProfile.put("source", "facebook");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            System.out.println(userProfile);
            updateUI(userProfile);
            GoogleSignInButton.setEnabled(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null profile does nothing, so a failed sign-in stays on this screen. A non-null profile
     * must carry name, id and source, or a JSONException stops it before navigation.
     */
    public void updateUI(JSONObject profile) {
        if (profile != null) {
            try {
                String strLoginID = profile.getString("name");
                // The id, not the name, ends up as the login id; the name is read again for the
                // status text.
                strLoginID = profile.getString("id");
                String strSource = profile.getString("source");
                ((MyApplication)this.getApplication()).setLoginId(strLoginID);
                // Registration runs on a background thread and is not waited for.
                registerUser(new String[]{strLoginID, strSource});

                status_text.setText(profile.getString("name") + "\n" + strSource + "-" + strLoginID);
                // Syncing gets the login id, -1 and no progress view, whereas MainActivity's menu
                // sync passes its GIF.
                Syncing sync = new Syncing(this, strLoginID, -1, null);
                sync.synchronize();

                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                // MainActivity parses this string extra to show the name.
                intent.putExtra("JSONObject", profile.toString());
                // ActivityOptions.makeCustomAnimation needs API 16, so older devices switch
                // screens without the fade.
                if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    // Apply activity transition
                    startActivity(intent, ActivityOptions.makeCustomAnimation(this.getApplicationContext(),
                            R.anim.fade_in_left, R.anim.fade_out_right).toBundle());
                } else {
                    // Swap without transition
                    startActivity(intent);
                }
                // Finishing removes the login screen, so Back from MainActivity does not return
                // here.
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The array order is id then source, as SyncTask puts them into its URL.
     */
    private void registerUser(String[] param) {
        SyncTask sync = new SyncTask();
        sync.execute(param);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                if (mLoginStatus == LOGGED_OUT)
                    signIn(SIGN_IN_WITH_GOOGLE);
                break;
            case R.id.loginNoConBtn:
                // signIn then overwrites this with SIGN_IN_NO_CONN.
                mLoginStatus = LOGGED_NO_CONN;
                signIn(SIGN_IN_NO_CONN);
                break;
            case R.id.login_button:
                Log.d(TAG, "login_button_clicked");
                // The login is launched first and the callback is registered right after on the
                // same manager. Its result arrives later through onActivityResult and
                // callbackManager.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // On success the new token fetches the profile, which then takes the same
                        // path as in onStart.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {
                                        Log.d(TAG, response.toString());
                                        setProfileToView(object);
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email,gender, birthday"); // Parámetros que pedimos a facebook
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        status_text.setText("FBB login cancelled");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d(TAG, "FBB error" + exception.toString());
                        status_text.setText("FBB error" + exception.toString());

                    }
                });
                break;
        }

    }

    /**
     * Sends the id and source as a GET request and reads the reply on a background thread. The
     * reply text is handed to onPostExecute. Any failure leaves the result as "".
     */
    private class SyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String strResult = "";
            // params[0] goes into the query string as registerUser and params[1] as source.
            String serverURL = "http://www.order4friends.example/O4F/serveur.php?registerUser=" + params[0] + "&source=" + params[1];
            try {
                URL url = new URL(serverURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                BufferedReader reader = null;
                try {
                    StringBuilder sb = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line = null;
                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }
                    strResult = sb.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // reader stays null when getInputStream threw, so there is nothing to close.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception ex) {
                // Catches failures from building the URL or opening the connection, which the
                // inner try does not cover.
                ex.printStackTrace();
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String results) {
        }
    }
}
