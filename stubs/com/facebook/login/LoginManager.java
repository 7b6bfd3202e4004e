// Stand-in for the Facebook SDK's LoginManager (sign-in service, not rebuilt): no network and no
// account of its own. The sign-in screen is started for result; a result that carries a user
// (EXTRA_USER_ID and EXTRA_USER_NAME, put there by whoever answers that screen) signs that user in,
// any other result cancels.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";
    public static final String EXTRA_USER_NAME = "com.facebook.login.USER_NAME";
    public static final int REQUEST_CODE = 0xface;
    private static final LoginManager instance = new LoginManager();
    private final Map<CallbackManager, FacebookCallback<LoginResult>> mCallbacks = new WeakHashMap<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallbacks.put(callbackManager, callback);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, Intent data) {
        FacebookCallback<LoginResult> callback = mCallbacks.get(callbackManager);
        if (requestCode != REQUEST_CODE || callback == null) return false;
        if (data == null || data.getStringExtra(EXTRA_USER_ID) == null) {
            callback.onCancel();
        } else {
            AccessToken token = new AccessToken(data.getStringExtra(EXTRA_USER_ID), data.getStringExtra(EXTRA_USER_NAME));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
