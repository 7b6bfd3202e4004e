// Stand-in for Google Play services' ApiException (sign-in service, not rebuilt).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /** The status code of a sign-in that the user cancelled. */
    public static final int SIGN_IN_CANCELLED = 12501;
    private final int mStatusCode;

    public ApiException(int statusCode) {
        super(String.valueOf(statusCode));
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
