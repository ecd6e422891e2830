/*
 * An abstract activity that connects a Google sign-in button and a Facebook login button to two
 * auth providers, then passes activity results to whichever provider was picked last. setupButtons
 * must run before signInWithGoogle or useFacebookLogin, because both read the provider fields it
 * fills. onActivityResult forwards a result only to currentLogin, so a result that arrives before
 * either choice reaches only the superclass.
 */
package com.minovex.firebase.login;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.SignInButton;
import com.minovex.firebase.auth.AuthProvider;
import com.minovex.firebase.auth.FacebookAuthProvider;
import com.minovex.firebase.auth.GoogleAuthProvider;

/**
 * Each derived class should add to it's layout two buttons. One of class SignInButton, and the other Facebook's button. Pass them
 * as an argument to the {@link #setupButtons(SignInButton, LoginButton, String)} method.
 */
public abstract class BaseLoginActivity extends AppCompatActivity implements AuthProvider.AuthCallback {

    private SignInButton signInButton;
    /**
     * The provider that receives onActivityResult, set by signInWithGoogle or useFacebookLogin.
     */
    private AuthProvider currentLogin;
    private GoogleAuthProvider googleLogin;
    private FacebookAuthProvider facebookLogin;
    private LoginButton facebookButton;

    public BaseLoginActivity() {
    }

    public void setupButtons(SignInButton googleButton, LoginButton fbButton, String webClientId) {

        signInButton = googleButton;
        int size = signInButton.getChildCount();
        // Adds 20 pixels of right padding to each direct TextView child of the Google button,
        // leaving other children unchanged.
        for (int i = 0; i < size; i++) {
            View child = signInButton.getChildAt(i);
            if (child instanceof TextView) {
                child.setPadding(0, 0, 20, 0);
            }
        }
        facebookButton = fbButton;


        // Each provider is created once, so a later setupButtons call with a different webClientId
        // or button does not change the existing providers.
        if (googleLogin == null) {
            googleLogin = new GoogleAuthProvider(this, webClientId);
        }

        if (facebookLogin == null) {
            facebookLogin = new FacebookAuthProvider(this, facebookButton);
        }
    }

    public void signInWithGoogle() {
        currentLogin = googleLogin;
        currentLogin.startSignIn();
    }

    /**
     * Only selects Facebook as the result target; the Facebook button's own flow starts the
     * sign-in.
     */
    public void useFacebookLogin() {
        currentLogin = facebookLogin;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (currentLogin != null) {
            currentLogin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
