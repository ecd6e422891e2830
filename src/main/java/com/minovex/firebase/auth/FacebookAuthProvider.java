package com.minovex.firebase.auth;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.e;
import com.facebook.h;
import com.facebook.j;
import com.facebook.login.f;
import com.facebook.login.g;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Arrays;

/**
 * Signs in with a Facebook LoginButton, then passes the resulting token to Firebase.
 */
public class FacebookAuthProvider extends AuthProvider {

    private Activity activity;

    private e callbackManager;

    /**
     * 构造函数
     *
     * @param activity 继承AuthCallback的Activity
     * @param loginButton  登录按钮
     */

    public FacebookAuthProvider(FragmentActivity activity, LoginButton loginButton) {
        this.activity = activity;
        // Throws ClassCastException if the activity does not implement AuthCallback.
        this.callback = (AuthCallback) activity;
        setupLoginButton(loginButton);
    }

    private void setupLoginButton(LoginButton loginButton) {

        callbackManager = e.a_2.a();

        // Requests public_profile and email read permissions.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));

        // A success result signs in to Firebase with its token. The no-argument and error
        // callbacks both report failure.
        loginButton.a(callbackManager, new h<g>() {
            @Override
            public void a(g loginResult) {
                signInWithFacebookToken(loginResult.a());
            }

            @Override
            public void a() {
                notifyFailure();
            }

            @Override
            public void a(j error) {
                notifyFailure();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must forward its results here, or the login button callbacks above
        // never fire.
        callbackManager.a(requestCode, resultCode, data);
    }

    private void signInWithFacebookToken(AccessToken token) {
        AuthCredential credential = com.google.firebase.auth.a_2.a(token.d());
        firebaseAuth.a(credential)
                .a(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        // Only a successful task yields a user; every other outcome reports
                        // failure.
                        if (!task.b()) {            // 登录失败
                            notifyFailure();

                        } else {
                            notifySuccess(task.d().a());
                        }
                    }
                });
    }

    /**
     * Firebase sign-out always runs. The Facebook side runs only when AccessToken.a() is non-null.
     */
    public static void signOut() {
        FirebaseAuth.getInstance().d();

        if (AccessToken.a() != null) {
            f.c().d();
        }
    }

}
