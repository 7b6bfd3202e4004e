// Stand-in for the Facebook SDK's GraphResponse (sign-in service, not rebuilt): the answer of a
// GraphRequest, made on this device.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mJsonObject;

    GraphResponse(JSONObject jsonObject) {
        mJsonObject = jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: " + mJsonObject + "}";
    }
}
