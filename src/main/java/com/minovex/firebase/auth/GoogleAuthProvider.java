package com.minovex.firebase.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Signs a user into Firebase with a Google account. The constructor builds a GoogleApiClient that
 * asks for an ID token, email and profile. startSignIn launches the Google sign-in screen. The
 * activity result is passed to onActivityResult, whose ID token becomes a Firebase credential.
 * Each attempt carries the current loginNumber, and a ten-second timeout races the Firebase task.
 * handleAuthResult acts only for the attempt whose number still matches, so the callback hears
 * once per attempt.
 */
public class GoogleAuthProvider extends AuthProvider {

    private Activity activity;

    /**
     * Static and shared by every instance, because the static signOut has to reach it.
     */
    private static GoogleApiClient apiClient;

    /**
     * This provider's own client. signOut drops the static one; the next sign-in uses this one
     * and hands it back.
     */
    private GoogleApiClient client;

    /**
     * Attempt counter, starting at 0. Only a result tagged with the current value is handled, and
     * handling it increments the counter.
     */
    private int loginNumber;

    private Handler handler = new Handler();

    private Runnable timeoutRunnable;

    private final String loginNumberKey = "mLoginNumber";

    /**
     * 构造函数
     *
     * @param activity    继承AuthCallback的Activity
     * @param webClientId 注册时必要
     */

    public GoogleAuthProvider(FragmentActivity activity, String webClientId) {
        this.activity = activity;
        this.callback = (AuthCallback) activity;
        try {
            // enableAutoManage ties connection and disconnection to the activity's lifecycle. If
            // building throws, the stack trace is printed and client takes whatever apiClient
            // already held.
            apiClient = new GoogleApiClient.Builder(this.activity)
                    .enableAutoManage(activity, null)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken(webClientId)
                            .requestEmail()
                            .requestProfile()
                            .build())
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        client = apiClient;
    }

    @Override
    public void startSignIn() {
        // Restores the static client, which a signOut may have set to null.
        apiClient = client;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        // The number travels in the intent. onActivityResult falls back to the current loginNumber
        // when the extra is missing.
        signInIntent.putExtra(loginNumberKey, loginNumber);
        activity.startActivityForResult(signInIntent, 9901);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result != null && result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                // A missing token or a failed result skips Firebase and reports failure straight
                // away.
                firebaseAuthWithGoogle(data.getIntExtra(loginNumberKey, loginNumber), account);
            } else {
                notifyFailure();
            }
        } else {
            notifyFailure();
        }

    }

    private void firebaseAuthWithGoogle(final int number, GoogleSignInAccount acct) {

        AuthCredential credential = com.google.firebase.auth.GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // No activity is passed here, so this listener is not removed when the activity stops.
        final Task<AuthResult> authTask = firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        handleAuthResult(number, task);
                    }
                });

        // Treat the attempt as finished if no result arrives within the timeout
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                handleAuthResult(number, authTask);
            }
        };
        // Example: loginNumber is 0 and Firebase answers after 3 s. handleAuthResult(0) cancels
        // this runnable, raises loginNumber to 1 and reports. If 10 s pass first, the unfinished
        // task reports failure, and the late completion with number 0 is ignored.
        handler.postDelayed(timeoutRunnable, 10 * 1000L);
    }

    private void handleAuthResult(int number, Task<AuthResult> task) {
        // Called from both the listener and the timeout. Removing the runnable first stops it from
        // firing after the listener has handled the attempt.
        handler.removeCallbacks(timeoutRunnable);
        // A stale number means this attempt has already been handled.
        if(number != loginNumber) {
            return;
        }
        loginNumber++;

        if (task.isSuccessful()) {
            notifySuccess(task.getResult().getUser());
        } else {
            notifyFailure();
        }
    }

    /**
     * Firebase sign-out always runs. Google sign-out runs only on a connected client, which is
     * then dropped; the provider that built it keeps it for its next sign-in.
     */
    public static void signOut() {
        FirebaseAuth.getInstance().signOut();

        if (apiClient != null && apiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(apiClient);
            apiClient.disconnect();
            apiClient = null;
        }
    }
}
