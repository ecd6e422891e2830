/*
 * Signs a user into Firebase through a Facebook login. The constructor wires a LoginButton to a
 * CallbackManager. The host activity must pass its activity results to onActivityResult, which
 * feeds them to that manager and so to the registered FacebookCallback. A successful login's
 * access token is turned into a Firebase credential, and the Firebase outcome goes back to the
 * activity as an AuthCallback. A Facebook cancel or error reports failure without contacting
 * Firebase.
 */
package com.minovex.firebase.auth;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Arrays;

public class FacebookAuthProvider extends AuthProvider {

    private Activity activity;

    private CallbackManager callbackManager;

    /**
     * 构造函数
     *
     * @param activity 继承AuthCallback的Activity
     * @param loginButton  登录按钮
     */

    public FacebookAuthProvider(FragmentActivity activity, LoginButton loginButton) {
        this.activity = activity;
        // The activity must implement AuthCallback, or this cast throws ClassCastException.
        this.callback = (AuthCallback) activity;
        setupLoginButton(loginButton);
    }

    private void setupLoginButton(LoginButton loginButton) {

        // The manager must exist before registerCallback uses it and before any onActivityResult
        // call, which would otherwise dereference null.
        callbackManager = CallbackManager.Factory.create();

        // Requests only the public profile and the email address.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));

        // Only onSuccess goes on to Firebase. The other two outcomes end the attempt here.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                signInWithFacebookToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                notifyFailure();
            }

            @Override
            public void onError(FacebookException error) {
                notifyFailure();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result unfiltered. The manager routes the ones belonging to the Facebook
        // login to the callback registered above.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void signInWithFacebookToken(AccessToken token) {
        AuthCredential credential = com.google.firebase.auth.FacebookAuthProvider.getCredential(token.getToken());
        // The listener is tied to the activity, so the Tasks API drops it when the activity stops.
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        if (!task.isSuccessful()) {            // 登录失败
                            notifyFailure();

                        } else {
                            notifySuccess(task.getResult().getUser());
                        }
                    }
                });
    }

    /**
     * Firebase sign-out always runs. The Facebook side runs only when the Facebook SDK was started
     * (App starts it in the google market only) and there is a current access token.
     */
    public static void signOut() {
        FirebaseAuth.getInstance().signOut();

        if (FacebookSdk.isInitialized() && AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

}
