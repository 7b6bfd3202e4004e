// Stand-in for the Facebook SDK's AccessTokenTracker (sign-in service, not rebuilt): a tracker
// hears every change of the current token until it stops tracking or is no longer alive.
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class AccessTokenTracker {
    private static final Set<AccessTokenTracker> trackers =
            Collections.newSetFromMap(new WeakHashMap<AccessTokenTracker, Boolean>());

    public AccessTokenTracker() {
        trackers.add(this);
    }

    public void stopTracking() {
        trackers.remove(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    static void notifyAll(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        for (AccessTokenTracker tracker : new ArrayList<>(trackers)) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
