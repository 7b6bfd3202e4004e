// Stand-in for the Facebook SDK's AccessToken (sign-in service, not rebuilt): the token of one user,
// known by id and name; the current token is set only by a sign-in or a test, and every live
// AccessTokenTracker is told when it changes.
package com.facebook;

public class AccessToken {
    private static AccessToken currentAccessToken;
    private final String mUserId;
    private final String mUserName;

    public AccessToken(String userId, String userName) {
        mUserId = userId;
        mUserName = userName;
    }

    public String getUserId() {
        return mUserId;
    }

    String getUserName() {
        return mUserName;
    }

    public boolean isExpired() {
        return false;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = currentAccessToken;
        currentAccessToken = accessToken;
        AccessTokenTracker.notifyAll(oldAccessToken, accessToken);
    }
}
