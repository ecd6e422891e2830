/*
 * Signs the user in with Google or Facebook through BaseLoginActivity, then trades the Firebase ID
 * token for an account on the app's server. A button tap shows the shared loading dialog and
 * records the platform. BaseLoginActivity reports back through onResult, which fetches the token
 * and passes it to loginToServer. The server reply becomes a User, which is stored before data
 * sync or history restore starts; login-state listeners are then told and the activity closes.
 * Every failure path hides the dialog, shows a toast and signs out of all providers.
 */
package com.minovex.color.ui.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.SignInButton;
import com.google.firebase.auth.FirebaseUser;
import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.CommonDataManager;
import com.minovex.color.common.data.DataSyncManager;
import com.minovex.color.common.event.MyMeditationListChangedEvent;
import com.minovex.color.common.event.UserLoginStateChangedEvent;
import com.minovex.color.common.http.request.HttpRequest;
import com.minovex.color.common.model.MeditationAnalyzeData;
import com.minovex.color.model.me.CourseHistoryData;
import com.minovex.color.model.me.OnGoingManager;
import com.minovex.color.model.user.LoginManager;
import com.minovex.color.model.user.LoginResult;
import com.minovex.color.model.user.User;
import com.minovex.color.model.user.UserProxy;
import com.minovex.color.utils.display.ActivityUtils;
import com.minovex.color.utils.display.JsonUtils;
import com.minovex.color.utils.analytics.AnalyticsTracker;
import com.minovex.common.analyze.Analyze;
import com.minovex.firebase.auth.AuthProvider;
import com.minovex.firebase.login.BaseLoginActivity;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseLoginActivity implements View.OnClickListener {

    /**
     * Set by onClick to "google" or "facebook" and sent with the LoginSuccess analytics event.
     */
    private String platform = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Analyze.screenView("Login");

        SignInButton googleSignInButton = findViewById(R.id.googleBtn);
        LoginButton fbSignInButton = findViewById(R.id.facebookBtn);

        // The web client id string resource goes to the base class together with both buttons.
        setupButtons(googleSignInButton, fbSignInButton, getString(R.string.default_web_client_id));

        googleSignInButton.setOnClickListener(this);
        fbSignInButton.setOnClickListener(this);

        // The close button finishes the activity without signing in.
        findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.close).setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause to be called in pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // The loading dialog appears before either sign-in starts. It is hidden again only through
        // onLoginFailed or onLoginSuccess.
        ActivityUtils.showLoading(this, getString(R.string.doing));
        switch (v.getId()) {
            case R.id.googleBtn:
                platform = "google";
                signInWithGoogle();
                break;
            case R.id.facebookBtn:
                platform = "facebook";
                useFacebookLogin();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResult(boolean success, FirebaseUser firebaseUser) {
        if (success) {
            // With false, Firebase returns the cached ID token and refreshes it only when it has
            // expired.
            firebaseUser.getIdToken(false)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();
                            loginToServer(idToken, firebaseUser);
                        } else {
                            onLoginFailed();
                        }

                    });
        } else {
            onLoginFailed();
        }
    }

    private void loginToServer(final String token, final FirebaseUser firebaseUser) {
        LoginManager loginManager = new LoginManager();
        // The token is sent to the server with the type "firebase".
        loginManager.doLogin(token, "firebase", new HttpRequest.DataCallback() {
            @Override
            public void onDataSuccess(boolean fromCache, String data) {
                // The reply is parsed into a LoginResult. Its user is then filled with values the
                // reply lacks, the token just sent and the Firebase e-mail, plus flags copied from
                // the result.
                LoginResult loginResult = JsonUtils.fromJson(data, LoginResult.class);
                User user = loginResult.getUserInfo();
                user.setToken(token);
                user.setEmail(firebaseUser.getEmail());
                user.setNewUser(loginResult.isNewUser());
                user.setId(loginResult.getUserInfo().getUserId());// 添加对象的userId
                user.setPromote(loginResult.isPromote());
                user.setVip(loginResult.isVip());
                onLoginSuccess(user, data);
            }

            @Override
            public void onDataFailed(String failedData) {
                onLoginFailed();
            }

            @Override
            public void onDataCancel(String cancelData) {
                onLoginFailed();
            }
        });
    }

    /**
     * Signing out of all providers means the next tap starts a fresh provider sign-in.
     */
    private void onLoginFailed() {
        ActivityUtils.hideLoading();
        Toast.makeText(LoginActivity.this, R.string.welcome_login_lost, Toast.LENGTH_SHORT).show();
        AuthProvider.signOutAll();
    }

    private void onLoginSuccess(User user, String data) {
        // The user is stored first, so the sync below sends the new user's id.
        UserProxy.getInstance().login(user);
        // A new account runs a full sync through DataSyncManager. A returning user instead has
        // local data cleared and refilled from the login reply and from the server's course
        // history.
        if (user.isNewUser()) {
            DataSyncManager dataSyncManager = new DataSyncManager();
            dataSyncManager.syncAll(App.appContext);
        } else {
            CommonDataManager.clearAllData();
            CommonDataManager commonDataManager = CommonDataManager.getInstance();
            // Meditation statistics are parsed from the same login reply that produced the user.
            MeditationAnalyzeData meditationAnalyzeData = MeditationAnalyzeData.createFromLogin(data);
            commonDataManager.saveMeditationData(meditationAnalyzeData);

            // The history request is asynchronous, and a failed or cancelled request is ignored.
            new OnGoingManager(user.getUserId()).getData(new HttpRequest.DataCallback() {
                @Override
                public void onDataSuccess(boolean fromCache, final String data) {
                    // The database write runs on its own thread. The list-changed event is posted
                    // only after the save, so listeners read the stored rows.
                    new Thread() {
                        @Override
                        public void run() {
                            CourseHistoryData.saveMyMeditationToDB(data);
                            EventBus.getDefault().post(new MyMeditationListChangedEvent());
                        }
                    }.start();
                }

                @Override
                public void onDataCancel(String cancelData) {
                }

                @Override
                public void onDataFailed(String failedData) {
                }
            });
        }

        ActivityUtils.hideLoading();
        Toast.makeText(LoginActivity.this, R.string.welcome_login_success, Toast.LENGTH_SHORT).show();
        // The user was stored above, so listeners of the state-change event see the logged-in
        // user.
        EventBus.getDefault().post(new UserLoginStateChangedEvent());
        // finish only schedules the close, so the analytics calls below still run.
        finish();

        AnalyticsTracker.trackEventWithValues("LoginSuccess", "platform", platform);

        MobclickAgent.onEvent(App.appContext, "__cust_event_5");
    }

    /**
     * Launches the login screen from any context.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }


}
