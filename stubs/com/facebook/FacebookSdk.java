// Stand-in for the Facebook SDK's FacebookSdk (sign-in service, not rebuilt): initialising does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
