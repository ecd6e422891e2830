// Stand-in of Firebase Authentication (com.google.firebase:firebase-auth) for this build, which no
// reachable registry serves: a sign-in credential of one identity provider.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }
}
