/*
 * Base for sign-in providers. Subclasses share one FirebaseAuth instance and a callback, take
 * activity results through onActivityResult, and report each outcome with notifySuccess or
 * notifyFailure. Both do nothing while callback is null.
 */
package com.minovex.firebase.auth;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public abstract class AuthProvider {
    public interface AuthCallback {
        void onResult(boolean result, FirebaseUser user);
    }

    protected final int requestCode = 10000;
    protected AuthCallback callback;
    protected FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

    public void startSignIn() {

    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    protected void notifyFailure() {
        if(callback != null) {
            callback.onResult(false, null);
        }
    }

    protected void notifySuccess(FirebaseUser user) {
        if(callback != null) {
            callback.onResult(true, user);
        }
    }

    /**
     * 所有登录方式一起登出
     */

    public static void signOutAll() {
        // Each of these calls signs out of Firebase itself, so the Firebase sign-out runs twice.
        FacebookAuthProvider.signOut();
        GoogleAuthProvider.signOut();
    }

}
