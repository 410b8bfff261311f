// Stand-in for com.facebook.GraphRequest (Facebook SDK core): the Graph API "/me" request, answered from the signed-in stand-in account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers on the main looper with "id" and the asked "fields" (default "id,name") of the
     * token's account; "email" only when the email permission was granted. A token that is not
     * the signed-in one gets a null object and an error.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken current = AccessToken.getCurrentAccessToken();
            if (accessToken == null || current == null || !current.getToken().equals(accessToken.getToken())) {
                callback.onCompleted(null, new GraphResponse(null, "Invalid OAuth access token"));
                return;
            }
            JSONObject me = new JSONObject();
            try {
                me.put("id", accessToken.getUserId());
                for (String field : parameters.getString("fields", "id,name").split(",")) {
                    if (field.trim().equals("name")) {
                        me.put("name", accessToken.name);
                    } else if (field.trim().equals("email") && accessToken.hasPermission("email")) {
                        me.put("email", accessToken.email);
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            callback.onCompleted(me, new GraphResponse(me, null));
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
