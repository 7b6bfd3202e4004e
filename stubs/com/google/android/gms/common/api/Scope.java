// Stand-in for Google Play services' Scope (sign-in service, not rebuilt).
package com.google.android.gms.common.api;

public class Scope {
    private final String mScopeUri;

    public Scope(String scopeUri) {
        mScopeUri = scopeUri;
    }
}
