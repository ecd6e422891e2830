// Stand-in of Firebase Authentication (com.google.firebase:firebase-auth) for this build, which no
// reachable registry serves. It plays the sign-in service on this machine: a credential signs in
// the user of that identity, whose id is derived from the provider and the identity (the "sub" of a
// Google ID token, whose email, name and picture the user takes too; the access token for
// Facebook); the user's ID tokens are made here (see FirebaseUser). The signed-in user is kept for
// the life of the process.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is empty."));
        }
        String subject = credential.token;
        String email = null;
        String name = null;
        String picture = null;
        if (GoogleAuthProvider.PROVIDER_ID.equals(credential.provider)) {
            // A Google ID token is a JWT: its payload names the account.
            String[] parts = credential.token.split("\\.");
            try {
                JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE),
                        StandardCharsets.UTF_8));
                subject = claims.getString("sub");
                email = claims.optString("email", null);
                name = claims.optString("name", null);
                picture = claims.optString("picture", null);
            } catch (Exception e) {
                return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed.", e));
            }
        }
        final FirebaseUser user = new FirebaseUser(uidOf(credential.provider, subject), email, name, picture,
                credential.provider);
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private static String uidOf(String provider, String subject) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((provider + ":" + subject).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING).substring(0, 28);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
