package com.minovex.color.ui.welcome;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.view.ViewGroup;

import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.minovex.color.Device;
import com.minovex.color.R;
import com.minovex.color.StandInServer;
import com.minovex.color.model.user.User;
import com.minovex.color.model.user.UserProxy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;

import server.PeaceServer;

import static com.minovex.color.ui.me.MeTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Google sign-in on the login screen (LoginActivity.start2 from the Me header outside the china market). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static PeaceServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop(server);
    }

    @Before
    public void setUp() {
        Device.onWifi();
        // App starts the Facebook SDK in the google market only; the screen's Facebook button needs it
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(app);
        }
    }

    @Test
    public void googleSignInStoresTheServersUserAndSyncsTheNewUser() throws Exception {
        Activity me = Robolectric.setupActivity(Activity.class);
        LoginActivity.start2(me);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(me).getNextStartedActivityForResult().intent).setup().get();
        // a tap lands on the button inside Google's SignInButton
        ((ViewGroup) login.findViewById(R.id.googleBtn)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), chooser.intent.getComponent().getClassName());

        // Google's account chooser answers with the account and its ID token (a JWT naming the account);
        // zaa is the library's reader of its own JSON form of an account
        String claims = new JSONObject().put("sub", "g-ana").put("email", "ana@mail.example").put("name", "Ana").toString();
        String idToken = "e30." + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".";
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "g-ana").put("tokenId", idToken)
                .put("email", "ana@mail.example").put("displayName", "Ana").put("obfuscatedIdentifier", "g-ana")
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("grantedScopes", new JSONArray()).toString());
        shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));

        await(() -> UserProxy.getInstance().isLogin());
        User user = UserProxy.getInstance().getUser();
        assertEquals("Ana", user.getName());
        assertEquals(user.getUserId(), user.getId());
        assertTrue(new File(app.getFilesDir(), "user.txt").isFile());
        assertTrue(login.isFinishing());
        // a new user: the sync sends the stats as the stored user
        await(() -> !server.status(user.getUserId()).isEmpty());
    }
}
