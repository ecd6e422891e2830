// Stand-in of Firebase Authentication for this build: the signed-in user. Its ID token is made on
// this machine: a JWT without signature ("alg":"none") whose payload holds the user id (sub,
// user_id), the email, name and picture when known, the sign-in provider
// (firebase.sign_in_provider), iat and exp.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseUser {
    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    private final String uid;
    private final String email;
    private final String name;
    private final String picture;
    private final String providerId;
    private String idToken;
    private long idTokenExpiry;

    FirebaseUser(String uid, String email, String name, String picture, String providerId) {
        this.uid = uid;
        this.email = email;
        this.name = name;
        this.picture = picture;
        this.providerId = providerId;
    }

    public String getUid() {
        return uid;
    }

    /** Null when the provider did not tell it. */
    public String getEmail() {
        return email;
    }

    /**
     * The cached token, or a new one when it has expired or forceRefresh is set.
     */
    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        long now = System.currentTimeMillis() / 1000;
        if (forceRefresh || idToken == null || now >= idTokenExpiry) {
            try {
                JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
                JSONObject payload = new JSONObject()
                        .put("iss", "firebase-auth-standin")
                        .put("sub", uid)
                        .put("user_id", uid)
                        .put("firebase", new JSONObject().put("sign_in_provider", providerId))
                        .put("iat", now)
                        .put("exp", now + TOKEN_LIFETIME_SECONDS);
                if (email != null) {
                    payload.put("email", email);
                }
                if (name != null) {
                    payload.put("name", name);
                }
                if (picture != null) {
                    payload.put("picture", picture);
                }
                idToken = encode(header) + "." + encode(payload) + ".";
                idTokenExpiry = now + TOKEN_LIFETIME_SECONDS;
            } catch (JSONException e) {
                return Tasks.forException(e);
            }
        }
        return Tasks.forResult(new GetTokenResult(idToken));
    }

    private static String encode(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
